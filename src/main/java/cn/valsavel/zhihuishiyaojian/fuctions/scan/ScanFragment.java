/*
 * Shows a single web page inside the app. xUtils inflates the layout from the ContentView
 * annotation and injects webView in onCreateView; onActivityCreated then turns on JavaScript,
 * keeps link navigation inside the WebView, and loads a fixed category page.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valsavel.zhihuishiyaojian.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_scan)
public class ScanFragment extends Fragment {

    /**
     * Filled by x.view().inject in onCreateView, so it is usable only from onActivityCreated
     * onward.
     */
    @ViewInject(R.id.web_view)
    private WebView webView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the view xUtils inflates from the ContentView layout, which also binds the
        // ViewInject fields.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // 在WebView内打开链接
        webView.setWebViewClient(new WebViewClient());

        // 加载需要显示的网页
        webView.loadUrl("http://portal.example:8440/mobile/index.html#/category");

    }
}
