/*
 * Collects a food store's details (name, credit code, contact, phone, opening and closing times,
 * county and street, a map-picked address with coordinates, a description and photos) and posts
 * them to the server. On creation it requests the county list under a fixed parent code, and if an
 * Eatery arrives in the "mList" extra it prefills the form and requests that county's streets.
 * Picking a county clears the street and refetches streets, while picking a street needs both a
 * county and a loaded street list. Saving checks the fields in a fixed order, builds one parameter
 * map and picks the update or save endpoint from the passed Eatery. The back key asks for
 * confirmation whenever the form holds anything.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.MapAddressSelectActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.AreaEntity;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.BasisTimesUtils;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

import com.alibaba.fastjson.JSON;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout and each field and handler below are tied to views by the xUtils ContentView,
 * ViewInject and Event annotations, using the ids given.
 */
@ContentView(R.layout.my_eatery_add_shopinfo_layout)
public class StoreAddStoreInfoActivity extends BaseActivity {
    @ViewInject(R.id.eatery_name)
    private EditText eateryName;
    @ViewInject(R.id.enterprise_code)
    private EditText enterprise_code;
    @ViewInject(R.id.leading_name)
    private EditText personName;
    @ViewInject(R.id.eatery_phone)
    private EditText phone;
    @ViewInject(R.id.work_time)
    private TextView workTime;
    @ViewInject(R.id.work_time1)
    private TextView workTime1;
    @ViewInject(R.id.street_et)
    private TextView streetEt;
    @ViewInject(R.id.eatery_address)
    private EditText address;
    @ViewInject(R.id.eatery_detail)
    private EditText detail;
    @ViewInject(R.id.shopinfo_add_btn)
    private Button submit;

    @ViewInject(R.id.area_et)
    private TextView areaEt;

    @ViewInject(R.id.store_picture_photo_view)
    private LEPhotoView store_picture_photo_view;

    /**
     * Codes of the chosen county and street; these, not the text views, are what save sends and
     * what isFormEmpty checks, and null means nothing has been chosen yet.
     */
    private String selAreaCode;
    private String selStreetCode;


    /**
     * Set only from the map selection result; until a map pick returns they stay 0, and that 0 is
     * what save sends.
     */
    private double lat;
    private double lng;


