/*
 * Shows a list of editable profile rows from mList and sends every change to the server. Rows of
 * type 0 are single text fields. Their edits are submitted by onFocusChange when the field loses
 * focus, using the position stored in the field's tag. Other rows show county and street pickers
 * that fetch area lists, open a popup through showAreaPop and submit the choice. updateInfo posts
 * only the changed keys and, on success, merges them into userMap and the row's model. County
 * lists are cached in areaList after the first non-empty fetch, while street lists are fetched
 * again on each tap.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyBaseInfoModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.AreaEntity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;

import com.alibaba.fastjson.JSON;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInfoListAdapter extends BaseAdapter implements View.OnFocusChangeListener {

    /**
     * Used for inflating rows, the HTTP listeners, toasts and popup lists.
     */
    private Context mContext;
    /**
     * Shared client from HttpUtil.getInstance; every fetch and update goes through it.
     */
    private HttpUtil mHttpUtil;
    /**
     * Rows to show, assigned by the caller; null gives an empty list, and onFocusChange looks rows
     * up here by position.
     */
    public List<MyBaseInfoModel> mList;
    /**
     * Name of the last picked county, stored at pick time and copied into model.area when the
     * update succeeds.
     */
    private String areaName;
    /**
     * Name of the last picked street, copied into model.street when the update succeeds.
     */
    private String streetName;

    /**
     * Caller-supplied map of the user's fields; each successful update merges the sent keys and
     * values into it.
     */
    public Map<String, Object> userMap;
    /**
     * When true, getView disables every input on the next bind.
     */
    public boolean isDisabled;

    /**
     * Cached county list; stays null until a fetch returns a non-empty list.
     */
    private List<AreaEntity> areaList;
    /**
     * Street list from the latest fetch, replaced on each street tap; the popup index is looked up
     * in it.
     */
    private List<AreaEntity> streetList;

    /**
     * Only the context and HTTP client are set here; mList, userMap and isDisabled are public
     * fields the caller sets.
     */
    public MyInfoListAdapter(Context context) {
        this.mContext = context;
        this.mHttpUtil = HttpUtil.getInstance(context);
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Final so the click listeners below capture this row's model.
        final MyBaseInfoModel model = mList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_info_list_item, null);
            holder.titleTv = convertView.findViewById(R.id.title_tv);
            holder.subtitleEt = convertView.findViewById(R.id.subtitle_et);
            holder.areaEt = convertView.findViewById(R.id.area_et);
            holder.streetEt = convertView.findViewById(R.id.street_et);
            holder.areaLayout = convertView.findViewById(R.id.area_layout);
            holder.streetLayout = convertView.findViewById(R.id.street_layout);
            holder.addressLayout = convertView.findViewById(R.id.address_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTv.setText(model.title);
        holder.subtitleEt.setText(model.subtitle);

        // Any type other than 0 is treated as a picker row.
        if (model.type == 0) { // 一行输入
            holder.addressLayout.setVisibility(View.GONE);
            holder.subtitleEt.setVisibility(View.VISIBLE);
            holder.subtitleEt.setHint("请输入");
        } else {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.subtitleEt.setVisibility(View.GONE);

            holder.areaEt.setText(model.area);
            holder.streetEt.setText(model.street);
            holder.areaEt.setHint("请选择");
            holder.streetEt.setHint("请选择");

            // A new listener is set on each bind so the closure always points at the current row's
            // model.
            holder.areaEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyUtil.getUserDrsBeanInDb(MyUtil.getUserBeanInDb().userId);

                    // Only a tap with no counties yet goes to the network. Later taps reuse the
                    // cached areaList.
                    if (areaList == null) {
                        // 加载区县列表
                        Map<String, Object> areaListMap = new HashMap<>();
                        // Counties are requested as children of this fixed parent code.
                        areaListMap.put("parentCode", "510500000000");
                        mHttpUtil.get("area/list", areaListMap, new MyHttpListener(mContext, false) {
                            @Override
                            public void onRes(ResultBean resultBean) {
                                if (resultBean.success) {
                                    // The data is written back to JSON and parsed again to get
                                    // typed AreaEntity objects.
                                    areaList = JSON.parseArray(JSON.toJSONString(resultBean.data), AreaEntity.class);

                                    if (areaList != null && areaList.size() > 0) {
                                        showAreaPop(areaList, "选择区县", new PopListListener() {
                                            @Override
                                            public void didSelect(int index) {

                                                AreaEntity entity = areaList.get(index);
                                                String areaCode = MyUtil.getNoneNilString(entity.areaCode);
                                                // Picking the county already stored sends nothing. A
                                                // different code is sent with an empty streetCode so
                                                // the old street is cleared along with the county
                                                // change.
                                                if (!areaCode.equals(model.countyCode)) {
                                                    Map<String, Object> map = new HashMap<>();
                                                    map.put("countyCode", entity.areaCode);
                                                    map.put("streetCode", "");
                                                    updateInfo(map, model);
                                                    areaName = entity.areaName;
                                                }
                                            }
                                        });
                                    } else {
                                        areaList = null;//空列表不缓存，下次点击重新获取
                                        Toasty.error(mContext, "地区列表获取失败，请稍后重试").show();
                                    }

                                }
                            }
                        });
                    } else {
                        // Cached path; the selection is handled the same way as after a fresh
                        // fetch.
                        showAreaPop(areaList, "选择区县", new PopListListener() {
                            @Override
                            public void didSelect(int index) {
                                AreaEntity entity = areaList.get(index);
                                String areaCode = MyUtil.getNoneNilString(entity.areaCode);
                                if (!areaCode.equals(model.countyCode)) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("countyCode", entity.areaCode);
                                    map.put("streetCode", "");
                                    updateInfo(map, model);
                                    areaName = entity.areaName;
                                }
                            }
                        });
                    }

                }
            });

            holder.streetEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyUtil.getUserDrsBeanInDb(MyUtil.getUserBeanInDb().userId);

                    // Streets are only offered once a county code is known; within this adapter
                    // countyCode changes only after a successful county update.
                    if (model.countyCode != null) {

                        Map<String, Object> streetMap = new HashMap<>();
                        streetMap.put("parentCode", model.countyCode);

                        mHttpUtil.get("area/list", streetMap, new MyHttpListener(mContext, false) {
                            @Override
                            public void onRes(ResultBean resultBean) {
                                if (resultBean.success) {

                                    // showAreaPop reports an error itself if this list is null or
                                    // empty.
                                    streetList = JSON.parseArray(JSON.toJSONString(resultBean.data), AreaEntity.class);
                                    showAreaPop(streetList, "选择街道/乡镇", new PopListListener() {
                                        @Override
                                        public void didSelect(int index) {

                                            AreaEntity entity = streetList.get(index);
                                            String areaCode = MyUtil.getNoneNilString(entity.areaCode);
                                            // Re-picking the current street sends nothing; only
                                            // streetCode is sent, so the county stays as it is.
                                            if (!areaCode.equals(model.streetCode)) {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("streetCode", entity.areaCode);
                                                updateInfo(map, model);
                                                streetName = entity.areaName;
                                            }
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        Toasty.info(mContext, "请先选择区县").show();
                    }
                }
            });
        }

        // The position tag is reset on each bind because a recycled field may have served another
        // row; onFocusChange reads it back.
        holder.subtitleEt.setTag(position);
        // The adapter itself handles focus for every text row.
        holder.subtitleEt.setOnFocusChangeListener(this);

        if (isDisabled) {
            holder.subtitleEt.setEnabled(false);

            holder.areaEt.setEnabled(false);
            holder.streetEt.setEnabled(false);

        } else {
            // 不可编辑项
            if ("账号".equals(model.title)) {
                holder.subtitleEt.setEnabled(false);
            } else {
                holder.subtitleEt.setEnabled(true);
            }
            // Picker fields are re-enabled explicitly because a recycled view may have been
            // disabled earlier.
            holder.areaEt.setEnabled(true);
            holder.streetEt.setEnabled(true);
        }

        return convertView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Submits on focus loss only. The text is trimmed and compared with model.subtitle, so an
        // unchanged value sends no request: with subtitle "abc", typing " abc " trims to "abc" and
        // nothing is posted.
        if (!hasFocus) {
            int position = (int) v.getTag();
            EditText et = (EditText) v;
            String subtitle = MyUtil.getNoneNilString(et.getText().toString().trim());
            MyBaseInfoModel model = mList.get(position);
            if (!subtitle.equals(model.subtitle)) {
                Log.i("POST", subtitle);

                Map<String, Object> map = new HashMap<>();
                // The row's key names the server field, so each request carries exactly one field.
                map.put(model.key, subtitle);

                updateInfo(map, model);

            }
        }
    }

    /**
     * 修改提交信息
     *
     * @param map
     * @param model
     */
    private void updateInfo(final Map<String, Object> map, final MyBaseInfoModel model) {
        // Posts only the keys in map; the model and userMap change only after the server reports
        // success, so a failed call leaves the stored values as they were.
        mHttpUtil.post("customer/updateFromApp", map, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {

                    // 更新成功后，把内容存到 userMap
                    userMap.putAll(map);

                    // For text rows the field already shows the new text, so only the model is
                    // updated and no rebind is triggered.
                    if (model.type == 0) {
                        model.subtitle = (String) map.get(model.key);
                    } else {
                        // A non-blank countyCode means a county change: the street is cleared and
                        // the county name comes from areaName. For the map {countyCode: "X",
                        // streetCode: ""} this branch runs and the street branch below is skipped,
                        // leaving street empty.
                        String countyCode = (String) map.get("countyCode");
                        if (StringUtils.isNotBlank(countyCode)) {
                            model.countyCode = countyCode;
                            model.streetCode = null;

                            model.area = areaName;
                            model.street = "";

                        }

                        // A street-only update has no countyCode key, so only this branch runs.
                        String streetCode = (String) map.get("streetCode");
                        if (StringUtils.isNotBlank(streetCode)) {
                            model.streetCode = streetCode;

                            model.street = streetName;
                        }

                        // Rebind so the pickers show the new names.
                        notifyDataSetChanged();
                    }
                } else {
                    // Rebinding after a failure redraws the rows from the unchanged models,
                    // replacing text the user typed with the stored value.
                    Toasty.error(mContext, resultBean.msg, Toast.LENGTH_SHORT, true).show();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 显示选择列表
     *
     * @param areaList
     */
    private void showAreaPop(List<AreaEntity> areaList, String title, final PopListListener listener) {
        // Names are added in list order so the index the popup returns matches the entity at the
        // same index in the source list.
        List<String> titleList = new ArrayList<>();
        if (areaList != null && areaList.size() >= 1) {
            for (AreaEntity entity : areaList) {
                titleList.add(entity.areaName);
            }
            showPopView(titleList, title, listener);
        } else {
            // A null or empty list shows this toast and no popup.
            Toasty.error(mContext, "地区列表获取失败，请稍后重试").show();
        }
    }

    private void showPopView(List<String> titleList, String title, PopListListener listener) {
        // Delegates to MyUtil.showPopList with the title and names.
        MyUtil.showPopList(mContext, title, titleList, listener);
    }


    /**
     * Caches a row's child views so a recycled row skips repeated findViewById lookups.
     */
    private class ViewHolder {
        public TextView titleTv;
        public EditText subtitleEt;
        public EditText areaEt, streetEt;
        public LinearLayout areaLayout;
        public LinearLayout streetLayout;
        public RelativeLayout addressLayout;
    }
}
