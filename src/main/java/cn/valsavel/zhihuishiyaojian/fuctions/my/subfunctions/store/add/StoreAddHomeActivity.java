/*
 * Acts as the hub for filling in one catering enterprise entry: it loads the entry's detail by id,
 * shows which of its three sections are complete, and opens each section's editor for a result.
 * Every section returns under the same request code. Its returned id replaces the current one and
 * triggers a reload, which also runs on every resume while an id is set. The camera screen needs
 * the loaded entry, and submitting it for review needs all three sections finished. Storage and
 * camera permissions are checked at start, and the permissions screen opens if any is missing.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.add;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.PermissionsActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.PermissionsChecker;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_eatery_add_layout)
public class StoreAddHomeActivity extends BaseActivity {

    public Context mContext;
    public HttpUtil mHttpUtil;

    @ViewInject(R.id.card_over_text)
    private TextView cardOverTv;
    @ViewInject(R.id.shop_over_text)
    private TextView shopOverTv;
    @ViewInject(R.id.over_text)
    private TextView overTv;

    @ViewInject(R.id.msg_text)
    private TextView msg;
    @ViewInject(R.id.msg_text_reason)
    private TextView reason;

    @ViewInject(R.id.my_eatery_add_submit_btn)
    private Button submitBtn;

    /**
     * Marks that no id was given: it is the default for the id extra, and init and onResume skip
     * loading while id equals it.
     */
    private int defaultId = -5194;
    private int id;

    /**
     * One request code is shared by all three section editors, so onActivityResult handles their
     * results the same way.
     */
    private int CARD_INFO = 1;
    /**
     * Null until a detail request succeeds; the camera entry and submit both refuse to proceed
     * while it is null.
     */
    private Eatery eatery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        String title = getIntent().getStringExtra("name");
        setActivityTitle(StringUtils.isBlank(title) ? "新增" : title);

        // Both fields must be set before init, since init sends its request through mHttpUtil.
        mContext = this;

        mHttpUtil = HttpUtil.getInstance(this);

        // Without an id extra, id takes the marker value and init sends no request, so eatery
        // stays null.
        id = getIntent().getIntExtra("id", defaultId);
        init(id);

        // 缺少权限时, 进入权限配置页面
        mPermissionsChecker = new PermissionsChecker(mContext);
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startActivityForResult(this, 10010, PERMISSIONS);
        }
    }

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * 摄像头界面
     *
     * @param view
     */
    @Event(R.id.my_eatery_card_layout)
    private void toAddCamera(View view) {
        if (eatery != null) {
            Intent mIntent = new Intent(mContext, StoreAddCameraActivity.class);
            mIntent.putExtra("id", eatery.cateringEnterpriseId);
            startActivity(mIntent);
        } else {
            showError("请先配置其他信息");
        }
    }

    /**
     * 安全责任人信息
     *
     * @param view
     */
    @Event(R.id.my_eatery_store_info_layout)
    private void safeInfoClick(View view) {
        Intent mIntent = new Intent(StoreAddHomeActivity.this,
                StoreAddSecurityInfoActivity.class);
        // For an entry whose detail has not loaded, eatery is still null here.
        mIntent.putExtra("mList", eatery);
        startActivityForResult(mIntent, CARD_INFO);
    }

    /**
     * 许可证信息
     *
     * @param view
     */
    @Event(R.id.my_eatery_review_applez_layout)
    private void cardInfoClick(View view) {
        Intent mIntent = new Intent(StoreAddHomeActivity.this,
                StoreAddLicenseInfoActivity.class);
        mIntent.putExtra("mList", eatery);
        startActivityForResult(mIntent, CARD_INFO);
    }

    /**
     * 企业基本信息
     *
     * @param view
     */
    @Event(R.id.my_eatery_store_basic_layout)
    private void shopInfoClick(View view) {
        Intent mIntent = new Intent(StoreAddHomeActivity.this,
                StoreAddStoreInfoActivity.class);
        mIntent.putExtra("mList", eatery);
        startActivityForResult(mIntent, CARD_INFO);
    }

    @Event(R.id.my_eatery_add_submit_btn)
    private void submit(View view) {
        // Only a loaded entry whose three finish flags are all nonzero may be submitted; for
        // example, flags 1, 1, 0 stop here.
        if (eatery == null || eatery.finishStatus1 == 0 ||
                eatery.finishStatus2 == 0 || eatery.finishStatus3 == 0) {
            showError("请先完善信息");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // The entry is identified by the current id, which a section result may have replaced.
        params.put("cateringEnterpriseId", id);

        mHttpUtil.get("myCateringEnterprise/commitAuth",
                params, new MyHttpListener(this){
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success){
                            showSuccess(resultBean.msg);
                            // The button is disabled before finishing so it cannot send a second
                            // submit.
                            submitBtn.setEnabled(false);
                            finish();
                        }else {
                            showError(resultBean.msg);
                        }
                    }
                });
    }


    private void init(int id) {
        if (id != defaultId) {
            Map<String, Object> params = new HashMap<>();
            params.put("cateringEnterpriseId", id);

            mHttpUtil.get("myCateringEnterprise/detail", params, new MyHttpListener(this) {
                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        eatery = JSON.parseObject(JSON.toJSONString(resultBean.data), Eatery.class);
                        int color = getResources().getColor(R.color.colorPrimary);
                        // A label changes only when its flag is 1; any other value leaves the
                        // label's current text and colour.
                        if (eatery.finishStatus1 == 1) {
                            cardOverTv.setText("已完成>");
                            cardOverTv.setTextColor(color);
                        }

                        if (eatery.finishStatus2 == 1) {
                            shopOverTv.setText("已完成>");
                            shopOverTv.setTextColor(color);
                        }

                        if (eatery.finishStatus3 == 1) {
                            overTv.setText("已完成>");
                            overTv.setTextColor(color);
                        }

                        // Submit is enabled only while chkStatus equals 34_000001 and is disabled
                        // for every other value.
                        if (!eatery.chkStatus.equals("34_000001")){
                            submitBtn.setEnabled(false);
                        }else {
                            submitBtn.setEnabled(true);
                        }



                        // Only for 34_000004 are the message and chkOpinion shown; for every other
                        // status both are hidden.
                        if (eatery.chkStatus.equals("34_000004")){
                            msg.setVisibility(View.VISIBLE);
                            reason.setVisibility(View.VISIBLE);
                            reason.setText(eatery.chkOpinion);
                        }else {
                            msg.setVisibility(View.GONE);
                            reason.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a section editor or the camera screen reloads the detail, so the
        // completion labels stay current.
        if (id != defaultId) {
            init(id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CARD_INFO && resultCode == Activity.RESULT_OK) {
            // A result without an id sets id to the marker, and init then loads nothing.
            id = data.getIntExtra("id", defaultId);
            init(id);
        }
    }
}
