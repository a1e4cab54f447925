/*
 * Shows a user's profile and runs the flow-cook (流动厨师) application and approval screens, with the
 * mode taken from the integer extra "type": 0 is the plain profile, 10 to 13 are applicant states,
 * and 20 or more is the approver's view. onCreate wires the list and image-grid adapters, then
 * fetches data. Applicant modes load customer/detail first and, unless type is 0, then
 * myFlowCookInfo/detail; approval loads only the latter. displayBaseInfo rebuilds the rows from a
 * bundled JSON asset and hides every status view, and displayInfo then shows the views for the
 * current type. userMap, auditModel, imageList and isForModifyHeadImg are shared by the network
 * callbacks, the picker and the submit and approve handlers, so those handlers rely on the earlier
 * fetches having filled them.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.PermissionsActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MyInfoListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.FlowCookAuditModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyBaseInfoModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.UserBaseInfoModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter.ImageGridViewAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.GetJsonDataUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.PermissionsChecker;
import cn.valsavel.zhihuishiyaojian.utils.util.listener.UploadImageListener;
import cn.valsavel.zhihuishiyaojian.utils.view.MyGridView;
import cn.valsavel.zhihuishiyaojian.utils.view.MyListView;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.GlideEngine;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyfun.preview.Preview;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_base_info)
public class MyBaseInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Checked once in onCreate; if any of the three is missing, PermissionsActivity is opened with
     * request code 10010.
     */
    static final String[] PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    /**
     * Screen mode from the intent, default 0: 0 profile, 10 not yet applied, 11 pending, 12
     * approved, 13 rejected, 20 and up approval. getInfos may turn 10 into 11 to 13, or set it
     * back to 10. The title, the row source, the visible views and photo editing all branch on
     * this value.
     */
    private int type;
    @ViewInject(R.id.approval_fail_layout)
    private LinearLayout approvalFailLayout;//认证失败布局
    @ViewInject(R.id.approval_fail_reason_tv)
    private TextView approvalFailReasonTv;//认证失败原因
    @ViewInject(R.id.submit_button)
    private Button submitButton;// 提交按钮
    @ViewInject(R.id.flow_cook_auth_layout)
    private RelativeLayout flowCookAuthLayout;
    @ViewInject(R.id.auth_status_iv)
    private ImageView authStatusIv;//认证状态
    @ViewInject(R.id.review_opinion_layout1)
    private RelativeLayout reviewOpinionLayout1;//审核意见
    @ViewInject(R.id.review_opinion_layout2)
    private LinearLayout reviewOpinionLayout2;
    @ViewInject(R.id.review_opinion_et)
    private EditText reviewOpinionEt;
    @ViewInject(R.id.image_tip_tv)
    private TextView imageTipTv;
    /**
     * userModel and userMap hold the same customer/detail payload, typed and raw. The raw map lets
     * rows be filled by their JSON key, and submit reads the edited values back from it.
     */
    private UserBaseInfoModel userModel;
    /**
     * auditModel and auditMap are the same pair for myFlowCookInfo/detail; approve needs
     * auditModel.cookId, so the approval buttons depend on that fetch having succeeded.
     */
    private FlowCookAuditModel auditModel;
    private Map<String, Object> userMap;
    private Map<String, Object> auditMap;
    @ViewInject(R.id.icon_iv)
    private ImageView iconIv;
    @ViewInject(R.id.list_lv)
    private MyListView listLv;
    @ViewInject(R.id.image_gv)
    private MyGridView imageGv;
    /**
     * Sent to myFlowCookInfo/detail to choose whose application is loaded; getBaseInfo does not
     * use it.
     */
    private String userId;
    MyInfoListAdapter infoAdapter;
    ImageGridViewAdapter imageAdapter;
    /**
     * Rebuilt by every displayBaseInfo call; submit maps the focused row's tag to an index in this
     * list.
     */
    List<MyBaseInfoModel> infoList;
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        userId = intent.getStringExtra("userId");
        infoAdapter = new MyInfoListAdapter(mContext);
        listLv.setAdapter(infoAdapter);
        imageAdapter = new ImageGridViewAdapter(mContext);
        imageGv.setAdapter(imageAdapter);
        imageGv.setOnItemClickListener(this);
        // imageList already holds the empty field value here, because field initializers run
        // before onCreate; getInfos later swaps in a new list and reassigns it.
        imageAdapter.mList = imageList;
        imageAdapter.notifyDataSetChanged();
        // Applicant and profile modes need the customer record first. getBaseInfo chains to
        // getInfos only when type is not 0, so a profile screen never reaches displayInfo and
        // keeps its status views hidden.
        if (type < 20) {
            getBaseInfo();
        } else {
            getInfos();
        }
        displayTitle();
        mPermissionsChecker = new PermissionsChecker(mContext);
        // 缺少权限时, 进入权限配置页面
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startActivityForResult(this, 10010, PERMISSIONS);
        }
    }

    private void displayTitle() {
        // Example: type 13 gives the application title, 25 gives the approval title, and 0 or any
        // negative value gives the profile title.
        if (type > 0 && type < 20) {
            setActivityTitle("流动厨师申请");
        } else if (type >= 20) {
            setActivityTitle("流动厨师审批");
        } else {
            setActivityTitle("个人信息");
        }
    }

    /**
     * Reads the asset my_info.json on each call, so every refresh starts from new row models that
     * carry no earlier subtitles.
     */
    private List<MyBaseInfoModel> generateInfoList() {
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        String json = getJsonDataUtil.getJson(this, "my_info.json");
        return JSON.parseArray(json, MyBaseInfoModel.class);
    }

    /**
     * Loads the flow-cook application for userId, turns its status and licence images into type
     * and imageList, then redraws the screen.
     */
    private void getInfos() {
        Map<String, Object> pMap = new HashMap<String, Object>();
        // Without a stored user the request is skipped, so neither display method runs and the
        // screen stays as onCreate left it.
        if (MyUtil.getUserBeanInDb() == null) {
            return;
        }
        pMap.put("userId", userId);
        mHttpUtil.get("myFlowCookInfo/detail", pMap, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    auditMap = (Map<String, Object>) res.data;
                    auditModel = JSON.parseObject(JSON.toJSONString(res.data), FlowCookAuditModel.class);
                    // Only type 10 is remapped; a type of 11 to 13 that came from the intent is
                    // kept whatever status comes back. Example: status 26_000003 with type 10
                    // becomes 13, which shows the rejection reason and the resubmit button.
                    if (type == 10) {//未申请过流动厨师
                        if ("26_000001".equals(auditModel.status)) {//待审核
                            type = 11;
                        } else if ("26_000002".equals(auditModel.status)) {//已通过
                            type = 12;
                        } else if ("26_000003".equals(auditModel.status)) {//已拒绝
                            type = 13;
                        }
                    }
                    // A new list replaces the old one and holds at most two licence images in slot
                    // order. An image is added only when its name is non-empty, and imageurl keeps
                    // that name, which onItemClick later turns into a URL.
                    imageList = new ArrayList<>();
                    if (!StringUtils.isEmpty(auditModel.licenceImg01Name)) {
                        ImageModel image = new ImageModel();
                        image.imageurl = auditModel.licenceImg01Name;
                        image.imgId = auditModel.licenceImg01;
                        imageList.add(image);
                    }
                    if (!StringUtils.isEmpty(auditModel.licenceImg02Name)) {
                        ImageModel image = new ImageModel();
                        image.imgId = auditModel.licenceImg02;
                        image.imageurl = auditModel.licenceImg02Name;
                        imageList.add(image);
                    }
                    imageAdapter.mList = imageList;
                    imageAdapter.notifyDataSetChanged();
                } else {
                    // In approval mode there is nothing to review, so the screen shows why and closes.
                    // Otherwise a failed lookup means no application exists yet, so the screen falls
                    // back to a new, editable application.
                    if (type >= 20) {
                        showError(res.msg);
                        finish();
                        return;
                    }
                    type = 10;
                }
                // Both steps run on success and on the fallback to type 10, once type has its
                // final value, since each of them branches on it.
                displayBaseInfo();
                displayInfo();
            }
        });
    }

    /**
     * Loads the signed-in customer's record with no parameters; on failure nothing is drawn and
     * getInfos is not called.
     */
    private void getBaseInfo() {
        HashMap<String, Object> pMap = new HashMap<>();
        mHttpUtil.get("customer/detail", pMap, new MyHttpListener(mContext, false) {

            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    userMap = (Map<String, Object>) res.data;
                    userModel = JSON.parseObject(JSON.toJSONString(res.data), UserBaseInfoModel.class);
                    displayBaseInfo();
                    if (type != 0) {
                        getInfos();
                    }
                }
            }
        });
    }

    private void displayBaseInfo() {
        // All six status views are hidden first, because displayInfo only turns views on; the
        // screen then shows exactly the set for the current type.
        flowCookAuthLayout.setVisibility(View.GONE);
        approvalFailLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        authStatusIv.setVisibility(View.GONE);
        reviewOpinionLayout1.setVisibility(View.GONE);
        reviewOpinionLayout2.setVisibility(View.GONE);
        String headPortraitName = "";
        infoList = generateInfoList();
        // Applicant modes fill rows from the customer record and approval fills them from the
        // application. Rows of type 0 take their subtitle from the raw map under the row's key;
        // every other row gets the county and street codes and their names.
        if (type < 20) {
            for (MyBaseInfoModel mbim : infoList) {
                if (mbim.type == 0) {//文本
                    mbim.subtitle = MyUtil.getNoneNilString(userMap.get(mbim.key));
                } else {//列表
                    mbim.area = MyUtil.getNoneNilString(userModel.countyCodeStr);
                    mbim.street = MyUtil.getNoneNilString(userModel.streetCodeStr);
                    mbim.countyCode = userModel.countyCode;
                    mbim.streetCode = userModel.streetCode;
                }
            }
            headPortraitName = userModel.headPortraitName;
        } else {
            for (MyBaseInfoModel mbim : infoList) {
                if (mbim.type == 0) {//文本
                    mbim.subtitle = MyUtil.getNoneNilString(auditMap.get(mbim.key));
                } else {//列表
                    mbim.area = MyUtil.getNoneNilString(auditModel.countyCodeStr);
                    mbim.street = MyUtil.getNoneNilString(auditModel.streetCodeStr);
                    mbim.countyCode = auditModel.countyCode;
                    mbim.streetCode = auditModel.streetCode;
                }
            }
            headPortraitName = auditModel.headPortraitName;
        }
        // The head portrait is center-cropped, with the placeholder shown while the image loads.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.touxiang1);

        Glide.with(mContext).load(MyUtil.getImageUrlString(headPortraitName)).apply(options).into(iconIv);
        infoAdapter.mList = infoList;
        infoAdapter.notifyDataSetChanged();
        infoAdapter.userMap = userMap;
    }

    /**
     * Turns on the views for each state: 10 shows the form with submit, 11 a waiting notice, 12
     * the passed badge with an update button, 13 the failed badge with the reason and a resubmit
     * button, and 20 the review-opinion inputs. Any other type, including 0, leaves everything
     * hidden.
     */
    private void displayInfo() {
        switch (type) {
            case 10:
                flowCookAuthLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 11:
                flowCookAuthLayout.setVisibility(View.VISIBLE);
                imageAdapter.isForDisplay = true;
                infoAdapter.isDisabled = true;
                infoAdapter.notifyDataSetChanged();
                submitButton.setVisibility(View.GONE);
                approvalFailLayout.setVisibility(View.VISIBLE);
                approvalFailReasonTv.setText("认证状态：认证中，请耐心等待");
                break;
            case 12:
                flowCookAuthLayout.setVisibility(View.VISIBLE);
                infoAdapter.notifyDataSetChanged();
                authStatusIv.setVisibility(View.VISIBLE);
                authStatusIv.setImageResource(R.mipmap.rztg);
                submitButton.setVisibility(View.GONE);
                imageTipTv.setText("流动厨师个人证照");
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText("更新认证信息");
                break;
            case 13:
                flowCookAuthLayout.setVisibility(View.VISIBLE);
                authStatusIv.setVisibility(View.VISIBLE);
                authStatusIv.setImageResource(R.mipmap.rzsb);
                approvalFailLayout.setVisibility(View.VISIBLE);
                // auditModel.chkOpinion comes from the detail response; rejectApply is the call
                // that sends that text.
                approvalFailReasonTv.setText("认证失败，失败原因：" + auditModel.chkOpinion);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText("重新提交认证");
                break;
            case 20://审批待审批
                flowCookAuthLayout.setVisibility(View.VISIBLE);
                imageAdapter.isForDisplay = true;
                reviewOpinionLayout1.setVisibility(View.VISIBLE);
                reviewOpinionLayout2.setVisibility(View.VISIBLE);
                infoAdapter.isDisabled = true;
                infoAdapter.notifyDataSetChanged();
                imageTipTv.setText("流动厨师个人证照");
                break;
        }
    }

    /**
     * Posts only the changed fields. On success they are merged into userMap, so later reads such
     * as the headPortrait check in submitFlowcookAuth see the saved values. On failure userMap is
     * left as it was and the server's message is shown.
     */
    private void updateInfo(Map<String, Object> pMap) {
        mHttpUtil.post("customer/updateFromApp", pMap, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    userMap.putAll(pMap);
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    /**
     * Checks the fields in userMap in order and stops at the first missing or malformed one with a
     * message. If all pass, it sends them with the licence image ids to myFlowCookInfo/commitAuth,
     * and success closes the screen.
     */
    @Event(R.id.submit_button)
    private void submitFlowcookAuth(View v) {

        // A row hands its text on when it loses the focus, and userMap holds it once the server
        // has saved it; the row still being typed is read here as it shows, before the checks.
        View typed = listLv.findFocus();
        // The focused row's tag is its index in infoList, which gives the key its text is stored
        // under.
        if (typed instanceof EditText) userMap.put(infoList.get((int) typed.getTag()).key, ((EditText) typed).getText().toString().trim());
        listLv.clearFocus();
        Log.i("1", "1");
        System.out.println("map = " + userMap);
        // headPortrait is present only if customer/detail returned it or if updateInfo merged it
        // after a head-photo upload.
        Integer headPortrait = (Integer) userMap.get("headPortrait");
        if (headPortrait == null) {
            showError("请上传头像");
            return;
        }
        Log.i("1", "2");
        String nickName = (String) userMap.get("nickName");
        if (StringUtils.isEmpty(nickName)) {
            showError("请输入昵称");
            return;
        }
        Log.i("1", "3");
        String phone = (String) userMap.get("phone");
        if (StringUtils.isEmpty(phone)) {
            showError("请输入联系方式");
            return;
        }
        Log.i("1", "4");
        String custName = (String) userMap.get("custName");
        if (StringUtils.isEmpty(custName)) {
            showError("请输入真实姓名");
            return;
        }
        Log.i("1", "5");
        String idNumber = (String) userMap.get("idNumber");
        if (StringUtils.isEmpty(idNumber)) {
            showError("请输入身份证号码");
            return;
        }
        // The check above tests only for emptiness; this one adds the ID-card format check from
        // MyUtil.
        if (!MyUtil.isValidIdCard(idNumber)) {
            showError("身份证号码格式有误");
            return;
        }
        Log.i("1", "6");
        String countyCode = (String) userMap.get("countyCode");
        if (StringUtils.isEmpty(countyCode)) {
            showError("请选择地区");
            return;
        }
        Log.i("1", "7");
        String streetCode = (String) userMap.get("streetCode");
        if (StringUtils.isEmpty(streetCode)) {
            showError("请选择街道/乡镇");
            return;
        }
        Log.i("1", "8");
        // qq is optional and is sent as read, even when null.
        String qq = (String) userMap.get("qq");
        Log.i("1", "9");
        String email = (String) userMap.get("email");
        // email is optional too, but a non-empty value must pass the format check.
        if (!StringUtils.isEmpty(email) && !MyUtil.isValidEmail(email)) {
            showError("邮箱地址格式有误");
            return;
        }
        Log.i("1", "10");
        // At least one licence image is required; a second is optional.
        if (imageList.size() < 1) {
            showError("请上传证件");
            return;
        }
        Map<String, Object> pMap = new HashMap<>();
        pMap.put("headPortrait", headPortrait);
        pMap.put("nickName", nickName);
        pMap.put("phone", phone);
        pMap.put("custName", custName);
        pMap.put("idNumber", idNumber);
        pMap.put("countyCode", countyCode);
        pMap.put("streetCode", streetCode);
        pMap.put("qq", qq);
        pMap.put("email", email);
        // Example: with one image, licenceImg01 is its id and licenceImg02 is sent as an empty
        // string.
        pMap.put("licenceImg01", imageList.get(0).imgId);
        if (imageList.size() > 1) {
            pMap.put("licenceImg02", imageList.get(1).imgId);
        } else {
            pMap.put("licenceImg02", "");
        }
        Log.i("1", "11");
        mHttpUtil.post("myFlowCookInfo/commitAuth", pMap, new MyHttpListener(mContext, true) {

            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess("提交成功");
                    back(null);
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    /**
     * Licence images in grid order. getInfos replaces the list, uploads append to it, and submit
     * sends the ids of the first two.
     */
    private List<ImageModel> imageList = new ArrayList<>();

    @Event(R.id.approval_pass_btn)
    private void agreeApply(View v) {
        Log.i("APPROVAL", "agree");
        Map<String, Object> pMap = new HashMap<>();
        // 26_000002 is the same code that getInfos reads as approved.
        pMap.put("chkStatus", "26_000002");
        pMap.put("chkOpinion", "");
        approve(pMap);
    }

    @Event(R.id.approval_reject_btn)
    private void rejectApply(View v) {
        Log.i("APPROVAL", "reject");
        String opinion = reviewOpinionEt.getText().toString().trim();
        // A rejection needs a reason, because it is stored as the chkOpinion the applicant sees in
        // state 13.
        if (StringUtils.isEmpty(opinion)) {
            showError("请填写拒绝理由");
            return;
        }
        Map<String, Object> pMap = new HashMap<>();
        pMap.put("chkStatus", "26_000003");
        pMap.put("chkOpinion", opinion);
        approve(pMap);
    }

    /**
     * Copies the decision into a new map so the caller's map is left unchanged, adds the cookId
     * from the loaded application and posts to myFlowCookCheck/save; success closes the screen
     * through back.
     */
    private void approve(Map<String, Object> pMap) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(pMap);
        // auditModel is set only by a successful getInfos, which in approval mode is the only path
        // that keeps the screen open.
        map.put("cookId", auditModel.cookId);
        System.out.println("pMap = " + map);
        mHttpUtil.post("myFlowCookCheck/save", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess("审核成功！");
                    back(null);
                } else {
                    showError(res.msg);
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == imageGv) {
            if (position == imageList.size()) {
                goPhoto(false);
            } else {
                // Preview gets full URLs built from each stored image name.
                ArrayList<Object> urls = new ArrayList<>();
                for (ImageModel m : imageList) {
                    urls.add(MyUtil.getImageUrlString(m.imageurl));
                }
                Preview.previewImage(mContext, position, urls, false);
            }
        }
    }

    @Event(R.id.icon_iv)
    private void changePhoto(View v) {
        goPhoto(true);
    }

    /**
     * Set by goPhoto and read later in the picker and upload callbacks, which run asynchronously,
     * to decide whether the picked image is the head portrait or a licence image.
     */
    private boolean isForModifyHeadImg;

    private void goPhoto(boolean isForModifyHeadImg) {
        boolean canEdit = false;
        // Only types 0, 10, 12 and 13 may edit; any other type returns without a dialog, so
        // pending and approval screens cannot change images.
        switch (type) {
            case 0://个人中心可以修改
            case 10://编辑申请
            case 12://重新申请
            case 13://重新申请
                canEdit = true;
                break;

        }
        if (!canEdit) {
            return;
        }
        this.isForModifyHeadImg = isForModifyHeadImg;
        PromptButton takeButton = new PromptButton("拍照", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                // On Android 6.0 and later, missing storage or camera permissions are requested
                // with code 1; takePhoto then runs in the same click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                    List<String> permissions = new ArrayList<String>();
                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (!permissions.isEmpty()) {
                        ActivityCompat.requestPermissions(MyBaseInfoActivity.this,
                                permissions.toArray(new String[0]), 1);
                    }
                }
                takePhoto();
            }
        });
        PromptButton albumButton = new PromptButton("从相册选取", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                choosePhoto();
            }
        });
        PromptButton cancelButton = new PromptButton("取消", null);
        // The buttons are passed as cancel, album and camera, under an empty title.
        dialog.showAlertSheet("", true, cancelButton, albumButton, takeButton);
    }

    private void takePhoto() {
        // Opens the camera for a single image with compression on, and head portraits are cropped
        // to a 1:1 square. The compressed file's path is uploaded, and a cancel does nothing.
        PictureSelectionModel selectionModel = PictureSelector.create((Activity) mContext).openCamera(PictureMimeType.ofImage()).loadImageEngine(GlideEngine.createGlideEngine()).selectionMode(PictureConfig.SINGLE).minimumCompressSize(100);
        if (isForModifyHeadImg) {
            selectionModel.withAspectRatio(1, 1)//1:1
                    .isEnableCrop(true);
        }
        selectionModel.compress(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first result is used; an empty list uploads nothing.
                        if (result.size() > 0) {
                            LocalMedia media = result.get(0);
                            String path = media.getCompressPath();
                            uploadImage(path);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void choosePhoto() {
        // Works like takePhoto but picks from the gallery, with the same crop, compression and
        // upload rules.
        PictureSelectionModel selectionModel = PictureSelector.create((Activity) mContext).openGallery(PictureMimeType.ofImage()).loadImageEngine(GlideEngine.createGlideEngine()).selectionMode(PictureConfig.SINGLE).minimumCompressSize(100);
        if (isForModifyHeadImg) {
            selectionModel.withAspectRatio(1, 1)//1:1
                    .isEnableCrop(true);
        }
        selectionModel.compress(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result.size() > 0) {
                            LocalMedia media = result.get(0);
                            String path = media.getCompressPath();
                            uploadImage(path);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void uploadImage(String path) {
        // Uploads the file through MyUtil.newUploadFile, with a progress HUD that the success and
        // error callbacks both hide again.
        MyUtil.newUploadFile(mContext, path, new UploadImageListener() {
            @Override
            public void onStart() {
                showHud();
            }

            @Override
            public void onSuccess(ResultBean r) {
                hideHud();
                // The response data becomes an ImageModel, and its imgId is the value the server
                // later takes as headPortrait or as a licence id.
                ImageModel image = JSON.parseObject(JSON.toJSONString(r.data), ImageModel.class);
                if (isForModifyHeadImg) {
                    // The head photo shows the local file at once. updateInfo then saves the new
                    // imgId and, on success, puts it into userMap for the submit check.
                    Glide.with(mContext).load(path).into(iconIv);
                    Map<String, Object> pMap = new HashMap<>();
                    pMap.put("headPortrait", image.imgId);
                    updateInfo(pMap);
                } else {
                    // Licence images are appended after any fetched ones, so the position
                    // onItemClick treats as adding grows by one.
                    imageList.add(image);
                    imageAdapter.mList = imageList;
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed upload only hides the HUD; no message is shown and no list changes.
                hideHud();
            }
        });
    }
}
