/*
 * Shows one image full screen in a zoomable PhotoView and closes when the photo is tapped.
 * onCreate sets up the navigation bar and title, takes the image path from the "mList" string
 * extra, turns it into a loadable address with MyUtil.getImageUrlString and hands that to Glide.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.tabbar;

import android.os.Bundle;
import android.widget.ImageView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pic_image_layout)
public class ImageActivity extends BaseActivity {
    @ViewInject(R.id.image_iv)
    private PhotoView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("图片");
        String url = getIntent().getStringExtra("mList");
        Glide.with(this).load(MyUtil.getImageUrlString(url)).into(imageView);
        imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // Any tap on the photo ends the activity and returns to the caller.
                finish();
            }
        });
    }
}
