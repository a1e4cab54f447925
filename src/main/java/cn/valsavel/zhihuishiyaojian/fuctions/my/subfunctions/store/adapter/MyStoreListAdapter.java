/*
 * Shows a user's eatery records in a ListView, filling each recycled row with the store name,
 * contact, phone and address, plus an icon picked by the record's chkStatus code. Each row has a
 * delete button and an edit button. Delete asks for confirmation, calls the delete endpoint and,
 * on success, drops the row from the local list. Edit opens StoreAddHomeActivity with the record's
 * id and name. The caller assigns the public data list; until it does, the adapter reports no
 * rows.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add.StoreAddHomeActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStoreListAdapter extends BaseAdapter {
    public Context context;
    public HttpUtil httpUtil;

    public List<Eatery> data;

    /**
     * Maps status code to icon and is filled once in the constructor. A chkStatus missing from the
     * map yields null, which clears the icon, so a recycled row never keeps the previous record's
     * icon.
     */
    private Map<String, Drawable> drawableMap;

    public MyStoreListAdapter(Context context) {
        this.context = context;
        drawableMap = new HashMap<>();
        drawableMap.put("34_000001", context.getResources().getDrawable(R.drawable.dtj));
        drawableMap.put("34_000002", context.getResources().getDrawable(R.drawable.shz));
        drawableMap.put("34_000003", context.getResources().getDrawable(R.drawable.sptg));
        drawableMap.put("34_000004", context.getResources().getDrawable(R.drawable.spjj));
        // Fetched once here and reused by every delete request made from any row.
        httpUtil = HttpUtil.getInstance(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data has been
        // loaded.
        return data == null ? 0 : data.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids of later rows shift down by one when a row is
        // deleted.
        return position;
    }

    @Override
    public Eatery getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Eatery eatery = getItem(position);
        MyStoreListAdapter.ViewHolder holder;
        // Only a new row is inflated and has its views looked up. A recycled row reuses the holder
        // kept in its tag, so every field below must be set again on each bind.
        if (convertView == null) {
            holder = new MyStoreListAdapter.ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.my_eatery_item_layout, null);
            holder.titleTv = convertView.findViewById(R.id.my_eatery_item_title_text);
            holder.name = convertView.findViewById(R.id.my_eatery_item_name_text);
            holder.phone = convertView.findViewById(R.id.my_eatery_item_phone_text);
            holder.address = convertView.findViewById(R.id.my_eatery_item_address_text);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.updateBtn = convertView.findViewById(R.id.my_eatery_item_update_btn);
            holder.delBtn = convertView.findViewById(R.id.my_eatery_item_del_btn);
            convertView.setTag(holder);
        } else {
            holder = (MyStoreListAdapter.ViewHolder) convertView.getTag();
        }
        holder.titleTv.setText(eatery.storeName);
        holder.name.setText(eatery.contacts);
        holder.phone.setText(eatery.telphone);
        holder.address.setText(eatery.address);
        holder.icon.setImageDrawable(drawableMap.get(eatery.chkStatus));

        // Listeners are set again on every bind so that a recycled row's buttons act on the
        // current eatery and position, not on the ones the row was first built for.
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.showSyjAlert(context, "是否确认删除该记录？", new AlertListener() {
                    @Override
                    public void didClick() {
                        // Runs only after the alert is confirmed, and sends the record's
                        // cateringEnterpriseId as the request parameter.
                        httpUtil.get("myCateringEnterprise/delete", new HashMap<String, Object>() {{
                            put("cateringEnterpriseId", eatery.cateringEnterpriseId);
                        }}, new MyHttpListener(context, true) {
                            @Override
                            public void onRes(ResultBean bean) {
                                if (bean.success) {
                                    Toasty.success(context, "删除成功", Toast.LENGTH_SHORT, true).show();
                                    // On success the row at the captured position is removed from
                                    // the local list and the list is redrawn without reloading
                                    // from the server. On failure the server's msg is shown
                                    // instead.
                                    data.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    Toasty.error(context, bean.msg, Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        holder.updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreAddHomeActivity.class);
                intent.putExtra("id", eatery.cateringEnterpriseId);
                intent.putExtra("name", eatery.cateringEnterpriseName);
                context.startActivity(intent);
            }
        });
        // Visibility is set in both branches because a recycled row may still have the buttons
        // hidden from the record it showed before.
        if ("34_000002".equals(eatery.chkStatus)) {
            holder.updateBtn.setVisibility(View.GONE);
            holder.delBtn.setVisibility(View.GONE);
        } else {
            holder.updateBtn.setVisibility(View.VISIBLE);
            holder.delBtn.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the row's views so that findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        public TextView titleTv, name, phone, address;
        public LinearLayout updateBtn;
        public LinearLayout delBtn;
        public ImageView icon;
    }
}