    /**
     * Non-null when an existing store was passed in; it drives the prefill, the
     * cateringEnterpriseId parameter and the choice between the update and save endpoints.
     */
    private Eatery eatery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("填写门店信息");
        initPullDown();
        init();
        store_picture_photo_view.setActivity(this);
    }

    @Event(value = R.id.road_name)
    private void goSelectAddress(View view) {
        // Request code 999 is the one onActivityResult matches to read the picked address and
        // coordinates.
        startActivityForResult(new Intent(mContext, MapAddressSelectActivity.class), 999);
    }

    /**
     * Without the extra the form stays blank for a new store; with it, every field and both area
     * codes are filled from the stored record.
     */
    private void init() {
        eatery = (Eatery) getIntent().getSerializableExtra("mList");
        if (eatery != null) {
            // When the stored check status equals this code, the submit button is disabled, so the
            // record can be viewed but not saved from here.
            if (eatery.chkStatus.equals("34_000002")) {
                submit.setEnabled(false);
            }
            selAreaCode = eatery.countyCode;
            selStreetCode = eatery.streetCode;
            // The stored county's streets are fetched so the street can be changed on its own.
            if (selAreaCode != null) getStreetList();
            enterprise_code.setText(eatery.uniformCreditCode);
            areaEt.setText(eatery.countyCodeStr);
            streetEt.setText(eatery.streetCodeStr);
            eateryName.setText(eatery.storeName);
            personName.setText(eatery.contacts);
            phone.setText(eatery.telphone);
            workTime.setText(eatery.bizTime1);
            workTime1.setText(eatery.bizTime2);
            address.setText(eatery.address);
            detail.setText(eatery.summary);

            // Stored images are wrapped as non-local models holding only their URL; a null URL
            // list still yields an empty list, so the photo view is always given a list.
            List<ImageModel> list = new ArrayList<>();
            if (eatery.storeImgList != null) {
                for (String url : eatery.storeImgList) {
                    ImageModel imageModel = new ImageModel();
                    imageModel.isLocalImage = false;
                    imageModel.imageurl = url;
                    list.add(imageModel);
                }
            }
            store_picture_photo_view.setImageList(list);
        }
    }

    /**
     * Requests the children of a fixed parent area code; the JSON round trip turns the untyped
     * response data into AreaEntity objects, and on failure areaList stays null, which showAreaPop
     * reports as an error.
     */
    private void initPullDown() {
        Map<String, Object> params = new HashMap<>();
        params.put("parentCode", "510500000000");
        mHttpUtil.get("area/list", params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    areaList = JSON.parseArray(JSON.toJSONString(res.data), AreaEntity.class);
                }
            }
        });
    }

    /**
     * Null until the county response succeeds; selectArea indexes into it with the popup's
     * position.
     */
    List<AreaEntity> areaList;

    @Event(value = R.id.city)
    private void selectArea(View view) {
        showAreaPop(areaList, "选择区县", new PopListListener() {
            @Override
            public void didSelect(int selIndex) {
                selAreaCode = areaList.get(selIndex).areaCode;
                String selName = areaList.get(selIndex).areaName;
                areaEt.setText(selName);
                // The street code and text are cleared so a street from the previous county cannot
                // be submitted with the new one. The street list is dropped and refetched for the
                // new county code.
                streetList = null;
                getStreetList();
                selStreetCode = null;
                streetEt.setText("");
            }
        });
    }

    @Event(value = R.id.work_time)
    private void chooseWokTime(View view) {
        // The picker opens at 9:00 and writes the choice to the start-time view as zero-padded
        // HH:mm.
        BasisTimesUtils.showTimerPickerDialog(StoreAddStoreInfoActivity.this, true, "请选择时间", 9, 0, true, new BasisTimesUtils.OnTimerPickerListener() {
            @Override
            public void onConfirm(int selHour, int selMinute) {
                workTime.setText(time2String(selHour) + ":" + time2String(selMinute));
            }

            @Override
            public void onCancel() {

            }
        });
    }
    @Event(value = R.id.work_time1)
    private void chooseWokTime1(View view) {
        // Same as the start-time picker, but it opens at 22:00 and writes to the closing-time
        // view.
        BasisTimesUtils.showTimerPickerDialog(StoreAddStoreInfoActivity.this, true, "请选择时间", 22, 0, true, new BasisTimesUtils.OnTimerPickerListener() {
            @Override
            public void onConfirm(int selHour, int selMinute) {
                workTime1.setText(time2String(selHour) + ":" + time2String(selMinute));
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * Pads single digits to two characters: 9 gives "09", so 9 hours 5 minutes shows as "09:05";
     * values of 10 and above are returned unchanged.
     */
    private String time2String(int time) {
        if (time < 10)
            return "0" + time;
        return time + "";
    }

    @Event(value = R.id.street)
    private void selectStreet(View view) {
        if (selAreaCode == null) {
            showError("请先选择区/县");
            return;
        }
        // The street list arrives asynchronously after a county is picked or a stored one is
        // loaded, so it may still be empty here.
        if (streetList == null || streetList.size() < 1) {
            showError("暂未获取到街道/乡镇信息，请稍候。。。");
            return;
        }
        showAreaPop(streetList, "选择街道/乡镇", new PopListListener() {
            @Override
            public void didSelect(int selIndex) {
                selStreetCode = streetList.get(selIndex).areaCode;
                String selName = streetList.get(selIndex).areaName;
                streetEt.setText(selName);
            }
        });
    }

    /**
     * Names are listed in the same order as the entities, so the index the popup returns addresses
     * the same list entry; a null or empty list shows a toast and opens no popup.
     */
    private void showAreaPop(List<AreaEntity> list, String title, PopListListener l) {
        if (list == null || list.size() < 1) {
            Toasty.error(mContext, "地区列表获取失败，请稍后重试").show();
            return;
        }
        List<String> data = new ArrayList<>();
        for (AreaEntity e : list) {
            data.add(e.areaName);
        }
        MyUtil.showPopList(mContext, title, data, l);
    }

    /**
     * Null before the first response and reset to null on every county change until the new
     * response arrives.
     */
    List<AreaEntity> streetList;

    /**
     * Uses selAreaCode as it is at call time; whenever a successful response arrives it replaces
     * streetList, and a failed one leaves the current value as is.
     */
    private void getStreetList() {
        Map<String, Object> params = new HashMap<>();
        params.put("parentCode", selAreaCode);
        mHttpUtil.get("area/list", params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    streetList = JSON.parseArray(JSON.toJSONString(res.data), AreaEntity.class);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results go to the photo view, and a successful map result fills the
        // address; any other result, including a cancelled map pick, changes nothing.
        if (requestCode == LEPhotoView.REQUEST_CAMERA || requestCode == LEPhotoView.REQUEST_ALBUM) {
            store_picture_photo_view.onAcvitityResult(requestCode, resultCode, data);
        } else if (requestCode == 999 && resultCode == RESULT_OK) {
            String address = data.getStringExtra("addr");
            // Missing coordinate extras default to 0.
            lat = data.getDoubleExtra("lat", 0);
            lng = data.getDoubleExtra("lng", 0);
            this.address.setText(address);
        }
    }

    @Event(value = R.id.shopinfo_add_btn)
    private void save(View view) {
        String name = eateryName.getText().toString();
        if (StringUtils.isBlank(name)) {
            showError("请填写餐厅名称");
            return;
        }
        String entCode = enterprise_code.getText().toString();
        String p_name = personName.getText().toString();
        if (StringUtils.isBlank(p_name)) {
            showError("请填写负责人");
            return;
        }
        String p_tel = phone.getText().toString();
        if (StringUtils.isBlank(p_tel)) {
            showError("请填写餐厅电话");
            return;
        }
        String time = workTime.getText().toString();
        if (StringUtils.isBlank(time)) {
            showError("请填写开始营业时间");
            return;
        }
        String time1 = workTime1.getText().toString();
        if (StringUtils.isBlank(time1)) {
            showError("请结束营业时间");
            return;
        }

        String addr = address.getText().toString();
        if (StringUtils.isBlank(addr)) {
            showError("请填写详细地址");
            return;
        }
        String det = detail.getText().toString();
        if (StringUtils.isBlank(det)) {
            showError("请填写门店介绍");
            return;
        }
        if (StringUtils.isBlank(selAreaCode)) {
            showError("请选择区县");
            return;
        }
        if (StringUtils.isBlank(selStreetCode)) {
            showError("请选择街道");
            return;
        }
        // At least one image is required, and each image's imageurl is sent in the list's order.
        List<String> storeimg = new ArrayList<>();
        if (store_picture_photo_view.getImageList() == null || store_picture_photo_view.getImageList().size() < 1) {
            showError("请上传门店图片");
            return;
        }
        for (ImageModel model : store_picture_photo_view.getImageList()) {
            storeimg.add(model.imageurl);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("storeName", name);
        params.put("contacts", p_name);
        params.put("telphone", p_tel);
        params.put("bizTime1", time);
        params.put("bizTime2", time1);
        params.put("countyCode", selAreaCode);
        params.put("streetCode", selStreetCode);
        params.put("address", addr);
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("summary", det);
        params.put("storeImgList", storeimg);
        params.put("uniformCreditCode", entCode);
        // Only an edited store carries its id, so a new store is sent without one.
        if (eatery != null) {
            params.put("cateringEnterpriseId", eatery.cateringEnterpriseId);
        }
        String url;
        // The update endpoint is used only when a store was passed in and its finishStatus2 equals
        // 1; a passed-in store with any other value still goes to the save endpoint.
        if (eatery != null && eatery.finishStatus2 == 1) {
            url = "myCateringEnterprise/updateStore";
        } else {
            url = "myCateringEnterprise/saveStore";
        }
        // On success the returned store's id goes back to the caller as the "id" extra, and the
        // screen closes even if no data came back, in which case no result is set; on failure the
        // server message is shown and the form stays open.
        mHttpUtil.post(url, params, new MyHttpListener(this) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess(res.msg);
                    if (res.data != null) {
                        Eatery e = JSON.parseObject(JSON.toJSONString(res.data), Eatery.class);
                        Intent intent = new Intent();
                        intent.putExtra("id", e.cateringEnterpriseId);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    showError(res.msg);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Any content in the form triggers the discard confirmation, and the screen stays open
            // until the user confirms.
            if (!isFormEmpty()) {
                MyUtil.showSyjAlert(mContext, "您有未保存的信息，是否取消保存回到上级界面？", new AlertListener() {
                    @Override
                    public void didClick() {
                        finish();
                    }
                });
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false at the first text field, area code or image list that holds content, and true
     * only when all are empty; a prefilled edit form therefore always counts as non-empty.
     */
    private boolean isFormEmpty() {
        String name = eateryName.getText().toString();
        if (StringUtils.isNotBlank(name)) {
            return false;
        }
        String entCode = enterprise_code.getText().toString();
        if (StringUtils.isNotBlank(entCode)) {
            return false;
        }
        String p_name = personName.getText().toString();
        if (StringUtils.isNotBlank(p_name)) {
            return false;
        }
        String p_tel = phone.getText().toString();
        if (StringUtils.isNotBlank(p_tel)) {
            return false;
        }
        String time = workTime.getText().toString();
        if (StringUtils.isNotBlank(time)) {
            return false;
        }
        String time1 = workTime1.getText().toString();
        if (StringUtils.isNotBlank(time1)) {
            return false;
        }
        String addr = address.getText().toString();
        if (StringUtils.isNotBlank(addr)) {
            return false;
        }
        String det = detail.getText().toString();
        if (StringUtils.isNotBlank(det)) {
            return false;
        }
        if (StringUtils.isNotBlank(selAreaCode)) {
            return false;
        }
        if (StringUtils.isNotBlank(selStreetCode)) {
            return false;
        }
        // A null image list counts as empty, the same as a list with no entries.
        if (!(store_picture_photo_view.getImageList() == null || store_picture_photo_view.getImageList().size() <= 0)) {
            return false;
        }
        return true;
    }
}
