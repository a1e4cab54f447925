/*
 * Shows each EvaluationResultModel as one row with the nickname, the time string and a result
 * label. The label is 合格 (pass) only when evaluateResult equals 1; any other value, such as 0 or
 * 2, shows 不合格.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.adapter;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.model.EvaluationResultModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class EvaluationResultListAdapter extends BaseQuickAdapter<EvaluationResultModel, BaseViewHolder> {
    public EvaluationResultListAdapter(int layoutResId, List<EvaluationResultModel> data) {
        super(layoutResId, data);
    }

    private int[]answerTvIds={R.id.answer_tv0,R.id.answer_tv1,R.id.answer_tv2};

    @Override
    protected void convert(BaseViewHolder helper, EvaluationResultModel item) {
        helper.setText(R.id.name_tv,item.nickName);
        helper.setText(R.id
                .time_tv,item.createdAtStr);
        helper.setText(R.id.result_tv,(item.evaluateResult==1?"合格":"不合格"));
    }
}
