/*
 * List adapter that draws each string as a row and shows a mark icon only on the row at
 * selectPosition. Callers set mList and selectPosition directly, then call notifyDataSetChanged to
 * redraw.
 */
package cn.valsavel.zhihuishiyaojian.utils.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;

import java.util.List;

public class PopListAdapter extends BaseAdapter {
    public List<String> mList;
    public int selectPosition;
    private Context mContext;

    public PopListAdapter(Context context) {
        mContext = context;
        // Starts at 0, so the first row is marked until this changes; a value outside the list
        // marks no row.
        selectPosition = 0;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows take their holder from the view tag, so findViewById runs only once for
        // each inflated row.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_list_item, null);
            holder.titleTv = convertView.findViewById(R.id.title_tv);
            holder.selectIv = convertView.findViewById(R.id.mark_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTv.setText(mList.get(position));
        // Setting GONE on unmarked rows matters because a recycled row may still show the mark
        // from its earlier position.
        holder.selectIv.setVisibility(position == selectPosition ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        public TextView titleTv;
        public ImageView selectIv;
    }

}
