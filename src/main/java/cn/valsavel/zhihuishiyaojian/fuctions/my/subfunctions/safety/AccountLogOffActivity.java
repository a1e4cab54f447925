/*
 * Lets the signed-in user cancel their account. A tap on the log-off button first asks for
 * confirmation. Only then does a GET to the cancel endpoint run, and only a successful reply
 * clears the login flag and replaces this screen with the login screen. A failed reply changes
 * nothing on screen.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.safety;

import android.content.Intent;
import android.view.View;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.LoginActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_account_log_off)
public class AccountLogOffActivity extends GJBaseActivity {

    /**
     * The xUtils Event annotation binds this to the log_off view, so it has no direct callers.
     */
    @Event(R.id.log_off)
    private void logOff(View view) {
        MyUtil.showSyjAlert(mContext, "提示", "确定注销该账号？", new AlertListener() {
            @Override
            public void didClick() {
                mHttpUtil.get("/customer/cancel", new HashMap<>(), new MyHttpListener(mContext,true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            showSuccess("账号注销成功！");
                            // isLogin is cleared (and the stored user and token deleted, as a log
                            // out does) before the login screen is started.
                            MyApplication.getInstance().setLogin(false);
                            goLogin();
                        }
                    }
                });
            }
        });
    }

    /**
     * Calling finish() after starting LoginActivity removes this screen from the back stack.
     * Pressing Back on the login screen therefore cannot return to the cancelled account's screen.
     */
    private void goLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
