/*
 * Feeds a ListView of enterprise detail rows, where the public type field picks one row layout for
 * every row and mList supplies the items. Callers set type and mList directly, and the framework
 * then calls getCount, getItem and getView. A null list yields zero rows. Each getView call
 * inflates the layout for the current type, collects its child views into a matching holder and
 * stores that holder as the view's tag. Only type 5 copies item data into the views, reading each
 * element as a CommentEntity.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.scan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.CommentEntity;

import java.util.List;

public class EnterpriseDetailListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Selects the row layout for every row: 0 base info, 1 xzxk, 2 xzcf, 3 jdzf, and 4 or 5 the
     * comment layout. Other values return whatever convertView was passed in.
     */
    public int type;

    /**
     * Raw list of row items. For type 5 every element is cast to CommentEntity, so any other
     * element type throws ClassCastException when its row is drawn.
     */
    public List mList;

    public EnterpriseDetailListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        if(mList == null) return 0;
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if(mList == null) return null;
        // The framework only asks for positions in 0..getCount()-1, so no bounds check is made
        // here.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 每次都重新创建条目视图
        if(type == 0) {
            BaseInfoViewHolder holder = new BaseInfoViewHolder();
            // Inflating with a null parent means the item root's layout params are not resolved
            // against the ListView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_enterprise_base_info_item, null);
            holder.codeTv = convertView.findViewById(R.id.code_tv);
            holder.industryTv = convertView.findViewById(R.id.industry_tv);
            holder.foundTimeTv = convertView.findViewById(R.id.found_time_tv);
            holder.companyTypeTv = convertView.findViewById(R.id.company_type_tv);
            holder.representPersonTv = convertView.findViewById(R.id.represent_person_tv);
            holder.addressTv = convertView.findViewById(R.id.address_tv);
            holder.regOrgTv = convertView.findViewById(R.id.reg_org_tv);
            holder.rangeTv = convertView.findViewById(R.id.range_tv);

            convertView.setTag(holder);
        }
        else if(type == 1) {
            XzxkInfoViewHolder holder = new XzxkInfoViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_enterprise_xzxk_item, null);
            holder.codeTv = convertView.findViewById(R.id.code_tv);
            holder.fileNameTv = convertView.findViewById(R.id.file_name_tv);
            holder.xkBeginTimeTv = convertView.findViewById(R.id.xk_begin_time_tv);
            holder.xkEndTimeTv = convertView.findViewById(R.id.xk_end_time_tv);
            holder.xkOrgTv = convertView.findViewById(R.id.xk_org_tv);
            holder.xkContentTv = convertView.findViewById(R.id.xk_content_tv);

            convertView.setTag(holder);
        }
        else if(type == 2) {
            XzcfInfoViewHolder holder = new XzcfInfoViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_enterprise_xzcf_item, null);
            holder.codeTv = convertView.findViewById(R.id.code_tv);
            holder.cfTypeTv = convertView.findViewById(R.id.cf_type_tv);
            holder.cfContentTv = convertView.findViewById(R.id.cf_content_tv);
            holder.cfOrgTv = convertView.findViewById(R.id.cf_org_tv);
            holder.cfBeginTimeTv = convertView.findViewById(R.id.cf_begin_time_tv);

            convertView.setTag(holder);
        }
        else if(type == 3) {
            JdzfInfoViewHolder holder = new JdzfInfoViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_enterprise_jdzf_item, null);
            holder.titleTv = convertView.findViewById(R.id.title_tv);
            holder.checkOrgTv = convertView.findViewById(R.id.check_org_tv);
            holder.checkTimeTv = convertView.findViewById(R.id.check_time_tv);
            holder.checkResultTv = convertView.findViewById(R.id.check_result_tv);

            convertView.setTag(holder);
        }
        else if(type == 4 || type == 5) {
            CommentInfoViewHolder holder = new CommentInfoViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_enterprise_comment_item, null);
            holder.ratingBar = convertView.findViewById(R.id.rating_bar);
            holder.titleTv = convertView.findViewById(R.id.title_tv);
            holder.commentTimeTv = convertView.findViewById(R.id.comment_time_tv);
            if(type == 5){
                // The element at this position supplies the content text, the star value for
                // setRating and the preformatted time string.
                CommentEntity item = (CommentEntity)mList.get(position);
                holder.titleTv.setText(item.evaluateContent);
                holder.ratingBar.setRating(item.evaluateLevel);
                holder.commentTimeTv.setText(item.evaluateTimeStr);
            }
            // Disabling the bar makes it display-only, so touches cannot change the rating shown.
            holder.ratingBar.setEnabled(false);

            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Holds the eight text views of the type 0 base info row.
     */
    private class BaseInfoViewHolder{
        public TextView codeTv;
        public TextView industryTv;
        public TextView foundTimeTv;
        public TextView companyTypeTv;
        public TextView representPersonTv;
        public TextView addressTv;
        public TextView regOrgTv;
        public TextView rangeTv;
    }

    private class XzxkInfoViewHolder{
        public TextView codeTv;
        public TextView fileNameTv;
        public TextView xkBeginTimeTv;
        public TextView xkEndTimeTv;
        public TextView xkOrgTv;
        public TextView xkContentTv;
    }

    private class XzcfInfoViewHolder{
        public TextView codeTv;
        public TextView cfTypeTv;
        public TextView cfContentTv;
        public TextView cfOrgTv;
        public TextView cfBeginTimeTv;
    }

    private class JdzfInfoViewHolder{
        public TextView titleTv;
        public TextView checkOrgTv;
        public TextView checkTimeTv;
        public TextView checkResultTv;
    }

    /**
     * Child views of the comment row shared by types 4 and 5.
     */
    private class CommentInfoViewHolder{
        public TextView titleTv;
        public RatingBar ratingBar;
        public TextView commentTimeTv;
    }
}
