/*
 * Binds SearchFoodCheckModel search results to three-text rows: checkResult in titleTv, foodName
 * in timeTv and markedProductName in subtitleTv. The caller sets mList and keyword directly, and
 * getView reads both each time a row is drawn. With a non-empty keyword, every literal match in
 * the two name fields is coloured red, while checkResult is never highlighted. Rows are recycled
 * through a ViewHolder kept in the view tag.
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
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchFoodCheckModel;

import com.blankj.utilcode.util.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFoodCheckListAdapter extends BaseAdapter
{
    // ===========================================================
    // Fields
    // ===========================================================

    private Context mContext;
    /**
     * Results to show; getCount and getItem treat null as an empty list.
     */
    public List<SearchFoodCheckModel> mList;
    /**
     * Highlight term, applied to foodName and markedProductName only.
     */
    public String keyword;

    // ===========================================================
    // Constructors
    // ===========================================================

    public SearchFoodCheckListAdapter(Context context)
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
        // Position is returned as the id, so an item's id changes whenever the list order changes.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final SearchFoodCheckModel item = mList.get(position);

        ViewHolder holder;
        View rowView = convertView;
        // Inflate and cache child views only when there is no recycled row to reuse.
        if (rowView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);

            rowView = inflater.inflate(R.layout.item_search_food_check_list, null);

            holder.subtitleTv = rowView.findViewById(R.id.subtitle_tv);
            holder.titleTv = rowView.findViewById(R.id.title_tv);
            holder.timeTv = rowView.findViewById(R.id.time_tv);

            rowView.setTag(holder);
        } else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        // checkResult is set outside the keyword branch, so it is refreshed on every bind whatever
        // the keyword.
        holder.titleTv.setText(item.checkResult);//是否合格
        // A null or zero-length keyword shows both names as plain text.
        if (StringUtils.isEmpty(keyword))
        {
            holder.timeTv.setText(item.foodName);
            holder.subtitleTv.setText(item.markedProductName);
        } else
        {
            //将搜索焦点高亮
            SpannableString foodNameText = new SpannableString(item.foodName);
            // Quoting makes regex characters in the keyword literal, e.g. "(A)" matches exactly
            // those three characters and nothing else.
            Matcher foodNameMatcher = Pattern.compile(Pattern.quote(keyword)).matcher(foodNameText);
            // Matches never overlap: keyword "aa" in "aaa" colours only [0,2).
            while (foodNameMatcher.find())
            {
                int start = foodNameMatcher.start();
                int end = foodNameMatcher.end();
                foodNameText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.timeTv.setText(foodNameText);

            // The product name is matched separately, so a keyword can be red in one field, both
            // or neither.
            SpannableString productNameText = new SpannableString(item.markedProductName);
            Matcher productNameMatcher = Pattern.compile(Pattern.quote(keyword)).matcher(productNameText);
            while (productNameMatcher.find())
            {
                int start = productNameMatcher.start();
                int end = productNameMatcher.end();
                productNameText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.subtitleTv.setText(productNameText);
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
