/*
 * Binds a list of EnterpriseInfo records to the rows of a BaseQuickAdapter list, using whatever
 * row layout the caller passes in; each row shows only the enterprise name.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.qrcode.adapter;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class QrcodeSearchAdapter extends BaseQuickAdapter<EnterpriseInfo, BaseViewHolder> {
    public QrcodeSearchAdapter(int layoutResId, List<EnterpriseInfo> list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, EnterpriseInfo item) {
        // The layout given to the constructor must contain a view with id text_view.
        baseViewHolder.setText(R.id.text_view, item.enterpriseName);
    }
}
