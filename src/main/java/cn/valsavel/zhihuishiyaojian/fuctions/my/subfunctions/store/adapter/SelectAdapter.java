/*
 * Backs a pop-up list of enterprises, where each row shows only the Enterprise's
 * cateringEnterpriseName. Rows are recycled through a holder kept in the view tag, and an unset
 * data list gives no rows.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Enterprise;

import java.util.List;

public class SelectAdapter extends BaseAdapter {
    public Context context;
    public List<Enterprise> data;

    public SelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pop-up can be built before the enterprises arrive.
        return data == null ? 0 : data.size();
    }

    @Override
    public Enterprise getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Enterprise item = getItem(position);
        ViewHolder holder;
        // Inflation and the view lookup happen only for a new row; a recycled row takes its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listpopupwindow, null, false);
            holder.itemTextView = convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is set on every bind, so a recycled row never shows the previous enterprise.
        holder.itemTextView.setText(item.cateringEnterpriseName);
        return convertView;
    }

    private class ViewHolder {
        TextView itemTextView;
    }
}
