/*
 * Collects a catering enterprise's licence details (enterprise, legal person's name, phone and ID
 * number, plus two photo sets) and posts them to the server. When the launching intent carries an
 * Eatery under "mList", init copies its fields and image URLs into the form. That record later
 * picks the save or update endpoint and supplies cateringEnterpriseId. The enterprise is chosen on
 * a separate selection screen whose result, like camera and album results for the photo views,
 * comes back through onActivityResult. A successful post returns the saved record's id and closes
 * the screen, while back with anything entered first asks for confirmation.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.listener.LEPhotoViewListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_eatery_add_cardinfo_layout)
public class StoreAddLicenseInfoActivity extends BaseActivity implements LEPhotoViewListener {

    @ViewInject(R.id.en_name_layout)
    private LinearLayout en_name_layout;
    @ViewInject(R.id.enterprise_name)
    private EditText enterpriseName;
    @ViewInject(R.id.person_name)
    private EditText personName;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.id_card)
    private EditText idCard;
    @ViewInject(R.id.license_photo_view)
    private LEPhotoView license_photo_view;
    @ViewInject(R.id.food_license_photo_view)
    private LEPhotoView food_license_photo_view;
    @ViewInject(R.id.shopinfo_add_btn)
    private Button submit;

    /**
     * Sentinel for "no enterprise chosen yet": save refuses to post while enterpriseId still holds
     * it, and only a loaded Eatery or a confirmed selection replaces it.
     */
    private final int defaultId = -5194;
    private int enterpriseId = defaultId;
    private Eatery eatery;
    /**
     * The photo view that last reported adding a photo; onActivityResult forwards camera and album
     * results to it, so it must have been set through photoViewDidAddPhoto before such a result
     * arrives.
     */
    private LEPhotoView pickingPhotoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("填写证照信息");
        // init fills both photo views with server images before they receive the activity and
        // listener below.
        init();
        // Keeps the keyboard closed when the screen opens, even though the form starts with edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        license_photo_view.setActivity(this);
        license_photo_view.setListener(this);
        food_license_photo_view.setActivity(this);
        food_license_photo_view.setListener(this);
    }

    @Override
    public void photoViewDidAddPhoto(LEPhotoView photoView) {
        // Remembers which of the two photo views started a pick, because both share the same
        // camera and album request codes.
        pickingPhotoView = photoView;
    }

    private void init(){
        en_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row and the text field launch the selector with the same request code, so a
                // tap on either lands in the same onActivityResult branch.
                startActivityForResult(new Intent(mContext,StoreAddEnterpriseSelectActivity.class),code_enterprise_select);
            }
        });

        enterpriseName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext,StoreAddEnterpriseSelectActivity.class),code_enterprise_select);
            }
        });


        // Record passed by the caller; null means a fresh entry, leaving enterpriseId at the
        // sentinel, both photo sets empty and no cateringEnterpriseId in the request.
        eatery = (Eatery) getIntent().getSerializableExtra("mList");
        if (eatery!= null){
            // For a record whose chkStatus equals this code, the fields still load but the submit
            // button is disabled, so save cannot be triggered.
            if (eatery.chkStatus.equals("34_000002")){
                submit.setEnabled(false);
            }
            enterpriseId = eatery.enterpriseId;
            enterpriseName.setText(eatery.cateringEnterpriseName);
            personName.setText(eatery.legalPersonName);
            phone.setText(eatery.legalPersonPhone);
            idCard.setText(eatery.legalPersonIdcard);

            List<ImageModel> licenseList = new ArrayList<>();
            // Each server URL becomes an ImageModel marked non-local, in the same order; for
            // example, two licence URLs give the view two remote entries.
            for (String url : eatery.licenceImgList){
                ImageModel imageModel = new ImageModel();
                imageModel.isLocalImage = false;
                imageModel.imageurl = url;
                licenseList.add(imageModel);
            }
            license_photo_view.setImageList(licenseList);

            List<ImageModel> permitList = new ArrayList<>();
            for (String url : eatery.permitImgList){
                ImageModel imageModel = new ImageModel();
                imageModel.isLocalImage = false;
                imageModel.imageurl = url;
                permitList.add(imageModel);
            }
            food_license_photo_view.setImageList(permitList);

        }

    }

    /**
     * Calls toggleSoftInput only while the input method manager reports itself active.
     */
    public void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isopen = imm.isActive();

        if (isopen) {
            //相当于点击隐藏键盘 如果有则隐藏键盘
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Request code shared by both enterprise-selector launches and checked in onActivityResult.
     */
    final int code_enterprise_select = 123;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo picks are routed to the view that started them; selector results are handled
        // separately below.
        if (requestCode == LEPhotoView.REQUEST_CAMERA || requestCode == LEPhotoView.REQUEST_ALBUM){
            pickingPhotoView.onAcvitityResult(requestCode, resultCode, data);
        }else if (requestCode == code_enterprise_select && resultCode == RESULT_OK){
            enterpriseName.setText(data.getStringExtra("name"));
            enterpriseId = data.getIntExtra("id",0);
        }
    }

    @Event(R.id.shopinfo_add_btn)
    private void save(View view){
        // Both checks are needed: the id must have left the sentinel and the displayed name must
        // not be blank.
        if (enterpriseId == defaultId){
            showError("请选择企业");
            return;
        }
        String name = enterpriseName.getText().toString();
        if (StringUtils.isBlank(name)){
            showError("请选择企业");
            return;
        }

        String person = personName.getText().toString();
        if (StringUtils.isBlank(person)){
            showError("请填写法人姓名");
            return;
        }

        String phoneNumber = phone.getText().toString();
        if (StringUtils.isBlank(phoneNumber)){
            showError("请填写法人电话");
            return;
        }

        // Only enterprise, legal-person name and phone are checked; the ID number and both photo
        // lists are sent as they are, possibly blank or empty.
        String card = idCard.getText().toString();
        List<String> licenseImgList = new ArrayList<>();
        for (ImageModel model:license_photo_view.getImageList()){
            licenseImgList.add(model.imageurl);
        }

        List<String> foodLicenseList = new ArrayList<>();
        for (ImageModel model:food_license_photo_view.getImageList()){
            foodLicenseList.add(model.imageurl);
        }

        // Keys match the Eatery fields that init reads, so a saved record reloads into the same
        // inputs.
        Map<String,Object> map = new HashMap<>();
        map.put("cateringEnterpriseName",name);
        map.put("legalPersonName",person);
        map.put("legalPersonPhone",phoneNumber);
        map.put("legalPersonIdcard",card);
        map.put("licenceImgList",licenseImgList);
        map.put("permitImgList",foodLicenseList);
        map.put("enterpriseId",enterpriseId);
        if (eatery != null)
            map.put("cateringEnterpriseId",eatery.cateringEnterpriseId);

        String url = "myCateringEnterprise/saveLicence";
        // A passed record with finishStatus1 == 1 switches to the update endpoint; a new entry
        // (eatery null) or finishStatus1 of 0 posts to saveLicence.
        if (eatery!=null && eatery.finishStatus1==1) url = "myCateringEnterprise/updateLicence";
        mHttpUtil.post(url, map, new MyHttpListener(this) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success){
                    StoreAddLicenseInfoActivity.this.showSuccess(resultBean.msg);
                    if (resultBean.data != null){
                        // The response data is re-serialised with fastjson and read back as an
                        // Eatery only to extract cateringEnterpriseId, which the caller receives
                        // as the "id" extra.
                        Eatery eatery = JSON.parseObject(JSON.toJSONString(resultBean.data), new TypeReference<Eatery>(){});

                        Intent intent = new Intent();
                        intent.putExtra("id",eatery.cateringEnterpriseId);
                        StoreAddLicenseInfoActivity.this.setResult(RESULT_OK,intent);

                    }
                    // Finishes on any success; when data was null no result was set, so the caller
                    // gets Android's default RESULT_CANCELED.
                    StoreAddLicenseInfoActivity.this.finish();

                }else{
                    StoreAddLicenseInfoActivity.this.showError(resultBean.msg);
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The dialog is raised when any field or photo holds data, and then the key is kept here so
        // the screen stays open until the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isFormEmpty()){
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
     * Reports empty only when all four text fields are blank and neither photo view holds an
     * image; a screen opened with an existing record therefore normally reports non-empty and
     * raises the back dialog.
     */
    private boolean isFormEmpty(){
        if (StringUtils.isNotBlank(enterpriseName.getText().toString())) return false ;
        if (StringUtils.isNotBlank(personName.getText().toString())) return false ;
        if (StringUtils.isNotBlank(phone.getText().toString())) return false ;
        if (StringUtils.isNotBlank(idCard.getText().toString())) return false ;
        List<String> licenseUrls = new ArrayList<>();
        for (ImageModel imageModel : license_photo_view.getImageList()){
            licenseUrls.add(imageModel.imageurl);
        }
        if (licenseUrls.size() > 0) return false;

        List<String> foodLicenseUrls = new ArrayList<>();
        for (ImageModel imageModel : food_license_photo_view.getImageList()){
            foodLicenseUrls.add(imageModel.imageurl);
        }
        return foodLicenseUrls.size() <= 0;
    }
}
