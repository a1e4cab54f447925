/*
 * Shows a list of EnterpriseInfo records as rows of the mclz_home_list_view_item layout. Callers
 * assign the public data list, and a null list gives zero rows. The constructor builds, once, a
 * lookup from safety-level codes to a label and a drawable, using mContext. getView reuses
 * recycled rows through a ViewHolder kept in the view tag, then fills in the name, phone, address,
 * safety level and store image, with the image loaded by Glide.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter {


    /**
     * Assigned directly by callers; null is treated as an empty list by getCount and getItem.
     */
    public List<EnterpriseInfo> data;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Keyed by safety-level code; each value map holds the label text under "value" and a Drawable
     * under "icon".
     */
    private Map<String, Map<String,Object>> safetyLevelMap;
    /**
     * mContext is assigned before init() because every map entry loads its drawable through it.
     */
    public HomeListAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        init();
    }

//    32_000001   优秀
//    32_000002   良好
//    32_000003   一般
    private void init(){
        safetyLevelMap = new HashMap<>();
        // Each entry is an anonymous HashMap subclass whose instance initializer runs the put
        // calls.
        Map<String,Object> optimalInfo = new HashMap<String, Object>(){{
            put("value","优秀");
            put("icon", mContext.getResources().getDrawable(R.drawable.you));
        }};

        Map<String,Object> goodInfo = new HashMap<String, Object>(){{
            put("value","良好");
            put("icon", mContext.getResources().getDrawable(R.drawable.liang));
        }};
        Map<String,Object> averageInfo = new HashMap<String, Object>(){{
            put("value","一般");
            put("icon", mContext.getResources().getDrawable(R.drawable.yiban));
        }};

        // Only these three codes have entries, so any other code returns null from the lookup in
        // getView.
        safetyLevelMap.put("32_000001",optimalInfo);
        safetyLevelMap.put("32_000002",goodInfo);
        safetyLevelMap.put("32_000003",averageInfo);

    }
    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public EnterpriseInfo getItem(int position) {
        if (data == null) {
            return null;
        }
        // position must be in 0 to getCount() - 1, or the list's get throws.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        // Passing parent with false takes layout params from the parent without attaching the row;
        // the views found below are cached in a ViewHolder so recycled rows skip findViewById.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.mclz_home_list_view_item, parent, false);
            TextView nameText = convertView.findViewById(R.id.mclz_home_list_name);
            TextView addressText = convertView.findViewById(R.id.mclz_home_list_address);
            TextView phoneText = convertView.findViewById(R.id.mclz_home_list_phone);
            TextView safeLevelText = convertView.findViewById(R.id.dialog_safe_level_text);
            ImageView safeIcon = convertView.findViewById(R.id.dialog_safe_level_icon);
            ImageView internetImageView  = convertView.findViewById(R.id.mclz_list_image_view);
            vh = new ViewHolder();
            vh.addressText = addressText;
            vh.nameText = nameText;
            vh.phoneText = phoneText;
            vh.internetImageView =internetImageView;
            vh.safeLevelIcon=safeIcon;
            vh.safeLevelText=safeLevelText;
            convertView.setTag(vh);
        } else {
            // Recycled rows already carry the holder that was set in the branch above.
            vh = (ViewHolder) convertView.getTag();
        }

        EnterpriseInfo info = getItem(position);
        // Null or empty phone and address values show a fixed placeholder text instead.
        vh.phoneText.setText(StringUtils.isEmpty(info.phone) ? "暂未提供" : info.phone);
        vh.addressText.setText(StringUtils.isEmpty(info.address) ? "暂未提供" : info.address);
        vh.nameText.setText(info.enterpriseName);


        String level = MyUtil.getNoneNilString(info.safetyLevel);
        // A missing level is shown with the 32_000002 entry; a code with no entry shows no level.
        if(StringUtils.isEmpty(level)){
            level = "32_000002";
        }

        // For example, "32_000001" gives the entry with R.drawable.you, while an unknown code such
        // as "32_000009" gives null, and the row's label and icon are then cleared.
        Map<String,Object> map = safetyLevelMap.get(level);

        // The text and the icon are both set even when there is no entry, so a recycled row never
        // keeps the previous enterprise's level.
        vh.safeLevelText.setText(map == null ? "" : map.get("value").toString());
        vh.safeLevelIcon.setImageDrawable(map == null ? null : (Drawable)map.get("icon"));

        // The project's own StringUtils is written out in full because the imported blankj
        // StringUtils shares its simple name.
        if(cn.valsavel.zhihuishiyaojian.utils.util.StringUtils.isNotBlank(info.storeImg)){
            // centerCrop fills the image view, and R.mipmap.lost is shown while the image loads.
            RequestOptions options =  new RequestOptions().centerCrop().placeholder(R.mipmap.lost);
            Glide.with(mContext).load(MyUtil.getImageUrlString(info.storeImg)).apply(options).into(vh.internetImageView);
        }else{
            // Without an image, the same lost mipmap is set directly, which also replaces whatever
            // picture a recycled row showed.
            vh.internetImageView.setImageResource(R.mipmap.lost);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so that getView can rebind a recycled row without looking them
     * up again.
     */
    private class ViewHolder {
        TextView nameText;
        TextView addressText;
        TextView phoneText;
        TextView safeLevelText;
        ImageView safeLevelIcon;
        ImageView internetImageView;
    }

}
