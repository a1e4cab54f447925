/*
 * Binds each EvaluationModel in a BaseQuickAdapter list to one row whose layout comes from the
 * constructor: convert writes the post name into the title view and the creation time string into
 * the subtitle view.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class EvaluationListAdapter extends BaseQuickAdapter<EvaluationModel, BaseViewHolder> {
    public EvaluationListAdapter(int layoutResId, List<EvaluationModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EvaluationModel item) {
        helper.setText(R.id.title_tv, item.postName);
        helper.setText(R.id.subtitle_tv, item.createdAtStr);
    }
}
