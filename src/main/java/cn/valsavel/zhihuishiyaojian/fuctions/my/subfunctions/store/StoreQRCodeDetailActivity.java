/*
 * Shows a QR code image with a name and address, for either an eatery (type 0) or a supervised
 * enterprise (type 1) passed in the intent. For an enterprise it first calls a code-generation
 * endpoint and loads the image once that call returns. The navigation-bar button opens a sheet
 * with save and share actions. Both actions copy the image view's drawing into a bitmap and write
 * it as a JPEG into the public DCIM folder; save then registers the file with the gallery, and
 * share offers it to other apps.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_qr_code)
public class StoreQRCodeDetailActivity extends BaseActivity {


    @ViewInject(R.id.qr_image_view)
    private ImageView qr_image_view;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;

    @ViewInject(R.id.address_tv)
    private TextView address_tv;

    /**
     * 0 reads an Eatery from the "e" extra and 1 reads an EnterpriseInfo from the "en" extra; any
     * other value leaves the name, address and image unset.
     */
    private int type;

    private Eatery eatery;

    private EnterpriseInfo enterprise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        type = getIntent().getIntExtra("type", 0);

        setRightBarButtonImage(R.mipmap.icon_nav_more);

        if (type == 0) {
            setActivityTitle("我的二维码");
            eatery = (Eatery) getIntent().getSerializableExtra("e");
            if (eatery != null) {
                name_tv.setText(eatery.storeName);
                address_tv.setText(eatery.address);
                // The image is requested only when a QR path is present; otherwise the view keeps
                // whatever the layout gives it.
                if (!StringUtils.isEmpty(eatery.qrcodeAddress)) {
                    loadImage("http://files.example:8440/uploadfiles/qrcode/"+eatery.qrcodeAddress);
                }

            }

        } else if (type == 1) {
            enterprise = (EnterpriseInfo) getIntent().getSerializableExtra("en");
            setActivityTitle(enterprise.enterpriseName);
            name_tv.setText(enterprise.enterpriseName);
            address_tv.setText(enterprise.address);
            if (!StringUtils.isEmpty(enterprise.qrcodeAddress)) {
                Map<String, Object> map = new HashMap<>();
                map.put("enterpriseId", enterprise.enterpriseId);
                // The callback never checks the result and loads the image in every case; this
                // only makes generation finish before the fetch starts.
                mHttpUtil.get("/superviseEnterprise/generateCode", map, new MyHttpListener(mContext, false) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        String url = MyUtil.getImageUrlString(enterprise.qrcodeAddress);
                        loadImage(url);
                    }
                });
            }
        }


    }


    private void loadImage(String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.about_logo)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(mContext)
                .load(url)
                .apply(options)
                .into(qr_image_view);
    }

    @Override
    public void rightBarButtonClicked() {
        Log.i("gj_app", "right");
        PromptButton saveBtn = new PromptButton("保存图片", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                Log.i("gj_app", "保存图片");
                qr_image_view.setDrawingCacheEnabled(true);

                // The copy is made while caching is enabled, because turning caching off destroys
                // the cached bitmap.
                Bitmap bmp = Bitmap.createBitmap(qr_image_view.getDrawingCache());

                qr_image_view.setDrawingCacheEnabled(false);

                saveImageToGallery(bmp);
            }
        });
        PromptButton shareBtn = new PromptButton("分享", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                Log.i("gj_app", "分享");
                qr_image_view.setDrawingCacheEnabled(true);

                Bitmap bmp = Bitmap.createBitmap(qr_image_view.getDrawingCache());

                qr_image_view.setDrawingCacheEnabled(false);

                sharePic(mContext, bmp);
            }
        });
        PromptButton cancelBtn = new PromptButton("取消", null);
        // The sheet has an empty title and three buttons; cancel has no listener and only closes
        // the sheet.
        dialog.showAlertSheet("", true, cancelBtn, shareBtn, saveBtn);
    }

    public void saveImageToGallery(Bitmap bmp) {


        // 首先保存图片
        String storageState = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state counts as writable; any other state stops before a file is
        // created.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            showError("sdcard未使用");
            return;
        }
        File dcimFile = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File appDir = dcimFile.getAbsoluteFile();
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is the current time in milliseconds, so two saves within the same
        // millisecond would write to the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showError("保存失败");
            return;

        } catch (IOException e) {
            e.printStackTrace();
            showError("保存失败");
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // This inserts a copy into the media store; a failure here is only logged, and the
            // scan broadcast and success message still follow.
            MediaStore.Images.Media.insertImage(getApplication().getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        getApplication().sendBroadcast(
                new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
        showInfo("保存成功");
    }

    /**
     * Returns -1 if storage is not mounted or the file cannot be written, and 200 otherwise, even
     * when no app can take the share.
     */
    public int sharePic(Context context, Bitmap bitmap) {

        // 首先保存图片
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            showError("sdcard未使用");
            return -1;
        }
        File dcimFile = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File appDir = dcimFile.getAbsoluteFile();
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        if (!file.exists()) {
            return -1;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        }

        shareIntent.setType("image/jpeg");

        Intent chooser = Intent.createChooser(shareIntent, "分享");
        // The chooser is started only if some activity can handle the send, which avoids
        // ActivityNotFoundException; if none can, nothing is shown.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {

            context.startActivity(chooser);
        }

        return 200;
    }

}
