/*
 * Collects four photo sets for a catering enterprise and posts their image URLs to the server
 * under securityImgList, healthImgList, rubbishImgList and disinfectImgList. An Eatery passed
 * under "mList" pre-loads the sets and can disable submit. The same record picks the save or
 * update endpoint and supplies cateringEnterpriseId. Camera and album results return through
 * onActivityResult and go to whichever photo view last reported adding a photo. Nothing is
 * required before posting; a successful post returns the record's id and closes, and back with any
 * photo present asks for confirmation.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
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

@ContentView(R.layout.my_eatery_add_safeinfo_layout)
public class StoreAddSecurityInfoActivity extends BaseActivity implements LEPhotoViewListener {

    @ViewInject(R.id.security_level_photo_view)
    private LEPhotoView security_level_photo_view;
    @ViewInject(R.id.employee_health_license_photo_view)
    private LEPhotoView employee_health_license_photo_view;
    @ViewInject(R.id.dust_photo_view)
    private LEPhotoView dust_photo_view;
    @ViewInject(R.id.sterilization_record_photo_view)
    private LEPhotoView sterilization_record_photo_view;
    @ViewInject(R.id.shopinfo_add_btn)
    private Button submit;

    private Eatery eatery;
    /**
     * Set by photoViewDidAddPhoto and used in onActivityResult; all four views share the camera
     * and album request codes, so this is the only way to tell which one started the pick.
     */
    private LEPhotoView pickingPhotoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("填写安全信息");
        // init fills the image lists before the four views receive the activity and listener.
        init();
        security_level_photo_view.setActivity(this);
        security_level_photo_view.setListener(this);
        employee_health_license_photo_view.setActivity(this);
        employee_health_license_photo_view.setListener(this);
        dust_photo_view.setActivity(this);
        dust_photo_view.setListener(this);
        sterilization_record_photo_view.setActivity(this);
        sterilization_record_photo_view.setListener(this);
    }

    @Override
    public void photoViewDidAddPhoto(LEPhotoView photoView) {
        // Overwritten on every report, so a pick result always goes to the most recent requester.
        pickingPhotoView = photoView;
    }

    private void init(){
        // Null means a fresh entry: all four views stay empty and the request carries no
        // cateringEnterpriseId.
        eatery = (Eatery) getIntent().getSerializableExtra("mList");
        if (eatery!= null){
            // For a record whose chkStatus equals this code, the photos still load but submit is
            // disabled, so save cannot be triggered.
            if (eatery.chkStatus.equals("34_000002")){
                submit.setEnabled(false);
            }
            List<ImageModel> securityImages = new ArrayList<>();
            // Each server list is null-checked, so a missing list leaves that view with an empty
            // list rather than skipping setImageList.
            if (eatery.securityImgList!=null){
                for (String url : eatery.securityImgList){
                    ImageModel imageModel = new ImageModel();
                    imageModel.imageurl = url;
                    imageModel.isLocalImage = false;
                    securityImages.add(imageModel);
                }
            }
            // View-to-key pairing: security_level_photo_view to securityImgList,
            // employee_health_license_photo_view to healthImgList, dust_photo_view to
            // rubbishImgList, sterilization_record_photo_view to disinfectImgList; save uses the
            // same pairing.
            security_level_photo_view.setImageList(securityImages);

            List<ImageModel> healthImages = new ArrayList<>();
            if (eatery.healthImgList != null){
                for (String url : eatery.healthImgList){
                    ImageModel imageModel = new ImageModel();
                    imageModel.imageurl = url;
                    imageModel.isLocalImage = false;
                    healthImages.add(imageModel);
                }
            }

            employee_health_license_photo_view.setImageList(healthImages);

            List<ImageModel> rubbishImages = new ArrayList<>();
            if (eatery.rubbishImgList != null){
                for (String url : eatery.rubbishImgList){
                    ImageModel imageModel = new ImageModel();
                    imageModel.imageurl = url;
                    imageModel.isLocalImage = false;
                    rubbishImages.add(imageModel);
                }
            }
            dust_photo_view.setImageList(rubbishImages);

            List<ImageModel> disinfectImages = new ArrayList<>();
            if (eatery.disinfectImgList != null){
                for (String url : eatery.disinfectImgList){
                    ImageModel imageModel = new ImageModel();
                    imageModel.imageurl = url;
                    imageModel.isLocalImage = false;
                    disinfectImages.add(imageModel);
                }
            }
            sterilization_record_photo_view.setImageList(disinfectImages);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera and album codes are handled here; this screen launches no other activity for
        // a result.
        if (requestCode == LEPhotoView.REQUEST_CAMERA || requestCode == LEPhotoView.REQUEST_ALBUM){
            pickingPhotoView.onAcvitityResult(requestCode, resultCode, data);
        }
    }


    @Event(R.id.shopinfo_add_btn)
    private void save(View view){
        // No field is required: with every view empty, the request holds four empty lists and
        // still posts.
        List<String> securityImgList = new ArrayList<>();
        // getImageList is null-checked before iterating, so a null list is sent as an empty one.
        if (security_level_photo_view.getImageList()!=null){
            for (ImageModel model:security_level_photo_view.getImageList()){
                securityImgList.add(model.imageurl);
            }
        }

        List<String> healthImgList = new ArrayList<>();
        if (employee_health_license_photo_view.getImageList()!=null){
            for (ImageModel model:employee_health_license_photo_view.getImageList()){
                healthImgList.add(model.imageurl);
            }
        }

        List<String> rubbishImgList = new ArrayList<>();
        if (dust_photo_view.getImageList()!=null){
            for (ImageModel model:dust_photo_view.getImageList()){
                rubbishImgList.add(model.imageurl);
            }
        }


        List<String> disinfectImgList = new ArrayList<>();
        if (sterilization_record_photo_view.getImageList()!=null){
            for (ImageModel model:sterilization_record_photo_view.getImageList()){
                disinfectImgList.add(model.imageurl);
            }
        }

        // Every list key is always present, even when its list is empty; cateringEnterpriseId is
        // added only when editing an existing record.
        Map<String,Object> map = new HashMap<>();
        map.put("securityImgList",securityImgList);
        map.put("healthImgList",healthImgList);
        map.put("rubbishImgList",rubbishImgList);
        map.put("disinfectImgList",disinfectImgList);
        if (eatery != null)
            map.put("cateringEnterpriseId",eatery.cateringEnterpriseId);
        String url = "myCateringEnterprise/saveSecurity";
        // A passed record with finishStatus3 == 1 switches to updateSecurity; a new entry or
        // finishStatus3 of 0 posts to saveSecurity.
        if (eatery != null && eatery.finishStatus3 == 1) url="myCateringEnterprise/updateSecurity";
        mHttpUtil.post(url, map, new MyHttpListener(this) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success){
                    StoreAddSecurityInfoActivity.this.showSuccess(resultBean.msg);
                    if (resultBean.data != null){
                        // The response data is re-serialised with fastjson and read back as an
                        // Eatery only to extract cateringEnterpriseId for the caller's "id" extra.
                        Eatery eatery = JSON.parseObject(JSON.toJSONString(resultBean.data), new TypeReference<Eatery>(){});


                        Intent intent = new Intent();
                        intent.putExtra("id",eatery.cateringEnterpriseId);
                        StoreAddSecurityInfoActivity.this.setResult(RESULT_OK,intent);

                    }
                    // Finishes on any success; when data was null no result was set, so the caller
                    // gets Android's default RESULT_CANCELED.
                    StoreAddSecurityInfoActivity.this.finish();
                }else{
                    // On failure the screen stays open with the server's message so the user can
                    // retry.
                    StoreAddSecurityInfoActivity.this.showError(resultBean.msg);
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Warns when any photo set has entries, and then keeps the key so the screen stays open
        // until the user confirms.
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
     * Empty only when all four views return null or an empty list; any single photo, including one
     * loaded from an existing record, makes back show the dialog.
     */
    private boolean isFormEmpty(){
        if (security_level_photo_view.getImageList() != null && security_level_photo_view.getImageList().size() > 0)return false;
        if (employee_health_license_photo_view.getImageList() != null && employee_health_license_photo_view.getImageList().size() > 0) return false;
        if (dust_photo_view.getImageList() != null && dust_photo_view.getImageList().size() > 0) return false;
        if (sterilization_record_photo_view.getImageList() != null && sterilization_record_photo_view.getImageList().size() > 0) return false;

        return true;
    }
}
