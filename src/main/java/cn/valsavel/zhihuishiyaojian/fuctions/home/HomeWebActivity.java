/*
 * Shows a record's detail page in a WebView with JavaScript enabled. The intent's type (default 1)
 * picks the title, and together with id (default 0) builds the detail URL; for example type 2 and
 * id 57 end in "#/detail?type=2&id=57". Type 10 instead loads the url extra and uses the title
 * extra as the title.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home_web)
public class HomeWebActivity extends BaseActivity {

    @ViewInject(R.id.web_view)
    private WebView webView;

    private int id;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        type = getIntent().getIntExtra("type",1);
        id = getIntent().getIntExtra("id",0);
        if(type==1){
            setActivityTitle("食品安全");
        }else if(type == 2){
            setActivityTitle("行政许可");
        }else if(type == 3){
            setActivityTitle("行政处罚");
        }
        String url="http://portal.example:8440/mobile/index.html#/detail?type="+type+"&id="+id;

        // Type 10 overrides both the URL and the title set above; any other type outside 1 to 3
        // loads the built URL with no title set here.
        if(type == 10){
            url = getIntent().getStringExtra("url");
            setActivityTitle(getIntent().getStringExtra("title"));
        }

        Log.i("gj_app",url);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert hook only defers to the default handling.
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.loadUrl(url);
    }

}
