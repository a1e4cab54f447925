/*
 * Shows one of two agreement pages in a WebView, chosen by the int type extra: 0, or no extra,
 * loads the user agreement from the app's bundled assets, and any other value loads the privacy
 * agreement over the network.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.login;

import android.os.Bundle;
import android.webkit.WebView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reg_protocol)
public class RegProtocolActivity extends BaseActivity {
    @ViewInject(R.id.web_view)
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        // RegisterActivity passes 0 for the user agreement and 1 for the privacy agreement.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setActivityTitle("用户协议");
            web_view.loadUrl("file:///android_asset/xieyi.html");
        } else {
            setActivityTitle("隐私协议");
            web_view.loadUrl("https://app.example:8443/uploadfiles/yinsi.html");
        }
    }
}
