/*
 * Builds the rows of a menu list from MyHomeListModel entries. Entries with emptyType 1 get a row
 * with a title, an optional subtitle, a badge and an arrow. Every other entry gets a separate
 * empty layout. Each call inflates a new view and ignores convertView, so a recycled view of the
 * other layout is never bound to the wrong kind of row.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyHomeListModel;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;

import java.util.List;

public class MyHomeListAdapter extends BaseAdapter {

    public List<MyHomeListModel> mList;
    private Context mContext;
    public MyHomeListAdapter(Context context){
        mContext=context;
    }

    @Override
    public int getCount() {
        if(mList==null)return 0;
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if(mList==null)return null;
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount is 0 while mList is null, so getView always has a list to read from.
        MyHomeListModel model=mList.get(position);
        // 每次都重新加载布局，不复用convertView
        if(model.emptyType==1) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_home_list_item, null);
            holder.titleTv = convertView.findViewById(R.id.title_tv);
            holder.subtitleTv = convertView.findViewById(R.id.subtitle_tv);
            holder.badgeTv=convertView.findViewById(R.id.badge_tv);
            holder.arrowIv=convertView.findViewById(R.id.arrow_iv);
            convertView.setTag(holder);

            // The subtitle and the arrow are shown one at a time: a blank subtitle shows the
            // arrow, and any other subtitle hides it.
            if(StringUtils.isBlank(model.subtitle)){
                holder.subtitleTv.setVisibility(View.GONE);
                holder.arrowIv.setVisibility(View.VISIBLE);
            }else {
                holder.subtitleTv.setVisibility(View.VISIBLE);
                holder.arrowIv.setVisibility(View.GONE);
            }

            holder.titleTv.setText(model.title);
            holder.subtitleTv.setText(model.subtitle);

            // The badge appears only on the "消息中心" row and only for a positive count; a badge of 3
            // shows " 3 ", with a space on each side.
            if ("消息中心".equals(model.title)&&model.badge>0) {
                holder.badgeTv.setVisibility(View.VISIBLE);
                holder.badgeTv.setText(" "+model.badge+" ");
            }else{
                holder.badgeTv.setVisibility(View.GONE);
            }
        }else{
            // EmptyViewHolder has no fields; it is set as the tag only to mark this row's view.
            EmptyViewHolder emptyHolder = new EmptyViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_home_list_empty_item, null);

            convertView.setTag(emptyHolder);
        }
        return convertView;
    }

    private class ViewHolder{
        public TextView titleTv;
        public TextView subtitleTv;
        public TextView badgeTv;
        public ImageView arrowIv;
    }
    private class EmptyViewHolder{

    }
}
