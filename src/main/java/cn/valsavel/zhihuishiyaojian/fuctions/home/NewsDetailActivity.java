/*
 * Shows one news item passed in as a serialized NewsEntity under the "news" extra. The WebView
 * shows its HTML content, the text views show its title and publish time, and a file row appears
 * when an attachment is set. When a video path is set, a 16:9 SurfaceView plays it through LibVLC.
 * A type extra other than -1 also reports one view of the item to the server. LibVLC and its
 * MediaPlayer exist only for videos and are released in onDestroy, player first.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.NewsEntity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.web_view)
    private WebView webView;
    @ViewInject(R.id.time_tv)
    private TextView timeTv;
    private NewsEntity entity;
    @ViewInject(R.id.file_layout)
    private RelativeLayout file_layout;
    @ViewInject(R.id.file_name_tv)
    private TextView file_name_tv;
    private Integer type;

    @ViewInject(R.id.surface_view)
    private SurfaceView surface_view;
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("详情");
        entity = (NewsEntity) getIntent().getSerializableExtra("news");

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The content is loaded as an HTML string with a null base URL.
        webView.loadDataWithBaseURL(null, entity.content, "text/html", "utf-8", null);

        titleTv.setText(entity.title);
        // Concatenating with "" turns a null publishDateStr into the text "null" instead of
        // passing null to setText.
        timeTv.setText("" + entity.publishDateStr);

        // The file row stays hidden unless the entity names a file; its button opens that file
        // through download.
        if (!StringUtils.isEmpty(entity.file)) {
            file_layout.setVisibility(View.VISIBLE);
            file_name_tv.setText(entity.file);
        }

        // The default -1 means no view is counted. HomeSearchActivity passes no type extra, so
        // items opened from search are not counted.
        type = getIntent().getIntExtra("type", -1);
        if (type != -1) {
            addViewCount();
        }

        //显示视频
        if (entity.vedio != null) {
            surface_view.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = surface_view.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            // Integer math gives a 16:9 height for the screen width; a 1080-pixel width gives 1080
            // * 9 / 16 = 607.
            int h = w * 9 / 16;
            params.height = h;
            surface_view.setLayoutParams(params);

            String url = MyUtil.getImageUrlString(entity.vedio);
            ArrayList<String> options = new ArrayList<>();
            // Caching values of 900 ms for network and RTSP streams are passed to LibVLC as
            // startup options.
            options.add("--network-caching=900");
            options.add("--rtsp-caching=900");
            mLibVLC = new LibVLC(mContext,options);
            mMediaPlayer = new MediaPlayer(mLibVLC);
            play(url);
        } else {
            surface_view.setVisibility(View.GONE);
        }

    }

    /**
     * Reports a view of the item with the type extra and the entity id; the reply is ignored.
     */
    private void addViewCount() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("id", entity.id);
        mHttpUtil.get("/homepage/clickStatistacs", params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean result) {
            }
        });
    }

    /**
     * Opens the attachment's URL, resolved by MyUtil.getImageUrlString, with ACTION_VIEW so the
     * system picks an app to show it.
     */
    @Event(R.id.show_web_pdf_tv)
    private void download(View view) {
        String url = MyUtil.getImageUrlString(entity.file);
        Log.i("gj_app", url);
        Intent intent= new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void play(String url) {
        // The surface is attached to the player before the URL check, so an empty URL still leaves
        // the views attached but starts nothing.
        IVLCVout mIVLCVout = mMediaPlayer.getVLCVout();
        mIVLCVout.setVideoView(surface_view);
        mIVLCVout.attachViews();
        if (StringUtils.isEmpty(url)) {
            showError("播放URL为空");
            return;
        }

        Media media = new Media(mLibVLC, Uri.parse(url));
        mMediaPlayer.setMedia(media);
        // After setMedia, the local Media reference is released.
        media.release();
        mMediaPlayer.play();
        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(org.videolan.libvlc.MediaPlayer.Event event) {
                // Player events are only printed, with their type code in hex.
                System.out.println("play event" + Integer.toHexString(event.type));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the LibVLC instance it was built from; for items with no
        // video both are null and nothing is released.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (mLibVLC != null) {
            mLibVLC.release();
        }
    }
}
