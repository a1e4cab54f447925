/*
 * Configures the cameras of one catering enterprise, which is identified by the integer "id"
 * extra. A "type" extra of 1 makes the screen read-only: the add icon and submit button are hidden
 * and the tap handlers return early. On create, the screen requests the device-type dictionary and
 * the enterprise detail without waiting for either, and both callbacks run generateIndex so the
 * saved type is found in the list whichever response comes last. Picking a type may fetch a
 * generated device number, adding a camera may fetch a generated camera code, and submit posts the
 * type, the device number and every camera.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.AddCameraListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.CameraModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.DictEntity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_camera_config)
public class StoreAddCameraActivity extends BaseActivity {

    @ViewInject(R.id.device_no_layout)
    private ViewGroup deviceNoLayout;
    @ViewInject(R.id.device_no_tv)
    private TextView deviceNoTv;

    @ViewInject(R.id.list_lv)
    private ListView listLv;

    private AddCameraListAdapter listAdapter;

    @ViewInject(R.id.device_type_tv)
    private TextView deviceTypeTv;

    /**
     * Filled from the dictionary response. While it is null, the type picker refuses to open.
     */
    private List<DictEntity> deviceTypeList;

    /**
     * This list is handed to the adapter as its mList, so both refer to the same list. Rows added
     * here appear after notifyDataSetChanged, and submit reads each row's name and code back from
     * these objects.
     */
    private List<CameraModel> dataList;
    /**
     * Null until a type is loaded from the detail or picked by the user; addCamera and submit stop
     * with an error while it is null.
     */
    private String selDeviceTypeCode;
    /**
     * Position of the current type in deviceTypeList, used to preselect the pop-up. It stays at
     * its last value if the code is not found.
     */
    private int selectIndex = 0;

    //编号
    private int cEnId;
    /**
     * Set only when the detail reports finishStatus4 "1", and decides whether submit calls update
     * or save.
     */
    private boolean isForUpdate;

    @ViewInject(R.id.submit_button)
    private Button submit_button;

    @ViewInject(R.id.add_camera_icon)
    private ImageView add_camera_icon;

    @ViewInject(R.id.add_camera_tip_tv)
    private TextView add_camera_tip_tv;

    private int type;//0=编辑  1=查看

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("配置摄像头");

        // Missing extras default to 0, which means enterprise id 0 and the editable mode.
        cEnId = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);

        listAdapter = new AddCameraListAdapter(mContext);
        listAdapter.type = this.type;
        listLv.setAdapter(listAdapter);

        // In read-only mode the add icon and submit button are hidden, and the add and type-picker
        // handlers below return early.
        if (type == 1) {
            add_camera_icon.setVisibility(View.GONE);
            add_camera_tip_tv.setText("摄像头");
            submit_button.setVisibility(View.GONE);
            setActivityTitle("摄像头信息");
        }

        // The two requests are not ordered, so the code that uses their results has to work
        // whichever one completes first.
        getDeviceTypeList();
        getDetail();
    }

    private void getDeviceTypeList() {
        Map<String, Object> map = new HashMap<>();
        map.put("tYPECODE", "device_type");
        mHttpUtil.get("dictionaryBase/list", map, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean bean) {
                Log.i("gj_app", "bean.data = " + bean.data);
                if (bean.success) {
                    // bean.data is turned back into JSON text and parsed again to convert the
                    // generic value into a list of DictEntity.
                    deviceTypeList = JSON.parseArray(JSON.toJSONString(bean.data), DictEntity.class);
                    generateIndex();
                }
            }
        });
    }

    private void getDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("cateringEnterpriseId", cEnId);
        mHttpUtil.get("myCateringEnterprise/detail", map, new MyHttpListener(this) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    Eatery eatery = JSON.parseObject(JSON.toJSONString(bean.data), Eatery.class);
                    // Any other value leaves the form empty for a new configuration, and submit
                    // then uses the save endpoint.
                    if ("1".equals(eatery.finishStatus4)) {//确认是编辑
                        isForUpdate = true;
                        selDeviceTypeCode = eatery.deviceType;
                        deviceTypeTv.setText(eatery.deviceTypeStr);

                        // For these five type codes the device-number row is hidden; for any other
                        // type a saved non-empty deviceCode is shown.
                        if ("36_000001".equals(eatery.deviceType) || "36_000004".equals(eatery.deviceType) ||
                                "36_000005".equals(eatery.deviceType) || "36_000007".equals(eatery.deviceType) ||
                                "36_000008".equals(eatery.deviceType)) {
                            deviceNoLayout.setVisibility(View.GONE);
                        } else {
                            if (!StringUtils.isEmpty(eatery.deviceCode)) {
                                deviceNoTv.setText("" + eatery.deviceCode);
                            }
                        }

                        dataList = eatery.cameraList;

                        // These three codes are the same ones for which addCamera creates rows
                        // with an editable code, so saved rows of these types are made editable
                        // too.
                        if ("36_000004".equals(eatery.deviceType) || "36_000005".equals(eatery.deviceType) ||
                                "36_000008".equals(eatery.deviceType)) {
                            for (CameraModel cameraModel : dataList) {
                                cameraModel.canCodeEdit = true;
                            }
                        }

                        listAdapter.mList = dataList;
                        listAdapter.notifyDataSetChanged();

                        // Run again here because the dictionary may already have arrived before
                        // the detail.
                        generateIndex();
                    }
                }
            }
        });
    }

    /**
     * Linear search for the selected code; it does nothing until both the code and the dictionary
     * are present. For example, with dictionary codes [A, B, C] and C selected, selectIndex
     * becomes 2.
     */
    private void generateIndex() {
        if (StringUtils.isEmpty(selDeviceTypeCode) || deviceTypeList == null) {
            return;
        }
        for (int i = 0; i < deviceTypeList.size(); i++) {
            DictEntity entity = deviceTypeList.get(i);
            if (selDeviceTypeCode.equals(entity.dictcode)) {
                selectIndex = i;
                break;
            }
        }
    }

    /**
     * 选择设备类型
     *
     * @param view
     */
    @Event(R.id.device_type_layout)
    private void selectDeviceType(View view) {
        if (type == 1) {
            return;
        }
        // The dictionary request may still be in flight, so the user is asked to wait rather than
        // shown an empty picker.
        if (deviceTypeList == null || deviceTypeList.size() < 1) {
            showInfo("请稍候");
            return;
        }
        MyUtil.showDictPopList(mContext, "请选择设备类型", deviceTypeList, selectIndex, new PopListListener() {
            @Override
            public void didSelect(int idx) {
                selectIndex = idx;
                DictEntity entity = deviceTypeList.get(idx);
                selDeviceTypeCode = entity.dictcode;
                deviceTypeTv.setText(entity.dictname);
                // The same five codes that getDetail treats as having no device number.
                if ("36_000001".equals(selDeviceTypeCode) || "36_000004".equals(selDeviceTypeCode) ||
                        "36_000005".equals(selDeviceTypeCode) || "36_000007".equals(selDeviceTypeCode) ||
                        "36_000008".equals(selDeviceTypeCode)) {
                    deviceNoLayout.setVisibility(View.GONE);
                    // The number of a type chosen before is not sent with this one.
                    deviceNoTv.setText("");
                } else {
                    deviceNoLayout.setVisibility(View.VISIBLE);
                    String url;
                    // Code "36_000003" takes its number from generatorNo/other, and every other
                    // remaining type takes it from generatorNo/nvr. The returned value is shown as
                    // text and later submitted as deviceCode.
                    if ("36_000003".equals(selDeviceTypeCode)) {//别的设备
                        url = "generatorNo/other";
                    } else {
                        url = "generatorNo/nvr";
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("cateringEnterpriseId", cEnId);
                    mHttpUtil.get(url, map, new MyHttpListener(mContext, true) {
                        @Override
                        public void onRes(ResultBean bean) {
                            if (bean.success) {
                                deviceNoTv.setText("" + bean.data);
                            } else {
                                showError(bean.msg);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 增加摄像头
     *
     * @param view
     */
    @Event(R.id.add_camera_button)
    private void addCamera(View view) {
        if (type == 1) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the rows are checked.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // The adapter stores a typed name or code only when its field loses focus.
        listLv.clearFocus();

        if (selDeviceTypeCode == null) {
            showError("请先选择设备类型");
            return;
        }
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // A new row is allowed only when every existing row has both a name and a code; an empty
        // list passes this check.
        boolean allFilled = true;
        for (CameraModel cameraModel : dataList) {
            if (StringUtils.isEmpty(cameraModel.cameraName) || StringUtils.isEmpty(cameraModel.cameraCode)) {
                allFilled = false;
                break;
            }
        }

        if (!allFilled) {
            showInfo("请先完成信息填写");
            return;
        }

        if ("36_000004".equals(selDeviceTypeCode) || "36_000005".equals(selDeviceTypeCode) || "36_000008".equals(selDeviceTypeCode)) {//这几种设备类型不需要生成编号
            // No request is made: the new row starts with an empty name and an empty code that the
            // user can edit.
            CameraModel model = new CameraModel();
            model.cameraCode = "";
            model.cameraName = "";
            model.canCodeEdit = true;
            dataList.add(model);

            listAdapter.mList = dataList;
            listAdapter.notifyDataSetChanged();
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("cateringEnterpriseId", cEnId);
        // For other types the server generates the camera code. The new row gets that code but no
        // name, so a name must be typed before the next add or before submit.
        mHttpUtil.get("generatorNo/ipc", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    CameraModel model = new CameraModel();
                    model.cameraCode = "" + bean.data;
                    dataList.add(model);

                    listAdapter.mList = dataList;
                    listAdapter.notifyDataSetChanged();
                } else {
                    showError(bean.msg);
                }
            }
        });
    }

    /**
     * 添加到系统中
     *
     * @param view
     */
    @Event(R.id.submit_button)
    private void submit(View view) {
        // Same reason as in addCamera: focus is cleared so the last typed value is stored before
        // the rows are read.
        listLv.clearFocus();
        if (selDeviceTypeCode == null || dataList == null || dataList.size() < 1) {
            showError("信息未填写完成");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("cateringEnterpriseId", cEnId);
        map.put("deviceType", selDeviceTypeCode);
        // Taken from the text view, so whatever number is shown there, including an empty one, is
        // what gets sent.
        map.put("deviceCode", "" + deviceNoTv.getText());

        List cameraList = new ArrayList();
        for (CameraModel model : dataList) {
            // One incomplete row stops the whole submit, and nothing is sent.
            if (StringUtils.isEmpty(model.cameraName) || StringUtils.isEmpty(model.cameraCode)) {
                showError("信息未填写完成！");
                return;
            }
            Map cameraMap = new HashMap();
            cameraMap.put("cameraCode", model.cameraCode);
            cameraMap.put("cameraName", model.cameraName);
            cameraList.add(cameraMap);
        }
        map.put("cameraList", cameraList);
        String url;
        if (isForUpdate) {
            url = "myCateringEnterpriseDevice/update";
        } else {
            url = "myCateringEnterpriseDevice/save";
        }
        // On success the screen closes through back(null); on failure the server's msg is shown
        // and the form stays as it was.
        mHttpUtil.post(url, map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    showSuccess("保存成功");
                    back(null);
                } else {
                    showError(bean.msg);
                }
            }
        });
    }
}
