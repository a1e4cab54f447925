/*
 * Binds each EnterpriseInfo to one row of the given layout: the store name is shown as is, while
 * contacts, telphone, address and applyTimeStr each appear after a fixed Chinese label, with
 * address under the jurisdiction label.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.supervise.adapter;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class EnterpriseSupervisionListAdapter extends BaseQuickAdapter<EnterpriseInfo, BaseViewHolder> {

    public EnterpriseSupervisionListAdapter(int layoutResId, List<EnterpriseInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EnterpriseInfo item) {
        helper.setText(R.id.en_name_tv,item.storeName);
        helper.setText(R.id.person_tv,"负责人："+item.contacts);
        helper.setText(R.id.phone_tv,"电话："+item.telphone);
        helper.setText(R.id.area_tv,"所属辖区："+item.address);
        helper.setText(R.id.time_tv,"申请时间："+item.applyTimeStr);
    }
}
