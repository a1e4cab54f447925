/*
 * Shows each EnterpriseInfo as a row whose text_view carries only its storeName; the row layout
 * and starting list come from the constructor, and BaseQuickAdapter calls convert for each bound
 * row.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.adapter;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ShopSelectAdapter extends BaseQuickAdapter<EnterpriseInfo, BaseViewHolder> {
    public ShopSelectAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EnterpriseInfo item) {
        helper.setText(R.id.text_view, item.storeName);
    }
}
