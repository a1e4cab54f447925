/*
 * Renders each MyHomeListModel as one row, putting its title into title_tv of the layout passed to
 * the constructor. Click handling is left to whoever registers a listener on the adapter.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.safety.adapter;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyHomeListModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SafetyAdapter extends BaseQuickAdapter<MyHomeListModel, BaseViewHolder> {
    public SafetyAdapter(int layoutResId, List<MyHomeListModel> list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MyHomeListModel item) {
        baseViewHolder.setText(R.id.title_tv, item.title);
    }
}
