/*
 * Drives a single form screen for registering, editing or viewing a group-meal record, then
 * posting it to the server. onCreate picks the mode from the intent. In edit or view mode it
 * fetches the record in getPartDetail, and generateData copies it into the fields before
 * getAreaList loads the pick lists. In new mode generateData runs at once and only starts the list
 * loads. Pickers store a server code in a field while the EditText shows the readable name, and
 * submit validates these codes and texts in a fixed order before posting to save or update.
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
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter.QunYanFoodAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.AreaEntity;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.DictEntity;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanFoodModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanSourceModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.DateUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.PermissionsChecker;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;
import cn.valsavel.zhihuishiyaojian.utils.view.MyListView;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qun_yan_bei_an)
public class QunYanBeiAnActivity extends BaseActivity {

    @ViewInject(R.id.name_et)
    private EditText nameEt;
    @ViewInject(R.id.phont_et)
    private EditText phoneEt;
    @ViewInject(R.id.area_et)
    private EditText areaEt;
    @ViewInject(R.id.street_et)
    private EditText streetEt;
    @ViewInject(R.id.address_et)
    private EditText addressEt;
    @ViewInject(R.id.cbz_type_et)
    private EditText cbzTypeEt;
    @ViewInject(R.id.cbz_name_et)
    private EditText cbzNameEt;
    @ViewInject(R.id.cbz_phont_et)
    private EditText cbzPhoneEt;
    @ViewInject(R.id.submit_button)
    private Button submitButton;

    @ViewInject(R.id.type_et)
    private EditText jiucanTypeEt;
    @ViewInject(R.id.number_et)
    private EditText numberEt;
    @ViewInject(R.id.time_et)
    private EditText timeEt;
    @ViewInject(R.id.shuiyuan_et)
    private EditText shuiyuanEt;
    @ViewInject(R.id.xiaodu_et)
    private EditText canjuxiaoduEt;
    @ViewInject(R.id.youhaiwupin_et)
    private EditText isYouhaiEt;
    @ViewInject(R.id.list_lv)
    private MyListView foodLv;
    @ViewInject(R.id.other_info_et)
    private EditText otherInfoEt;
    @ViewInject(R.id.photo_view)
    private LEPhotoView photo_view;


    /**
     * Pick-list sources are filled asynchronously by getAreaList and getStreetList and stay null
     * until their response succeeds; every picker checks for null or empty before showing.
     */
    List<AreaEntity> areaList;
    List<AreaEntity> streetList;
    List<DictEntity> jiucanTypeList;
    List<DictEntity> cbzTypeList;
    List<DictEntity> shuiyuanList;
    List<DictEntity> canjuxiaoduList;
    List<QunYanFoodModel> foodList;
    private TimePickerView timePickerView;
    QunYanFoodAdapter foodAdapter;

    /**
     * Codes chosen in the pickers, or copied from the loaded record; submit sends these, not the
     * EditText texts, and treats null or blank as not chosen.
     */
    private String selAreaCode;
    private String selStreetCode;
    private String jiucanTypeCode;
    private String cbzTypeCode;
    private String shuiyuanCode;
    private String canjuxiaoduCode;
    /**
     * -1 means not chosen yet; otherwise it holds the picked position, 0 or 1, which also matches
     * the record value that generateData shows as "是" only when it is 1.
     */
    private int isYouhaiCode=-1;


    /**
     * partId comes from the "id" extra; aType is 0 for a new record, any positive value loads an
     * existing one, and 2 also makes the form read-only.
     */
    private int partId;
    private int aType;
    private QunYanModel qModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("群宴备案");
        // Gives the photo view this activity; camera and album results come back through
        // onActivityResult, which forwards them to the view.
        photo_view.setActivity(this);

        // The "atype" extra, when present, overrides the default from the id. For example, id=5
        // with no atype gives aType 1 (editable), id=5 with atype=2 gives read-only, and no id
        // with no atype gives 0 (new form).
        partId = getIntent().getIntExtra("id",0);
        if (partId > 0){
            aType = 1;
        }
        aType = getIntent().getIntExtra("atype",aType);

        // The adapter is created before either load path runs, because both paths later assign its
        // mList and refresh it.
        foodAdapter = new QunYanFoodAdapter(mContext);
        foodLv.setAdapter(foodAdapter);
        // With an existing record, generateData must wait for the detail response so that qModel
        // is set before it is read.
        if (aType > 0){
            getPartDetail();
        }else{
            generateData();
        }

        // If any permission in PERMISSIONS is missing, a separate permission screen is started
        // with request code 10010.
        mPermissionsChecker = new PermissionsChecker(mContext);
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)){
            PermissionsActivity.startActivityForResult(QunYanBeiAnActivity.this,10010,PERMISSIONS);
        }
    }


    /**
     * Fills the form from qModel when aType is positive, which is only reached from the detail
     * callback where qModel has just been parsed. In every mode it then starts the pick-list
     * requests.
     */
    private void generateData() {
        if (aType > 0){

            submitButton.setText("修改");

            nameEt.setText(qModel.organizerName);
            phoneEt.setText(qModel.organizerPhone);
            areaEt.setText(qModel.countyCodeStr);
            selAreaCode = qModel.countyCode;
            streetEt.setText(qModel.streetCodeStr);
            selStreetCode = qModel.streetCode;
            addressEt.setText(qModel.address);
            jiucanTypeEt.setText(qModel.eatTypeStr);
            jiucanTypeCode = qModel.eatType;
            // eatNum is concatenated with an empty string so setText receives text rather than a
            // number.
            numberEt.setText(""+qModel.eatNum);
            timeEt.setText(qModel.eatTimeStr);
            cbzTypeEt.setText(qModel.undertakeTypeStr);
            cbzTypeCode = qModel.undertakeType;
            cbzNameEt.setText(qModel.undertakeName);
            cbzPhoneEt.setText(qModel.undertakePhone);
            shuiyuanEt.setText(qModel.sourceWaterStr);
            shuiyuanCode = qModel.sourceWater;
            canjuxiaoduEt.setText(qModel.disinfectMethodStr);
            canjuxiaoduCode = qModel.disinfectMethod;
            isYouhaiEt.setText(qModel.isToxicHarmful==1?"是":"否");
            isYouhaiCode = qModel.isToxicHarmful;

            // The activity and the adapter now hold the same list object, so the source choices
            // the adapter shows are the ones submit later checks and sends.
            foodList = qModel.foodResourceList;
            foodAdapter.mList = foodList;
            foodAdapter.notifyDataSetChanged();
            otherInfoEt.setText(qModel.description);

            photo_view.setImageList(qModel.menuList);
            // Loads streets for the saved county, so the street can be changed without picking the
            // county again.
            getStreetList();
            // View-only mode hides the submit button, disables every field, flags the adapter as
            // disabled and switches the photo view to display-only, so nothing on the screen can
            // be edited.
            if (aType == 2){
                submitButton.setVisibility(View.GONE);
                nameEt.setEnabled(false);
                phoneEt.setEnabled(false);
                areaEt.setEnabled(false);
                streetEt.setEnabled(false);
                addressEt.setEnabled(false);
                jiucanTypeEt.setEnabled(false);
                numberEt.setEnabled(false);
                timeEt.setEnabled(false);
                cbzTypeEt.setEnabled(false);
                cbzNameEt.setEnabled(false);
                cbzPhoneEt.setEnabled(false);
                shuiyuanEt.setEnabled(false);
                canjuxiaoduEt.setEnabled(false);
                isYouhaiEt.setEnabled(false);
                otherInfoEt.setEnabled(false);
                foodAdapter.isDisabled = true;
                foodAdapter.notifyDataSetChanged();
                photo_view.setForDisplay(true);
            }
        }
        // Runs in all modes, including read-only, so the pick lists are requested even when they
        // cannot be opened.
        getAreaList();
    }

    /**
     * Requests one record by partId. On success it converts the response data into a QunYanModel
     * and calls generateData. On failure nothing else happens, so neither the fields nor the pick
     * lists are filled.
     */
    private void getPartDetail(){
        Map<String,Object> params = new HashMap<>();
        params.put("partId",partId);
        mHttpUtil.get("partmgrPartInfo/detail", params, new MyHttpListener(mContext,true) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success){
                    // The data is serialised back to a JSON string and parsed again, which maps
                    // the generic response object onto the model class.
                    qModel = JSON.parseObject(JSON.toJSONString(result.data), QunYanModel.class);
                    generateData();
                }
            }
        });
    }



    /**
     * Starts independent requests for the county list, four dictionary lists and, for new records
     * only, the food list. The responses may arrive in any order, and each one only sets its own
     * field when successful.
     */
    private void getAreaList() {
        Map<String,Object> params = new HashMap<>();
        // Counties are requested under a fixed parent code; streets are requested separately with
        // the chosen county's code as parent.
        params.put("parentCode","510500000000");
        mHttpUtil.get("area/list", params, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success){
                    areaList = JSON.parseArray(JSON.toJSONString(result.data),AreaEntity.class);
                }
            }
        });

        Map<String,Object> jiucanTypeParams = new HashMap<>();
        // The tYPECODE value selects which dictionary the same endpoint returns; the other three
        // requests below differ only in this value and the field they fill.
        jiucanTypeParams.put("tYPECODE","eat_type");
        mHttpUtil.get("dictionaryBase/list", jiucanTypeParams, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success){
                    jiucanTypeList = JSON.parseArray(JSON.toJSONString(result.data),DictEntity.class);
                }
            }
        });


        Map<String,Object> cbzTypeParams = new HashMap<>();
        cbzTypeParams.put("tYPECODE","undertake_type");
        mHttpUtil.get("dictionaryBase/list", cbzTypeParams, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success){
                    cbzTypeList = JSON.parseArray(JSON.toJSONString(result.data),DictEntity.class);
                }
            }
        });


        Map<String,Object> shuiyuanParams = new HashMap<>();
        shuiyuanParams.put("tYPECODE","source_water");
        mHttpUtil.get("dictionaryBase/list", shuiyuanParams, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success){
                    shuiyuanList = JSON.parseArray(JSON.toJSONString(result.data),DictEntity.class);
                }
            }
        });

        Map<String,Object> canjuxiaoduParams = new HashMap<>();
        canjuxiaoduParams.put("tYPECODE","disinfect_method");
        mHttpUtil.get("dictionaryBase/list", canjuxiaoduParams, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success){
                    canjuxiaoduList = JSON.parseArray(JSON.toJSONString(result.data),DictEntity.class);
                }
            }
        });

        // Only new records fetch the food list here; existing records already took foodList from
        // the detail response in generateData.
        if (aType <= 0 ){
            HashMap<String,Object> foodParams = new HashMap<>();
            mHttpUtil.get("/partmgrPartInfo/foodSourceList", foodParams, new MyHttpListener(mContext,false) {
                @Override
                public void onRes(ResultBean result) {
                    if (result.success){
                        foodList = JSON.parseArray(JSON.toJSONString(result.data), QunYanFoodModel.class);

                        foodAdapter.mList = foodList;
                        foodAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Replaces streetList with the children of selAreaCode. Until the response arrives,
     * selectStreet refuses to open, because the list is still null.
     */
    private void getStreetList(){
        Map<String,Object> params = new HashMap<>();
        params.put("parentCode",selAreaCode);
        mHttpUtil.get("area/list", params, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success){
                    streetList = JSON.parseArray(JSON.toJSONString(result.data), AreaEntity.class);
                }
            }
        });
    }


    @Event(R.id.area_et)
    private void selectArea(View view){
        showAreaPop(areaList, "选择区县", new PopListListener() {
            @Override
            public void didSelect(int position) {
                // The position indexes the same areaList the names were built from in showAreaPop,
                // so the code and the name stay paired.
                selAreaCode = areaList.get(position).areaCode;
                areaEt.setText(areaList.get(position).areaName);

                // The old street no longer belongs to the new county, so its code, text and list
                // are cleared and a street must be picked again once the new response arrives.
                streetList = null;
                getStreetList();
                selStreetCode = null;
                streetEt.setText("");
            }
        });
    }

    @Event(R.id.street_et)
    private void selectStreet(View view){
        // Checks the county first and then whether its street list has arrived, so each case gets
        // its own message.
        if (selAreaCode == null){
            showError("请先选择区/县");
            return;
        }
        if (streetList == null || streetList.size() < 1){
            showError("暂未获取到街道/乡镇信息，请稍候。。。");
            return;
        }
        showAreaPop(streetList, "选择街道/乡镇", new PopListListener() {
            @Override
            public void didSelect(int position) {
                selStreetCode = streetList.get(position).areaCode;
                streetEt.setText(streetList.get(position).areaName);
            }
        });
    }

    /**
     * Turns the entities into a name list in the same order, so the position the listener receives
     * can index back into the original list. A null or empty list only shows an error toast.
     */
    private void showAreaPop(List<AreaEntity> list,String title,PopListListener listener){
        if (list == null || list.size() < 1){
            Toasty.error(mContext,"地区列表获取失败，请稍后重试").show();
            return;
        }
        
        List<String> names = new ArrayList<>();
        for (AreaEntity area: list){
            names.add(area.areaName);
        }
        showPopView(names,title,listener);
    }

    /**
     * Same as showAreaPop but for dictionary entries, using dictname for display; callers read
     * dictcode from the entry at the chosen position.
     */
    private void showDictPop(List<DictEntity> list, String title, PopListListener listener){
        if (list == null || list.size() < 1){
            Toasty.error(mContext,"列表数据获取失败，请稍后重试").show();
            return;
        }

        List<String> names = new ArrayList<>();
        for (DictEntity dict: list){
            names.add(dict.dictname);
        }
        showPopView(names,title,listener);
    }

    private void showPopView(List<String> listData,String title,PopListListener listener){
        MyUtil.showPopList(mContext, title, listData, listener);
    }

    /**
     * The four dictionary pickers each set one code field and its EditText from the entry at the
     * chosen position in their own list.
     */
    @Event(R.id.type_et)
    private void selectJiucanType(View view){
        showDictPop(jiucanTypeList, "请选择就餐类型", new PopListListener() {
            @Override
            public void didSelect(int position) {
                DictEntity dictModel = jiucanTypeList.get(position);
                jiucanTypeCode = dictModel.dictcode;
                jiucanTypeEt.setText(dictModel.dictname);
            }
        });
    }


    @Event(R.id.cbz_type_et)
    private void selectChengbanzheType(View view){
        showDictPop(cbzTypeList, "选择承办者类型", new PopListListener() {
            @Override
            public void didSelect(int position) {
                DictEntity dictModel = cbzTypeList.get(position);
                cbzTypeCode = dictModel.dictcode;
                cbzTypeEt.setText(dictModel.dictname);
            }
        });
    }

    @Event(R.id.shuiyuan_et)
    private void selectShuiyuan(View view){
        showDictPop(shuiyuanList, "请选择水源", new PopListListener() {
            @Override
            public void didSelect(int position) {
                DictEntity dictModel = shuiyuanList.get(position);
                shuiyuanCode = dictModel.dictcode;
                shuiyuanEt.setText(dictModel.dictname);
            }
        });
    }


    @Event(R.id.xiaodu_et)
    private void selectXiaoduMethod(View view){
        showDictPop(canjuxiaoduList, "选择餐具消毒类型", new PopListListener() {
            @Override
            public void didSelect(int position) {
                DictEntity dictModel = canjuxiaoduList.get(position);
                canjuxiaoduCode = dictModel.dictcode;
                canjuxiaoduEt.setText(dictModel.dictname);
            }
        });
    }


    @Event(R.id.youhaiwupin_et)
    private void selectYouhai(View view){
        // The options are ordered so that the chosen position is the stored value: "否" gives 0 and
        // "是" gives 1.
        List<String> titles = new ArrayList<>();
        titles.add("否");
        titles.add("是");
        showPopView(titles, "是否储存有毒有害物品", new PopListListener() {
            @Override
            public void didSelect(int position) {
                isYouhaiCode = position;
                isYouhaiEt.setText(titles.get(position));
            }
        });
    }

    @Event(R.id.time_et)
    private void showTimeSelect(View view){
        // The picker is built only on the first tap and reused afterwards, so it keeps its last
        // position between openings.
        if (timePickerView == null){
            timePickerView = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    System.out.println("time = "+date.getTime());
                    // The same pattern as the picker's columns, which cover year through minute
                    // with seconds turned off; submit sends this text unchanged as eatTimeStr.
                    String time = DateUtil.getStringByDate(date,"yyyy-MM-dd HH:mm");
                    timeEt.setText(time);
                }
            })
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .isDialog(true)
                    .build();
        }

        timePickerView.show();
    }


    @Event(R.id.submit_button)
    private void submit(View view){
        String name = nameEt.getText().toString().trim();
        if (StringUtils.isBlank(name)){
            showInfo("请输入姓名");
            return;
        }
        String phone = phoneEt.getText().toString().trim();
        if (StringUtils.isBlank(phone)){
            showInfo("请输入举办者电话");
            return;
        }
        if (!MyUtil.isValidMobilePhoneNumber(phone)){
            showInfo("举办者电话格式有误，请重新输入");
            return;
        }

        // County and street are checked through their stored codes, so text typed without picking
        // would not count.
        if (StringUtils.isBlank(selAreaCode)){
            showInfo("请选择县/区");
            return;
        }

        if (StringUtils.isBlank(selStreetCode)){
            showInfo("请选择街道/乡镇");
            return;
        }

        String address = addressEt.getText().toString().trim();
        if (StringUtils.isBlank(address)){
            showInfo("请输入详细地址");
            return;
        }

        if (StringUtils.isBlank(jiucanTypeCode)){
            showInfo("请选择就餐类型");
            return;
        }

        String sNumber = numberEt.getText().toString().trim();
        if (StringUtils.isBlank(sNumber)){
            showInfo("请输入就餐人数");
            return;
        }
        if(!MyUtil.isNumeric(sNumber)){
            showInfo("就餐人数格式有误，请重新输入");
            return;
        }

        // isNumeric has already passed before parsing. The count must be between 1 and 100000: for
        // example "0" is rejected and "250" passes, but the trimmed string sNumber, not the parsed
        // int, is what gets sent.
        int number = Integer.parseInt(sNumber);
        if (number <= 0 || number > 100000){
            showInfo("就餐人数格式有误，请重新输入");
            return;
        }

        String time = timeEt.getText().toString().trim();
        if (StringUtils.isBlank(time)){
            showInfo("请选择就餐时间");
            return;
        }

        if (StringUtils.isBlank(cbzTypeCode)){
            showInfo("请选择承办者类型");
            return;
        }

        String cbzName = cbzNameEt.getText().toString().trim();
        if (StringUtils.isBlank(cbzName)){
            showInfo("请输入承办者姓名");
            return;
        }

        String cbzPhone = cbzPhoneEt.getText().toString().trim();
        if (StringUtils.isBlank(cbzPhone)){
            showInfo("请输入承办者电话");
            return;
        }
        if (!MyUtil.isValidMobilePhoneNumber(cbzPhone)){
            showInfo("承办者电话格式有误，请重新输入");
            return;
        }

        // every food needs at least one selected source
        int haveYuanliao = 1;
        // Sums sourceStatus per food, so a food with statuses 0, 0, 1 passes and one with all 0
        // fails. This needs foodList to be loaded, either from foodSourceList or from the detail
        // response; while it is not, no source can have been chosen.
        if (foodList == null){
            showInfo("请选择主要食品原料及来源");
            return;
        }
        for (QunYanFoodModel food: foodList){
            int statusSum = 0;
            for (QunYanSourceModel source: food.sourceList){
                statusSum += source.sourceStatus;
            }
            if (statusSum == 0){
                haveYuanliao = 0;
                break;
            }
        }
        // The flag drops to 0 on the first food whose sources are all unselected, and the loop
        // stops there.
        if (haveYuanliao == 0){
            showInfo("请选择主要食品原料及来源");
            return;
        }

        // At least one menu image must be present in the photo view.
        if (photo_view.getImageList().size() < 1){
            showInfo("请上传菜单");
            return;
        }

        // These two codes are checked only against null, unlike the blank checks above; either one
        // is set only by its picker or by a loaded record.
        if (shuiyuanCode == null){
            showInfo("请选择水源类型");
            return;
        }

        if (canjuxiaoduCode == null){
            showInfo("请选择餐具消毒方法");
            return;
        }

        // Still -1 means the yes/no picker was never used and no record value was loaded.
        if (isYouhaiCode < 0){
            showInfo("请选择是否储存有毒有害物品");
            return;
        }

        String otherInfo = otherInfoEt.getText().toString().trim();

        Map<String, Object> params = new HashMap<>();
        params.put("organizerName",name);
        params.put("organizerPhone",phone);
        params.put("countyCode",selAreaCode);
        params.put("streetCode",selStreetCode);
        params.put("address",address);
        params.put("eatType",jiucanTypeCode);
        params.put("eatNum",sNumber);
        params.put("eatTimeStr",time);
        params.put("undertakeType",cbzTypeCode);
        params.put("undertakeName",cbzName);
        params.put("undertakePhone",cbzPhone);

        params.put("sourceWater",shuiyuanCode);
        params.put("disinfectMethod",canjuxiaoduCode);
        params.put("isToxicHarmful",isYouhaiCode);
        params.put("description",otherInfo);

        // food 食材
        params.put("foodResourceList",foodList);

        // 菜单
        List<Integer> imgIds = new ArrayList<>();
        // Only each image's imgId is sent as the menu, not the image data itself.
        for (ImageModel model : photo_view.getImageList()){
            imgIds.add(model.imgId);
        }
        params.put("menuImgList",imgIds);
        // Edit mode adds partId and posts to the update path; otherwise the save path is used.
        // Both leave the screen on success and show the server's msg on failure.
        if (aType > 0){
            // 修改
            params.put("partId",partId);
            mHttpUtil.post("partmgrPartInfo/update", params, new MyHttpListener(mContext) {
                @Override
                public void onRes(ResultBean result) {
                    if (result.success){
                        showSuccess("修改成功");
                        back(null);
                    }else {
                        showError(result.msg);
                    }
                }
            });
        }else{
            mHttpUtil.post("partmgrPartInfo/save", params, new MyHttpListener(mContext) {
                @Override
                public void onRes(ResultBean result) {
                    if (result.success){
                        showSuccess("添加成功");
                        back(null);
                    }else {
                        showError(result.msg);
                    }
                }
            });
        }
    }


    /**
     * Storage and camera permissions are checked in onCreate, and the photo view's camera and
     * album requests rely on them.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private PermissionsChecker mPermissionsChecker;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo view's camera and album request codes are forwarded; any other result,
        // including 10010, gets only the superclass handling.
        if (requestCode == LEPhotoView.REQUEST_CAMERA || requestCode == LEPhotoView.REQUEST_ALBUM){
            photo_view.onAcvitityResult(requestCode, resultCode, data);
        }

    }
}
