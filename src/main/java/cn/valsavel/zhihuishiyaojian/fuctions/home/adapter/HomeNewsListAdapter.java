/*
 * Binds a list of NewsEntity items to news rows for an Android list view, showing a thumbnail,
 * title, publish date and read count per row. The caller assigns mList and keyword directly, and
 * getView reads both on every call, so new values show once the list view redraws. When keyword is
 * non-empty, every literal occurrence of it in a title is coloured red. Inflated rows are reused
 * through a ViewHolder stored as the row's tag.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.NewsEntity;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeNewsListAdapter extends BaseAdapter
{
    // ===========================================================
    // Fields
    // ===========================================================

    private Context mContext;
    /**
     * Rows to show; may be null, which getCount reports as zero rows.
     */
    public List<NewsEntity> mList;
    /**
     * Search term to highlight in titles; null or empty turns highlighting off.
     */
    public String keyword;


    // ===========================================================
    // Constructors
    // ===========================================================

    public HomeNewsListAdapter(Context context)
    {
        mContext = context;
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
        // The position doubles as the id, so an id follows the row position rather than the item.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reads mList directly, so it relies on the list view asking only for positions below
        // getCount.
        final NewsEntity item = mList.get(position);

        ViewHolder holder;
        View rowView = convertView;
        // A null convertView means there is no row to recycle: inflate one and cache its child
        // views in a holder so later reuse skips the findViewById lookups.
        if (rowView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            rowView = inflater.inflate(R.layout.layout_home_news_list_item, null);

            holder.iconIv = rowView.findViewById(R.id.icon_iv);
            holder.titleTv = rowView.findViewById(R.id.title_tv);
            holder.timeTv = rowView.findViewById(R.id.time_tv);
            holder.clicktimes_tv = rowView.findViewById(R.id.clicktimes_tv);//阅读数

            rowView.setTag(holder);
        } else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        // StringUtils.isEmpty is true for null or zero length; a keyword made only of spaces still
        // counts and those spaces get highlighted.
        if (StringUtils.isEmpty(keyword))
        {
            holder.titleTv.setText(item.title);
        } else
        {
            SpannableString titleText = new SpannableString(item.title);
            // Pattern.quote makes the keyword match literally, so characters such as '.' or '*'
            // are not regex syntax, and matching is case-sensitive.
            Matcher titleMatcher = Pattern.compile(Pattern.quote(keyword)).matcher(titleText);
            // Each non-overlapping match gets its own red span, e.g. keyword "milk" in "milk and
            // milk tea" colours [0,4) and [9,13).
            while (titleMatcher.find())
            {
                int start = titleMatcher.start();
                int end = titleMatcher.end();
                titleText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.titleTv.setText(titleText);
        }

        holder.timeTv.setText(item.publishDateStr);
        // The click count is shown after a fixed text label.
        holder.clicktimes_tv.setText("阅读"+item.clicktimes);

        // The same placeholder image shows while loading, when the URL is null, and when loading
        // fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.default_placeholder)
                .fallback(R.mipmap.default_placeholder)
                .error(R.mipmap.default_placeholder);
        // Binding Glide to the row view and loading into the holder's ImageView replaces any
        // request still pending for a recycled row.
        Glide.with(rowView).load(MyUtil.getImageUrlString(item.thumbnailName)).apply(options).into(holder.iconIv);

        return rowView;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private class ViewHolder
    {
        public ImageView iconIv;
        public TextView titleTv;
        public TextView timeTv;
        TextView clicktimes_tv;
    }
}
