/*
 * Binds each CheckModel to one row of the layout given to the constructor, filling the store,
 * time, inspector and result text views; BaseQuickAdapter calls convert once for each bound row.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.adapter;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.model.CheckModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MyCheckListAdapter extends BaseQuickAdapter<CheckModel, BaseViewHolder> {
    public MyCheckListAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckModel item) {
        helper.setText(R.id.shop_tv, item.storeName);
        helper.setText(R.id.time_tv, item.checkTimeStr);
        helper.setText(R.id.person_tv, "巡检人:" + item.checkUser);
        // Only a checkResult of exactly 1 reads as 合格; 0 or any other value shows 不合格.
        helper.setText(R.id.result_tv, item.checkResult == 1 ? "合格" : "不合格");
    }
}
