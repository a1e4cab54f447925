/*
 * Lists VideoInfo items, showing only each item's name in the title_tv view of
 * layout_kitchen_live_item. Callers set the public mList, and a null list gives no rows. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.VideoInfo;

import java.util.List;

public class KitchenLiveAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Set directly by callers; null counts as empty.
     */
    public List<VideoInfo> mList;

    public KitchenLiveAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        if (mList == null) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoInfo item = getItem(position);
        ViewHolder vh = null;
        // On first use the row is inflated and its TextView is cached in the tag; later calls
        // reuse that holder.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_kitchen_live_item, null);
            vh.titleTv = convertView.findViewById(R.id.title_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The name is set on every call so that a recycled row shows the current item.
        vh.titleTv.setText(item.name);
        return convertView;
    }

    public class ViewHolder {
        public TextView titleTv;
    }

}
