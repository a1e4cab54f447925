/*
 * Shows one catering store's registration details and lets a reviewer pass it or open a reject
 * screen. The store id arrives in the "id" extra. On every resume, initData fetches the detail and
 * parses it into the shared eatery field, and displayInfo then fills the text fields, seven image
 * galleries, the review buttons and the extra entries. Until the first reply arrives, eatery is
 * null, so the camera, pass and reject handlers return early. Three collapsible sections start
 * hidden and flip on header taps, each tracked by a boolean flag. The "showOnly" extra hides the
 * pass and reject buttons for read-only viewing.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.AddCameraListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.evaluation.EvaluationListActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.view.MyListView;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_approval_eatery_layout)
public class MyStoreDetailActivity extends BaseActivity {
    @ViewInject(R.id.enterprise_name)
    private TextView enterpriseNameText;

    @ViewInject(R.id.person_name)
    private TextView personName;

    @ViewInject(R.id.phone)
    private TextView phone;

    @ViewInject(R.id.id_card)
    private TextView idCard;

    @ViewInject(R.id.eatery_name)
    private TextView eateryName;

    @ViewInject(R.id.leading_name)
    private TextView leadingName;

    @ViewInject(R.id.eatery_phone)
    private TextView eateryPhone;

    @ViewInject(R.id.work_time1)
    private TextView workTime;

    @ViewInject(R.id.area_et)
    private TextView quxian;

    @ViewInject(R.id.street_et)
    private TextView jiedao;

    @ViewInject(R.id.enterprise_code)
    private TextView enterprise_code;

    @ViewInject(R.id.eatery_detail)
    private TextView eateryDetail;

    @ViewInject(R.id.eatery_address)
    private TextView eateryAddress;

    @ViewInject(R.id.license_photo_view)
    private LEPhotoView license_photo_view;
    @ViewInject(R.id.food_license_photo_view)
    private LEPhotoView food_license_photo_view;
    @ViewInject(R.id.store_picture_photo_view)
    private LEPhotoView store_picture_photo_view;
    @ViewInject(R.id.security_level_photo_view)
    private LEPhotoView security_level_photo_view;
    @ViewInject(R.id.employee_health_license_photo_view)
    private LEPhotoView employee_health_license_photo_view;
    @ViewInject(R.id.dust_photo_view)
    private LEPhotoView dust_photo_view;
    @ViewInject(R.id.sterilization_record_photo_view)
    private LEPhotoView sterilization_record_photo_view;

    @ViewInject(R.id.msg_text)
    private TextView msg;

    @ViewInject(R.id.msg_text_reason)
    private TextView reason;
    @ViewInject(R.id.btn_layout)
    private LinearLayout btnLayout;

    @ViewInject(R.id.pass_btn)
    private Button passBtn;

    @ViewInject(R.id.reject_btn)
    private Button rejectBtn;

    @ViewInject(R.id.cardinfo_layout)
    private LinearLayout cardInfoLayout;

    @ViewInject(R.id.shopinfo_layout)
    private LinearLayout shopInfoLayout;

    @ViewInject(R.id.safeinfo_layout)
    private LinearLayout safeInfoLayout;

    @ViewInject(R.id.card_image)
    private TextView cardImage;

    @ViewInject(R.id.shop_image)
    private TextView shopImage;

    @ViewInject(R.id.safe_image)
    private TextView safeImage;

    @ViewInject(R.id.over_text_4)
    private TextView cameraArrowTv;

    @ViewInject(R.id.camera_list_view)
    private MyListView camera_list_view;
    @ViewInject(R.id.msg_publish_layout)
    private RelativeLayout msg_publish_layout;

    @ViewInject(R.id.evaluation_layout)
    private RelativeLayout evaluation_layout;

    @ViewInject(R.id.my_eatery_qr_code_btn)
    private RelativeLayout qrInfoBtn;

    /**
     * Created in init; it is filled from eatery.cameraList in displayInfo, and only when
     * finishStatus4 is "1".
     */
    private AddCameraListAdapter cameraListAdapter;
    /**
     * Null until the first successful detail reply, then replaced by a fresh parse on every
     * reload. The click listeners set in init read it at tap time, not when they are set.
     */
    private Eatery eatery;
    /**
     * Read from the "type" extra, which defaults to 0 when absent, and handed on to the camera
     * adapter.
     */
    private int type;
    /**
     * Sentinel for a missing "id" extra. When the extra still equals this value, initData sends no
     * request and the fields stay empty.
     */
    private final int defaultId = -5194;

    /**
     * Set from the "showOnly" extra in init. When true, init hides the pass and reject buttons,
     * and displayInfo replaces the fixed title with the store name.
     */
    boolean showOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("入驻审批");
        // Both are assigned before init, which builds the camera adapter and intents with
        // mContext; initData later sends its request through mHttpUtil.
        mContext = this;
        mHttpUtil = HttpUtil.getInstance(this);
        type = getIntent().getIntExtra("type", 0);
        init();
    }

    private void init() {
        // The three sections start collapsed, which matches the false starting value of their
        // flags, so the first header tap expands each one.
        cardInfoLayout.setVisibility(View.GONE);
        shopInfoLayout.setVisibility(View.GONE);
        safeInfoLayout.setVisibility(View.GONE);
        showOnly = getIntent().getBooleanExtra("showOnly", false);
        if (showOnly) {
            rejectBtn.setVisibility(View.GONE);
            passBtn.setVisibility(View.GONE);
        }
        cameraListAdapter = new AddCameraListAdapter(mContext);
        cameraListAdapter.type = type;
        camera_list_view.setAdapter(cameraListAdapter);


        /*我的门店二维码编辑*/
        qrInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StoreQRCodeDetailActivity.class);
                // The whole Eatery goes in extra "e", so Eatery must be Serializable or Parcelable
                // for putExtra to accept it.
                intent.putExtra("e", eatery);
                startActivity(intent);
            }
        });


        msg_publish_layout.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, StoreMsgPublishActivity.class);
            intent.putExtra("content", eatery.content);
            intent.putExtra("id", eatery.cateringEnterpriseId);
            startActivity(intent);
        });
        evaluation_layout.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, EvaluationListActivity.class);
            intent.putExtra("id", eatery.cateringEnterpriseId);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume, rather than once in onCreate, keeps the screen current after
        // returning from the QR, publish, evaluation or reject screens. Each reload sends a new
        // request and re-binds every view.
        initData();
    }

    private void initData() {
        int id = getIntent().getIntExtra("id", defaultId);
        if (id != defaultId) {
            Map<String, Object> map = new HashMap<>();
            map.put("cateringEnterpriseId", id);
            mHttpUtil.get("myCateringEnterprise/detail", map, new MyHttpListener(this) {
                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        // resultBean.data is serialized back to JSON text and parsed as Eatery,
                        // which turns the generic response structure into the typed model. A
                        // failed reply leaves the previous eatery and views unchanged.
                        eatery = JSON.parseObject(JSON.toJSONString(resultBean.data), Eatery.class);
                        displayInfo();
                    }
                }
            });
        }
    }

    private void displayInfo() {
        enterpriseNameText.setText(eatery.cateringEnterpriseName);
        personName.setText(eatery.legalPersonName);
        phone.setText(eatery.legalPersonPhone);
        idCard.setText(eatery.legalPersonIdcard);
        eateryName.setText(eatery.storeName);
        leadingName.setText(eatery.contacts);
        eateryPhone.setText(eatery.telphone);
        // The two business times are joined with a hyphen: bizTime1 "08:00" and bizTime2 "20:00"
        // give "08:00-20:00". A null value shows as the text "null".
        workTime.setText(eatery.bizTime1 + "-" + eatery.bizTime2);
        quxian.setText(eatery.countyCodeStr);
        jiedao.setText(eatery.streetCodeStr);
        enterprise_code.setText(eatery.uniformCreditCode);
        eateryDetail.setText(eatery.summary);
        eateryAddress.setText(eatery.address);

        // All seven galleries follow the same steps. Each URL string becomes a remote (non-local)
        // ImageModel, the view is switched to display-only, and then the view is given the list.
        List<ImageModel> licenceImages = new ArrayList<>();
        for (String s : eatery.licenceImgList) {
            ImageModel model = new ImageModel();
            model.isLocalImage = false;
            model.imageurl = s;
            licenceImages.add(model);
        }
        license_photo_view.setForDisplay(true);
        license_photo_view.setImageList(licenceImages);

        // Several gallery fields and views have different names: permitImgList feeds the food
        // licence view, rubbishImgList feeds dust_photo_view, and disinfectImgList feeds
        // sterilization_record_photo_view.
        List<ImageModel> permitImages = new ArrayList<>();
        for (String s : eatery.permitImgList) {
            ImageModel model = new ImageModel();
            model.isLocalImage = false;
            model.imageurl = s;
            permitImages.add(model);
        }
        food_license_photo_view.setForDisplay(true);
        food_license_photo_view.setImageList(permitImages);

        List<ImageModel> storeImages = new ArrayList<>();
        for (String s : eatery.storeImgList) {
            ImageModel model = new ImageModel();
            model.isLocalImage = false;
            model.imageurl = s;
            storeImages.add(model);
        }
        store_picture_photo_view.setForDisplay(true);
        store_picture_photo_view.setImageList(storeImages);

        List<ImageModel> securityImages = new ArrayList<>();
        for (String s : eatery.securityImgList) {
            ImageModel model = new ImageModel();
            model.isLocalImage = false;
            model.imageurl = s;
            securityImages.add(model);
        }
        security_level_photo_view.setForDisplay(true);
        security_level_photo_view.setImageList(securityImages);

        List<ImageModel> healthImages = new ArrayList<>();
        for (String s : eatery.healthImgList) {
            ImageModel model = new ImageModel();
            model.isLocalImage = false;
            model.imageurl = s;
            healthImages.add(model);
        }
        employee_health_license_photo_view.setForDisplay(true);
        employee_health_license_photo_view.setImageList(healthImages);

        List<ImageModel> rubbishImages = new ArrayList<>();
        for (String s : eatery.rubbishImgList) {
            ImageModel model = new ImageModel();
            model.isLocalImage = false;
            model.imageurl = s;
            rubbishImages.add(model);
        }
        dust_photo_view.setForDisplay(true);
        dust_photo_view.setImageList(rubbishImages);

        List<ImageModel> disinfectImages = new ArrayList<>();
        for (String s : eatery.disinfectImgList) {
            ImageModel model = new ImageModel();
            model.isLocalImage = false;
            model.imageurl = s;
            disinfectImages.add(model);
        }
        sterilization_record_photo_view.setForDisplay(true);
        sterilization_record_photo_view.setImageList(disinfectImages);

        // The pass/reject row is hidden when chkStatus is either listed code. For any other status
        // it keeps whatever visibility it had, since nothing here makes it visible.
        List<String> decidedStatuses = new ArrayList<>();
        decidedStatuses.add("34_000004");
        decidedStatuses.add("34_000003");
        if (decidedStatuses.contains(eatery.chkStatus)) {
            btnLayout.setVisibility(View.GONE);
        }

        // In read-only mode, the store name replaces the fixed title set in onCreate.
        if (showOnly) {
            setActivityTitle(eatery.cateringEnterpriseName);
        }

        // For status "34_000004", the message label and the review opinion from chkOpinion are
        // shown. Nothing here hides them again for other statuses.
        if (eatery.chkStatus.equals("34_000004")) {
            msg.setVisibility(View.VISIBLE);
            reason.setVisibility(View.VISIBLE);
            reason.setText(eatery.chkOpinion);
        }

        // Only status "34_000003" shows the QR, message publish and evaluation entries; every
        // other status, including null, hides them.
        if ("34_000003".equals(eatery.chkStatus)) {
            qrInfoBtn.setVisibility(View.VISIBLE);
            msg_publish_layout.setVisibility(View.VISIBLE);
            evaluation_layout.setVisibility(View.VISIBLE);
        } else {
            qrInfoBtn.setVisibility(View.GONE);
            msg_publish_layout.setVisibility(View.GONE);
            evaluation_layout.setVisibility(View.GONE);
        }

        // Only the exact string "1" fills the camera list; toAddCamera checks the same field to
        // decide whether the section may open.
        if ("1".equals(eatery.finishStatus4)) {
            cameraListAdapter.mList = eatery.cameraList;
            cameraListAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Bound by xUtils to the enterpriseCardInfo header. It flips the section's visibility and its
     * flag together, and shows ">" when collapsed and "∨" when expanded. The shop and safety
     * handlers below do the same for their own sections.
     */
    @Event(R.id.enterpriseCardInfo)
    private void setCardInfoBtn(View v) {
        if (showCardInfo) {
            cardInfoLayout.setVisibility(View.GONE);
            showCardInfo = false;
            cardImage.setText(">");
        } else {
            cardInfoLayout.setVisibility(View.VISIBLE);
            showCardInfo = true;
            cardImage.setText("∨");
        }
    }

    @Event(R.id.shopInfo)
    private void setShopInfoBtn(View v) {
        if (showShopInfo) {
            shopInfoLayout.setVisibility(View.GONE);
            showShopInfo = false;
            shopImage.setText(">");
        } else {
            shopInfoLayout.setVisibility(View.VISIBLE);
            showShopInfo = true;
            shopImage.setText("∨");
        }
    }

    @Event(R.id.safeInfo)
    private void setSafeInfoBtn(View v) {
        if (showSafeInfo) {
            safeInfoLayout.setVisibility(View.GONE);
            showSafeInfo = false;
            safeImage.setText(">");
        } else {
            safeInfoLayout.setVisibility(View.VISIBLE);
            showSafeInfo = true;
            safeImage.setText("∨");
        }
    }

    /**
     * One flag per collapsible section. The first three start false to match the sections that
     * init hides.
     */
    private boolean showCardInfo = false;
    private boolean showShopInfo = false;
    private boolean showSafeInfo = false;
    private boolean showCameraInfo = false;

    @Event(R.id.cameraInfo)
    private void toAddCamera(View view) {
        // Taps before the detail has loaded do nothing.
        if (eatery == null) return;
        // The section toggles only when finishStatus4 parses to 1. If it is null or any other
        // number, a message says no camera is configured.
        if (eatery.finishStatus4 != null && Integer.parseInt(eatery.finishStatus4) == 1) {
            if (showCameraInfo) {
                camera_list_view.setVisibility(View.GONE);
                cameraArrowTv.setText(">");
            } else {
                camera_list_view.setVisibility(View.VISIBLE);
                cameraArrowTv.setText("∨");
            }
            showCameraInfo = !showCameraInfo;
        } else {
            showInfo("未配置摄像头信息！");
        }

    }

    /**
     * Approves at once, with no confirmation step. It posts the store id with chkStatus
     * "34_000003", the same code that makes displayInfo show the QR, publish and evaluation
     * entries. On success the server message is shown and the screen closes; on failure the
     * message is shown and the screen stays open.
     */
    @Event(R.id.pass_btn)
    private void passBtn(View view) {
        if (eatery == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("cateringEnterpriseId", eatery.cateringEnterpriseId);
        map.put("chkStatus", "34_000003");
        mHttpUtil.post("/myCateringEnterpriseCheck/save", map, new MyHttpListener(this) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    showSuccess(resultBean.msg);
                    finish();
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * Rejection goes through StoreApprovalRejectActivity with the store id. This screen stays open
     * beneath it, and onResume reloads the detail when the user comes back.
     */
    @Event(R.id.reject_btn)
    private void rejectBtn(View view) {
        if (eatery == null) return;
        Intent intent = new Intent(this, StoreApprovalRejectActivity.class);
        intent.putExtra("id", eatery.cateringEnterpriseId);
        startActivity(intent);
    }


}
