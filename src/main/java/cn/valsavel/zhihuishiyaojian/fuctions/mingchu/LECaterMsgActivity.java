/*
 * Shows a single message. xUtils injects the activity_lecater_msg layout and msg_tv, and onCreate
 * sets up the navigation bar and then writes the intent's content extra into that text view.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu;

import android.os.Bundle;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_lecater_msg)
public class LECaterMsgActivity extends GJBaseActivity {
    @ViewInject(R.id.msg_tv)
    private TextView msg_tv;
    private String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        // A missing extra yields null, which TextView.setText shows as empty text.
        content = getIntent().getStringExtra("content");
        msg_tv.setText(content);
    }
}
