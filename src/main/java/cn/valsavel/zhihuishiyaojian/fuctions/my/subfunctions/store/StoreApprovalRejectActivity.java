/*
 * Rejects a catering enterprise's approval. It sends the id passed in the intent, a fixed check
 * status and the typed opinion to "/myCateringEnterpriseCheck/save". On success it shows the
 * server message and closes; on failure it shows the error and stays open.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_eatery_reject_layout)
public class StoreApprovalRejectActivity extends BaseActivity {


    @ViewInject(R.id.content)
    private EditText content;

    @ViewInject(R.id.reject_btn)
    private Button rejectBtn;

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("确认拒绝");
        // The reject request below uses these two fields.
        mContext = this;
        mHttpUtil = HttpUtil.getInstance(this);
        // If the intent has no "id" extra, the fallback value is sent unchanged as the enterprise
        // id.
        id = getIntent().getIntExtra("id",-5194);
    }

    @Event(R.id.reject_btn)
    private void setRejectBtn(View v){

        Map<String,Object> map = new HashMap<>();
        map.put("cateringEnterpriseId",id);
        map.put("chkStatus","34_000004");
        // The opinion is sent exactly as typed, so an empty field is sent as an empty string.
        map.put("chkOpinion",content.getText().toString());

        mHttpUtil.post("/myCateringEnterpriseCheck/save", map, new MyHttpListener(this) {
            @Override
            public void onRes(ResultBean resultBean) {
                if(resultBean.success){
                    showSuccess(resultBean.msg);
                    // The screen closes only on success; after a failure the user can edit the
                    // text and retry.
                    finish();
                }else {
                    showError(resultBean.msg);
                }
            }
        });

    }
}
