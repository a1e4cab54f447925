/*
 * Shows a mixed list of SearchXzxkModel and SearchXzcfModel results in one row layout of three
 * text views. mList is a raw List so both types can sit side by side, and getView picks the fields
 * by the item's exact runtime class: file name in titleTv, enterprise name in subtitleTv and a
 * date string in timeTv. The caller assigns mList and keyword directly; with a non-empty keyword,
 * literal matches in the file name and enterprise name are coloured red. Rows are recycled through
 * a ViewHolder stored as the view tag.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchXzcfModel;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchXzxkModel;

import com.blankj.utilcode.util.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchXzxkListAdapter extends BaseAdapter
{
    // ===========================================================
    // Fields
    // ===========================================================

    private Context mContext;
    /**
     * Untyped so it can hold both result types; getView fills rows only for those two classes.
     */
    public List mList;
    /**
     * Term to highlight; null or empty shows plain text.
     */
    public String keyword;

    // ===========================================================
    // Constructors
    // ===========================================================

    public SearchXzxkListAdapter(Context context)
    {
        mContext = context;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public int getCount()
    {
        // A null list reads as zero rows.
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
        // The id is the position, not anything taken from the item.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Kept as Object because the type is known only after the class check below.
        final Object item = mList.get(position);

        ViewHolder holder;
        View rowView = convertView;
        // Only a missing row is inflated; reused rows bring their holder in the tag.
        if (rowView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            rowView = inflater.inflate(R.layout.item_search_xzxk_list, null);

            holder.subtitleTv = rowView.findViewById(R.id.subtitle_tv);
            holder.titleTv = rowView.findViewById(R.id.title_tv);
            holder.timeTv = rowView.findViewById(R.id.time_tv);

            rowView.setTag(holder);
        } else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        // Compares exact classes with ==, so an instance of a subclass of either model matches
        // neither branch and its row's text views are left as they were.
        if(item.getClass()==SearchXzxkModel.class)
        {
            SearchXzxkModel permit = (SearchXzxkModel) item;
            // An empty keyword means plain text for both names.
            if(StringUtils.isEmpty(keyword))
            {
                holder.titleTv.setText(permit.permitFileName);
                holder.subtitleTv.setText(permit.enterpriseName);
            }else
            {
                //将搜索焦点高亮
                SpannableString titleText = new SpannableString(permit.permitFileName);
                // Pattern.quote keeps the match literal and case-sensitive, e.g. keyword "Co." in
                // "Foo Co. Ltd" colours [4,7).
                Matcher titleMatcher = Pattern.compile(Pattern.quote(keyword)).matcher(titleText);
                while (titleMatcher.find())
                {
                    int start = titleMatcher.start();
                    int end = titleMatcher.end();
                    titleText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.titleTv.setText(titleText);

                // The enterprise name is matched on its own, so highlighting in one field does not
                // depend on the other.
                SpannableString enterpriseNameText = new SpannableString(permit.enterpriseName);
                Matcher enterpriseNameMatcher = Pattern.compile(Pattern.quote(keyword)).matcher(enterpriseNameText);
                while (enterpriseNameMatcher.find())
                {
                    int start = enterpriseNameMatcher.start();
                    int end = enterpriseNameMatcher.end();
                    enterpriseNameText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.subtitleTv.setText(enterpriseNameText);
            }

            // The permit row shows beginDateStr, set whatever the keyword.
            holder.timeTv.setText(permit.beginDateStr);
        }
        else if(item.getClass()==SearchXzcfModel.class)
        {
            // Reached only when the item is exactly a SearchXzcfModel: the title comes from
            // sanctionFileName and the date from decisionDateStr.
            SearchXzcfModel sanction = (SearchXzcfModel) item;
            if(StringUtils.isEmpty(keyword))
            {
                holder.titleTv.setText(sanction.sanctionFileName);
                holder.subtitleTv.setText(sanction.enterpriseName);
            }else
            {
                //将搜索焦点高亮
                SpannableString titleText = new SpannableString(sanction.sanctionFileName);
                // Same literal matching as the permit branch, applied to the sanction file name.
                Matcher titleMatcher = Pattern.compile(Pattern.quote(keyword)).matcher(titleText);
                while (titleMatcher.find())
                {
                    int start = titleMatcher.start();
                    int end = titleMatcher.end();
                    titleText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.titleTv.setText(titleText);

                SpannableString enterpriseNameText = new SpannableString(sanction.enterpriseName);
                Matcher enterpriseNameMatcher = Pattern.compile(Pattern.quote(keyword)).matcher(enterpriseNameText);
                while (enterpriseNameMatcher.find())
                {
                    int start = enterpriseNameMatcher.start();
                    int end = enterpriseNameMatcher.end();
                    enterpriseNameText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.subtitleTv.setText(enterpriseNameText);
            }

            // The decision date fills the same time view that holds beginDateStr for permit rows.
            holder.timeTv.setText(sanction.decisionDateStr);
        }


        return rowView;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private class ViewHolder
    {
        public TextView titleTv;
        public TextView subtitleTv;
        public TextView timeTv;
    }
}
