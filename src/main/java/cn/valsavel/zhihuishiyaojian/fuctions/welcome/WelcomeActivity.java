/*
 * Launch screen that shows the app in fullscreen and then opens the main tabbed screen after a
 * two-second delay. On start it reads an int flag from the "protocolPop" preferences. While that
 * flag is missing or not positive, a non-cancellable dialog hosting the protocol view is shown
 * first, and only its agree button initializes the application data and starts the delay. When the
 * delay ends, the activity starts the main screen and finishes itself, so back does not return
 * here.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.welcome;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.view.LEProtocolPopView;
import cn.valsavel.zhihuishiyaojian.fuctions.tabbar.MainActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        x.view().inject(this);

        // 未同意协议时先弹出协议，否则延时两秒进入首页
        checkAgreement();
    }

    /**
     * 进入首页
     */
    private void goHome() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    private void checkAgreement(){
        SharedPreferences sp = getSharedPreferences("protocolPop", MODE_PRIVATE);
        // -1 is the default when the key was never written, so a first launch takes the dialog
        // branch, and so does a stored 0.
        int isShow = sp.getInt("protocolPop",-1);
        if (isShow <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LEProtocolPopView pop = new LEProtocolPopView(mContext);
            // Non-cancellable, so back or an outside tap cannot dismiss the dialog and skip the
            // agreement step.
            builder.setCancelable(false);
            builder.setView(pop).create();
            pop.setPopDialog(builder.show());
            pop.setAgreeClickListener(v -> {
                MyApplication.getInstance().initData();
                delayToHome();
            });
        }else{
            delayToHome();
        }
    }

    private void delayToHome(){
        // A separate thread does the sleeping so the UI thread is not blocked during the two
        // seconds.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                    goHome();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
