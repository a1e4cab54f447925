/*
 * Shows one group banquet guidance record fetched by part id and, when its status allows, lets the
 * user answer a checklist, attach photos, take a located address and submit. onCreate starts the
 * detail request, and its callback keeps both a raw map and a typed model before displayInfo
 * chooses between an editable form and a read-only view of the saved answers. The checklist always
 * comes from a bundled guide.json, so each point's key links the local list to server fields.
 * submit sends the answers and form fields only once the event day has begun.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.PermissionsActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter.QunYanGuidePointAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanGuideDetailModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanGuidePointModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.DateUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.GetJsonDataUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.PermissionsChecker;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;
import cn.valsavel.zhihuishiyaojian.utils.util.map.LELocationCallBack;
import cn.valsavel.zhihuishiyaojian.utils.util.map.LELocationUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.MyListView;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qun_yan_guide)
public class QunYanGuideActivity extends BaseActivity {

    @ViewInject(R.id.name_et)
    private EditText nameEt;
    @ViewInject(R.id.time_et)
    private EditText timeEt;
    @ViewInject(R.id.address_et)
    private EditText addressEt;
    @ViewInject(R.id.other_info_et)
    private EditText otherInfoEt;
    @ViewInject(R.id.photo_view)
    private LEPhotoView photo_view;
    @ViewInject(R.id.submit_button)
    private Button submitButton;
    @ViewInject(R.id.list_lv)
    private MyListView listLv;

    QunYanGuidePointAdapter guideAdapter;
    /**
     * Read from the "id" extra, 0 when absent, and sent as partId by both the detail request and
     * the submission.
     */
    private int partId;
    private QunYanGuideDetailModel model;
    /**
     * Filled by displayInfo whenever a model exists, so it is set by the time submit gets past its
     * model check.
     */
    List<QunYanGuidePointModel> guideList;
    /**
     * Holds the same response data as model, kept untyped because checklist answers are looked up
     * by keys that come only from guide.json.
     */
    private Map<String, Object> mapModel;

    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Storage and camera permissions used by the photo view; onCreate opens PermissionsActivity
     * with request code 10010 when any is missing.
     */
    static final String[] PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        setActivityTitle("群宴指导");

        partId = getIntent().getIntExtra("id", 0);

        guideAdapter = new QunYanGuidePointAdapter(mContext);
        listLv.setAdapter(guideAdapter);

        photo_view.setActivity(this);

        // The request is asynchronous: model stays null and the fields stay empty until its
        // callback runs displayInfo.
        getQunYanDetail();

        mPermissionsChecker = new PermissionsChecker(mContext);
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startActivityForResult(this, 10010, PERMISSIONS);
        }
    }

    private void displayInfo() {
        if (model == null) {
            return;
        }
        nameEt.setText(model.custName);
        String currentTime = DateUtil.getCurrentTime("yyyy-MM-dd HH:mm");
        timeEt.setText(currentTime);

        // This status value is the only one that keeps the form editable; any other status shows
        // the saved record read-only and hides the submit button.
        if ("25_000001".equals(model.guideStatus)) {
            guideList = generateGuidePointList();
            if (!canGuide()) {
                // Only a warning here; submit repeats the same check and blocks.
                MyUtil.showSyjAlert(mContext, "未到群宴指导时间");
            }
        } else {
            guideList = generateGuidePointList();
            // The saved answer is read from the raw detail map by the point's key.
            for (QunYanGuidePointModel point : guideList) {
                // A key missing from the map leaves isYes null.
                point.isYes = (Integer) mapModel.get(point.key);
            }
            guideAdapter.isDisabled = true;
            submitButton.setVisibility(View.GONE);
            addressEt.setEnabled(false);
            addressEt.setText(model.chkAddress);
            // Replaces the current time set above with the saved check time, passed through
            // getNoneNilString in case it is missing.
            timeEt.setText(MyUtil.getNoneNilString(model.chkTimeStr));
            otherInfoEt.setEnabled(false);
            otherInfoEt.setText(model.description);

            List<ImageModel> list = new ArrayList<>();
            // Each saved image name becomes an ImageModel URL, shown in display-only mode.
            for (String imageName : model.imageNames) {
                ImageModel m = new ImageModel();
                m.imageurl = imageName;
                list.add(m);
            }
            photo_view.setForDisplay(true);
            photo_view.setImageList(list);
        }
        guideAdapter.mList = guideList;
        guideAdapter.notifyDataSetChanged();
    }

    private boolean canGuide() {
        Date now = new Date();
        Date date = null;
        try {
            // Parsed at day precision, so date marks the start of the event day; a ParseException
            // leaves it null.
            date = DateUtil.getDateByString(model.eatTimeStr, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return false;
        }
        // A positive difference means now is past that start, so guidance opens at the beginning
        // of the event day and stays open afterwards, while a future day or a failed parse gives
        // false.
        long diff = now.getTime() - date.getTime();
        if (diff > 0) {
            return true;
        }
        return false;
    }

    private void getQunYanDetail() {
        Map<String, Object> param = new HashMap<>();
        param.put("partId", partId);
        mHttpUtil.get("partmgrPartCheck/detail", param, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    // Only a successful response reaches here; a failed one leaves the screen
                    // empty and submit returns early.
                    mapModel = (Map<String, Object>) res.data;
                    // Round-tripping through a JSON string turns the untyped data into the typed
                    // model.
                    model = JSON.parseObject(JSON.toJSONString(res.data), QunYanGuideDetailModel.class);
                    displayInfo();
                }
            }
        });
    }

    private List<QunYanGuidePointModel> generateGuidePointList() {
        // Re-read on every call, so each display gets fresh point objects; the answers live on
        // these objects and are read back in submit.
        String json = new GetJsonDataUtil().getJson(this, "guide.json");

        return JSON.parseArray(json, QunYanGuidePointModel.class);
    }

    @Event(R.id.address_bt)
    private void getLocation(View view) {
        LELocationUtil util = new LELocationUtil(mContext);
        util.setmCallback(new LELocationCallBack() {
            @Override
            public void didGetLocation(BDLocation location, String address) {
                // A location without a city counts as a failure and leaves the address empty for
                // submit's blank check.
                if (location.getCity() != null) {
                    addressEt.setText(address);
                } else {
                    showError("定位失败，请重试");
                }
            }
        });
        util.startLocation();
    }

    @Event(R.id.submit_button)
    private void submit(View view) {
        // Nothing to guide until the detail has arrived.
        if (model == null) {
            return;
        }
        // The checks run in this order and stop at the first failure, each with its own message.
        if (!canGuide()) {
            MyUtil.showSyjAlert(mContext, "未到群宴指导时间");
            return;
        }

        if (photo_view.getImageList().size() < 1) {
            showError("请上传现场照片");
            return;
        }

        String address = addressEt.getText().toString().trim();
        if (StringUtils.isBlank(address)) {
            showError("请获取当前地址");
            return;
        }
        Map<String, Object> param = new HashMap<>();

        // Each point's answer goes under its key; the fixed fields are put afterwards, so they
        // overwrite any point whose key repeats one of their names.
        for (QunYanGuidePointModel point : guideList) {
            param.put(point.key, point.isYes);
        }
        param.put("partId", partId);
        param.put("custName", model.custName);
        // Sends whatever the time field holds, by default the current time written when the record
        // loaded.
        param.put("chkTimeStr", timeEt.getText().toString().trim());
        param.put("chkAddress", address);
        param.put("description", otherInfoEt.getText().toString().trim());

        List<Integer> imageIds = new ArrayList<>();
        for (ImageModel image : photo_view.getImageList()) {
            // Only each photo's imgId is sent, not its URL.
            imageIds.add(image.imgId);
        }
        param.put("imageIds", imageIds);

        mHttpUtil.post("partmgrPartCheck/fieldGuidance", param, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess("指导成功");
                    // On success the screen closes through back; on failure the server's message
                    // is shown and the form stays for another try.
                    back(null);
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera and album results go to the photo view; the permission request's result is
        // not handled here.
        if(requestCode == LEPhotoView.REQUEST_CAMERA || requestCode == LEPhotoView.REQUEST_ALBUM) {
            photo_view.onAcvitityResult(requestCode, resultCode, data);
        }
    }


}
