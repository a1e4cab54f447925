/*
 * Shows an app rating screen in which the second rating bar is display-only and the app version is
 * shown as "name(code)". Tapping submit shows a progress HUD and starts a background thread. That
 * thread waits two seconds and then, on the UI thread, hides the HUD, shows a success message and
 * leaves the screen. The ratings the user enters are not read anywhere in this class.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.about;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * app评论
 *
 */
@ContentView(R.layout.activity_leapp_comment)
public class LEAppCommentActivity extends GJBaseActivity {

    @ViewInject(R.id.rating_bar)
    private MaterialRatingBar rating_bar;
    @ViewInject(R.id.disabled_rating_bar)
    private MaterialRatingBar disabled_rating_bar;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disabling the bar keeps its stars visible while stopping user input.
        disabled_rating_bar.setEnabled(false);

        PackageInfo info = MyUtil.getAppVersionInfo(mContext);
        if (info != null) {
            version_tv.setText(info.versionName + "(" + info.versionCode + ")");
        }
    }

    @Event(R.id.submit_btn)
    private void submit(View view){

        /**
         * 这里写提交任务，我这里就睡了两秒
         */
        showHud();
        new Thread() {
            public void run() {
                try {
                    // Inside the anonymous Thread this is Thread.sleep, so the wait blocks only
                    // the worker thread and not the UI.
                    sleep(2000);
                    // The HUD and the success toast touch views, so the finish step is posted back
                    // to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSuccess();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs only on the UI thread; it hides the HUD first, then uses the inherited
     * showSuccess(String) overload, then calls back() to close the screen.
     */
    private void showSuccess() {
        hideHud();
        showSuccess("评价提交成功！");
        back();
    }
}
