/*
 * Creates a new inspection record or shows a saved one read-only, depending on the "type" extra.
 * In display mode the id extra is sent to "myCheck/detail", and the parsed CheckModel fills every
 * field before the inputs are locked. In create mode the inspector name and current time are
 * prefilled. The user then picks a shop through ShopSelectActivity (request 100), fetches an
 * address from LELocationUtil and adds photos through the photo view. submit validates these
 * pieces of state in a fixed order and posts them to "myCheck/save".
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserBean;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.model.CheckModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.DateUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.map.LELocationUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_xunjian)
public class AddCheckActivity extends GJBaseActivity {

    @ViewInject(R.id.shop_et)
    private EditText shop_et;

    @ViewInject(R.id.shop_tv)
    private TextView shop_tv;

    @ViewInject(R.id.name_et)
    private EditText name_et;

    @ViewInject(R.id.time_et)
    private EditText time_et;

    @ViewInject(R.id.address_et)
    private EditText address_et;

    @ViewInject(R.id.item_et)
    private EditText item_et;

    @ViewInject(R.id.rg)
    private RadioGroup rg;
    @ViewInject(R.id.rb0)
    private RadioButton rb0;
    @ViewInject(R.id.rb1)
    private RadioButton rb1;

    @ViewInject(R.id.photo_view)
    private LEPhotoView photo_view;

    /**
     * Set only from a ShopSelectActivity result; while it is null, submit stops at its first
     * check.
     */
    private EnterpriseInfo shop;

    @ViewInject(R.id.submit_layout)
    private RelativeLayout submit_layout;

    @ViewInject(R.id.xing2)
    private TextView xing2;
    @ViewInject(R.id.xing3)
    private TextView xing3;
    @ViewInject(R.id.xing4)
    private TextView xing4;
    @ViewInject(R.id.shop_name_layout)
    private RelativeLayout shop_name_layout;

    private String checkId;
    /**
     * True when the "type" extra is positive, as with the 1 sent by LEMyCheckListActivity; a
     * missing extra reads as -1 and gives create mode.
     */
    private boolean isForDisplay;
    /**
     * Filled only in display mode from the detail response; displayInfo dereferences it in that
     * mode, so it must not run before the response arrives.
     */
    private CheckModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photo_view.setActivity(this);

        if (getIntent().getIntExtra("type", -1) > 0) {
            isForDisplay = true;
        }
        if (isForDisplay) {
            checkId = getIntent().getStringExtra("id");
            // displayInfo is not called here because model is still null; the success callback
            // calls it instead.
            getCheckDetail();
        } else {
            displayInfo();
        }
    }

    private void getCheckDetail() {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("checkId", checkId);
        mHttpUtil.get("myCheck/detail", dataMap, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    // res.data is written back to JSON and parsed again so that the generic object
                    // fastjson produced becomes a typed CheckModel.
                    model = JSON.parseObject(JSON.toJSONString(res.data), CheckModel.class);
                    displayInfo();
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    /**
     * Chooses between two branches on isForDisplay: it fills and locks the views from model, or it
     * prefills a fresh form.
     */
    private void displayInfo() {

        if (isForDisplay) {

            photo_view.setForDisplay(true);
            shop_name_layout.setVisibility(View.GONE);
            shop_tv.setVisibility(View.VISIBLE);
            shop_tv.setText(model.storeName);
            name_et.setText(model.checkUser);
            time_et.setText(model.checkTimeStr);
            address_et.setText(model.checkAddress);
            item_et.setText(model.checkItem);
            item_et.setFocusable(false);
            item_et.setFocusableInTouchMode(false);
            // A checkResult of 1 checks rb0 and any other value checks rb1, the same mapping that
            // submit uses when it sends the result.
            if (model.checkResult == 1) {
                rb0.setChecked(true);
            } else {
                rb1.setChecked(true);
            }
            // The group and each button are disabled separately because disabling a ViewGroup does
            // not disable its children.
            rg.setEnabled(false);
            rb0.setEnabled(false);
            rb1.setEnabled(false);
            submit_layout.setVisibility(View.GONE);
            // Server URLs are wrapped in ImageModel objects for the photo view; a null or empty
            // list leaves the view with no images.
            if (model.imgList != null && model.imgList.size() > 0) {
                List<ImageModel> images = new ArrayList<>();
                for (String url : model.imgList) {
                    ImageModel image = new ImageModel();
                    image.imageurl = url;
                    images.add(image);
                }
                photo_view.setImageList(images);
            }
            xing2.setVisibility(View.GONE);
            xing3.setVisibility(View.GONE);
            xing4.setVisibility(View.GONE);
        } else {

            photo_view.setForDisplay(false);
            UserBean user = MyUtil.getUserBeanInDb();
            name_et.setText(user.fullName);
            // The timestamp is taken when the form opens, not at submit, and is sent as
            // "checkTimeStr" in this format.
            time_et.setText(DateUtil.getStringByDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Event(R.id.shop_name_layout)
    private void selectShop(View view) {
        // Request code 100 is the one onActivityResult matches to read the chosen shop.
        startActivityForResult(new Intent(mContext, ShopSelectActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and album results are handed to the photo view, which adds the new image to the
        // list that submit reads.
        if (requestCode == LEPhotoView.REQUEST_CAMERA || requestCode == LEPhotoView.REQUEST_ALBUM) {

            photo_view.onAcvitityResult(requestCode, resultCode, data);
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            // "en" is the extra ShopSelectActivity sets when it is opened without a type, as this
            // call does.
            EnterpriseInfo selectedShop = (EnterpriseInfo) data.getSerializableExtra("en");
            if (selectedShop != null) {

                shop = selectedShop;
                shop_et.setText(selectedShop.storeName);
            }
        }

    }

    @Event(R.id.address_tv)
    private void getLocation(View view) {
        // Ignored in display mode so the saved address cannot be replaced.
        if (isForDisplay) {
            return;
        }
        LELocationUtil util = new LELocationUtil(mContext);

        // 设置回调
        util.setmCallback((location, address) -> {

            // A location with no city counts as a failed fix, even though an address string may be
            // passed.
            if (location.getCity() != null) {

                address_et.setText(address);
            } else {
                showError("定位失败，请重试");
            }
        });

        // 开启定位
        util.startLocation();
    }

    @Event(R.id.submit_layout)
    private void submit(View view) {

        // Checks run in order: shop, address, item, at least one photo, then result. The first
        // failure shows its message and returns. For the shop and the item, the field's hint text
        // serves as the message.
        if (shop == null) {
            showError(shop_et.getHint().toString());
            return;
        }
        String checkUser = name_et.getText().toString().trim();
        String time = time_et.getText().toString().trim();

        String address = address_et.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {

            showError("请获取检查地点");
            return;
        }

        String item = item_et.getText().toString().trim();
        if (StringUtils.isEmpty(item)) {

            showError(item_et.getHint().toString());
            return;
        }

        if (photo_view.getImageList().size() < 1) {

            showError("请上传现场检查照片");
            return;
        }

        if (!rb0.isChecked() && !rb1.isChecked()) {

            showError("请选择检查结果");
            return;
        }

        HashMap<String, Object> dataMap = new HashMap<>();

        dataMap.put("cateringEnterpriseId", shop.cateringEnterpriseId);
        dataMap.put("checkUser", checkUser);
        dataMap.put("checkTimeStr", time);
        dataMap.put("checkAddress", address);
        dataMap.put("checkItem", item);
        // rb0 maps to 1 and anything else to 0; the earlier check guarantees that one button is
        // checked.
        int check = 0;
        if (rb0.isChecked()) {
            check = 1;
        }
        dataMap.put("checkResult", check);
        // Only the imageurl of each photo is sent, as a list of strings under "imgList".
        List<ImageModel> imageList = photo_view.getImageList();
        List<String> urls = new ArrayList<>();
        for (ImageModel image : imageList) {
            urls.add(image.imageurl);
        }
        dataMap.put("imgList", urls);

        mHttpUtil.post("myCheck/save", dataMap, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess("添加成功");
                    // The list screen refreshes in onResume, so the new record shows there after
                    // returning.
                    back();
                } else {
                    showError(res.msg);
                }
            }
        });
    }

}
