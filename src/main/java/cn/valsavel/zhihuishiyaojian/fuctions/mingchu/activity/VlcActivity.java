/*
 * Plays one video stream with libVLC in a 16:9 area as wide as the screen. onCreate reads the URL
 * and the title from the intent extras "uri" and "t", and sizes the surface. It then builds a
 * LibVLC instance with TCP and 300 ms caching options, creates the player and starts playback.
 * onDestroy stops the player, detaches its views, and releases the player and then the library.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.mclz_vlc_layout)
public class VlcActivity extends BaseActivity {

    @ViewInject(R.id.surface_view)
    private SurfaceView mVideoSurface;

    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();

        String rtspUrl = getIntent().getStringExtra("uri");
        setActivityTitle(getIntent().getStringExtra("t"));


        resizeVideoSurface();

        //vlc 库设置
        ArrayList<String> options = new ArrayList<>();
        options.add("--rtsp-tcp");//强制使用tcp
        options.add("--network-caching=300");
        options.add("--rtsp-caching=300");

        mLibVLC = new LibVLC(mContext, options);

        mMediaPlayer = new MediaPlayer(mLibVLC);
        //设置宽高（16:9）
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int videoWidth = dm.widthPixels;
        // Example: a 1080-pixel-wide screen gives 1080 * 9 / 16.0 = 607.5, truncated to 607.
        int videoHeight = (int) (videoWidth * 9 / 16.0);
        ViewGroup.LayoutParams lp = mVideoSurface.getLayoutParams();
        lp.width = videoWidth;
        lp.height = videoHeight;
        // Tells the video output the same size the surface was given in resizeVideoSurface.
        mMediaPlayer.getVLCVout().setWindowSize(lp.width, lp.height);

        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                Log.i("gj_app", "event = " + event.type);
            }
        });
        // A scale of 0 lets libVLC fit the video to the window.
        mMediaPlayer.setScale(0);

        play(rtspUrl);
    }

    private void resizeVideoSurface() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        ViewGroup.LayoutParams lp = mVideoSurface.getLayoutParams();
        int w = dm.widthPixels;
        int h = (int) (w * 9 / 16.0);
        lp.height = h;
        lp.width = w;
        mVideoSurface.setLayoutParams(lp);
    }

    private void play(String url) {
        IVLCVout ivlcVout = mMediaPlayer.getVLCVout();
        // The surface is attached even when the URL turns out to be empty.
        ivlcVout.setVideoView(mVideoSurface);
        ivlcVout.attachViews();

        if (StringUtils.isEmpty(url)) {
            showError("播放URL为空");
            return;
        }
        Media media = new Media(mLibVLC, Uri.parse(url));

        mMediaPlayer.setMedia(media);
        // The player keeps its own reference to the media, so this one can be released right after
        // setMedia.
        media.release();
        mMediaPlayer.play();
    }

    @Override
    protected void onDestroy() {
        Log.i("gj_app", "onDestroy");
        // The player is released before the LibVLC instance it was built from. Any exception is
        // printed, so super.onDestroy still runs.
        try {
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();

            mMediaPlayer.release();
            mLibVLC.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
