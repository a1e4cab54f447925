/*
 * Keeps the list of past search words in step with storage reached through MyUtil and shows each
 * word as a one-line row. The constructor loads the stored list; deleteAll and
 * addOneRecordToHistory each change storage, reload mList from it and call notifyDataSetChanged so
 * the list view redraws from the fresh list. mList is therefore whatever
 * MyUtil.getSearchHistoryInDb last returned, in that order.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchHistoryModel;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.blankj.utilcode.util.StringUtils;

import java.util.Date;
import java.util.List;

public class SearchHistoryListAdapter extends BaseAdapter
{
    // ===========================================================
    // Fields
    // ===========================================================

    private Context mContext;
    public List<SearchHistoryModel> mList;

    // ===========================================================
    // Constructors
    // ===========================================================

    public SearchHistoryListAdapter(Context context)
    {
        mContext = context;
        // Loaded at construction so the first layout already has the stored history.
        mList = MyUtil.getSearchHistoryInDb();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void deleteAll()
    {
        MyUtil.deleteSearchHistoryInDb();
        // Reloading rather than clearing in place keeps mList equal to what storage now holds.
        mList = MyUtil.getSearchHistoryInDb();
        notifyDataSetChanged();
    }

    public void addOneRecordToHistory(String keyword)
    {
        // Null or empty words are dropped so blank searches are not recorded.
        if(StringUtils.isEmpty(keyword))
        {
            return;
        }

        // Nothing here checks for an existing record with the same word; each call saves a new
        // one.
        SearchHistoryModel record = new SearchHistoryModel();
        record.word = keyword;
        // Timestamp is milliseconds since the epoch at the moment of saving.
        record.timestamp = new Date().getTime();
        MyUtil.saveObjectToDb(record);
        mList = MyUtil.getSearchHistoryInDb();
        // Without this notification the list view would keep drawing the old rows.
        notifyDataSetChanged();
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public int getCount()
    {
        if (mList == null)
        {
            return 0;
        }
        return mList.size();
    }

    @Override
    public Object getItem(int index)
    {
        if (mList == null)
        {
            return null;
        }

        return mList.get(index);
    }

    @Override
    public long getItemId(int index)
    {
        // Position serves as the id.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final SearchHistoryModel item = mList.get(position);

        ViewHolder holder;
        View rowView = convertView;
        // Recycled rows reuse their cached holder; new ones are inflated and tagged.
        if (rowView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            rowView = inflater.inflate(R.layout.item_search_history_list, null);

            holder.titleTv = rowView.findViewById(R.id.title_tv);

            rowView.setTag(holder);
        } else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.titleTv.setText(item.word);

        return rowView;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private class ViewHolder
    {
        public TextView titleTv;
    }
}
