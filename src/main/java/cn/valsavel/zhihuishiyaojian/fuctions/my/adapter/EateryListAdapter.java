/*
 * Shows eatery approval applications as rows with store name, contact person, phone, application
 * time and district, each text after a fixed Chinese label. The chkStatus code picks the row
 * marker. For 34_000002 a pending-approval layout is shown and the icon is hidden. For 34_000003
 * and 34_000004 the layout is hidden and the icon shows one of two drawables. The caller assigns
 * mList directly and must refresh the adapter after changing it.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.EateryApproval;

import java.util.List;

public class EateryListAdapter extends BaseAdapter {

    public List<EateryApproval> mList;

    private class ViewHolder {
        public TextView name;
        public TextView fuzeren;
        public TextView dianhua;
        public TextView shijian;
        public TextView xiaqu;

        public LinearLayout needApproval;
        public ImageView icon;
    }

    public Context context;

    public EateryListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (mList == null) return 0;
        return mList.size();
    }

    @Override
    public EateryApproval getItem(int i) {
        if (mList == null) return null;
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // getItem returns null only when mList is null, and getCount is then 0, so a model is
        // always present here.
        EateryApproval eateryApproval = getItem(i);
        if (view == null) {
            viewHolder = new ViewHolder();

            // The views are looked up once per inflated row and kept in the holder, so recycled
            // rows skip findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.my_approval_eatery_item_layout, null);

            viewHolder.name = view.findViewById(R.id.title);
            viewHolder.fuzeren = view.findViewById(R.id.fuzeren);
            viewHolder.dianhua = view.findViewById(R.id.dianhua);
            viewHolder.shijian = view.findViewById(R.id.shijian);
            viewHolder.xiaqu = view.findViewById(R.id.xiaqu);

            viewHolder.needApproval = view.findViewById(R.id.need);

            viewHolder.icon = view.findViewById(R.id.icon);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.name.setText(eateryApproval.storeName);
        viewHolder.dianhua.setText("电话：" + eateryApproval.telphone);
        viewHolder.fuzeren.setText("负责人：" + eateryApproval.contacts);
        viewHolder.shijian.setText("申请时间：" + eateryApproval.applyTimeStr);
        viewHolder.xiaqu.setText("所属辖区：" + eateryApproval.address);
        // Only these three status codes set the marker views; the pending layout and the icon are
        // never shown together.
        if ("34_000002".equals(eateryApproval.chkStatus)) {
            viewHolder.needApproval.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.GONE);
        } else if ("34_000003".equals(eateryApproval.chkStatus)) {
            viewHolder.needApproval.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            // The drawable is loaded by resource id from the context's Resources on each bind.
            viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.sptg));

        } else if ("34_000004".equals(eateryApproval.chkStatus)) {
            viewHolder.needApproval.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.spjj));
        }

        return view;
    }
}
