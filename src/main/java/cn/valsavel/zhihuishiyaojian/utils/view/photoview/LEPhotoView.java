/*
 * Compound view that keeps a list of ImageModel entries, shows them in a four-column grid, and
 * grows the list by taking or picking a photo and uploading it. Control leaves the view when it
 * calls startActivityForResult on the host Activity, and returns only when that Activity calls
 * onAcvitityResult; the camera file is held in a field across that gap. Uploads run through
 * MyUtil.newUploadFile behind a progress HUD, and each success appends a model flagged as local.
 * The adapter holds the same list object, so every list replacement is passed to it.
 */
package cn.valsavel.zhihuishiyaojian.utils.view.photoview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter.ImageGridViewAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.fuctions.tabbar.ImageActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.listener.UploadImageListener;
import cn.valsavel.zhihuishiyaojian.utils.view.MyGridView;
import cn.valsavel.zhihuishiyaojian.utils.view.photoview.listener.LEPhotoViewListener;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of photos with a trailing "add" cell. Adding asks for the camera (request 1001) or the
 * gallery (request 1002) through the Activity given with setActivity; that Activity forwards the
 * result to onAcvitityResult, which uploads the file and appends the server's ImageModel
 * (imgId, imageurl). Tapping a photo opens it full screen. In display mode there is no add cell
 * and no delete button.
 */
public class LEPhotoView extends LinearLayout {

    /**
     * Request codes that the host Activity must pass back unchanged to onAcvitityResult.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_ALBUM = 1002;

    private Activity mActivity;
    private LEPhotoViewListener mListener;
    /**
     * Shared by reference with the adapter; replace it only through setImageList so both stay in
     * step.
     */
    private List<ImageModel> imageList = new ArrayList<>();
    private ImageGridViewAdapter adapter;
    /**
     * Copied into adapter.isForDisplay; also checked on clicks so the trailing cell never starts
     * adding in display mode.
     */
    private boolean forDisplay;
    /**
     * Output file of the pending capture. The camera returns no path, so this must survive until
     * onAcvitityResult.
     */
    private File cameraFile;
    private KProgressHUD hud;

    public LEPhotoView(Context context) {
        super(context);
        init(context);
    }

    public LEPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LEPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        if (context instanceof Activity) {
            // When inflated in an Activity, that Activity becomes the host by default; setActivity
            // can replace it.
            mActivity = (Activity) context;
        }
        MyGridView grid = new MyGridView(context);
        grid.setNumColumns(4);
        // 6 dp gaps between cells, converted to pixels for the current density.
        int space = MyUtil.dp2px(context, 6);
        grid.setHorizontalSpacing(space);
        grid.setVerticalSpacing(space);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new ImageGridViewAdapter(context);
        adapter.mList = imageList;
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last image belong to the add cell drawn after the photos; in
                // display mode a tap there does nothing.
                if (position < imageList.size()) {
                    showImage(imageList.get(position));
                } else if (!forDisplay) {
                    addPhoto();
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setListener(LEPhotoViewListener listener) {
        mListener = listener;
    }

    public void setImageList(List<ImageModel> list) {
        // Null becomes a new empty list, so getImageList never returns null. A non-null list is
        // used as given, so later uploads append to the caller's own list.
        imageList = list == null ? new ArrayList<ImageModel>() : list;
        adapter.mList = imageList;
        adapter.notifyDataSetChanged();
    }

    /** Never null. */
    public List<ImageModel> getImageList() {
        return imageList;
    }

    public void setForDisplay(boolean forDisplay) {
        this.forDisplay = forDisplay;
        // The adapter keeps its own flag, so both are set and the grid is redrawn.
        adapter.isForDisplay = forDisplay;
        adapter.notifyDataSetChanged();
    }

    /** Offers the camera or the gallery. */
    public void addPhoto() {
        if (mListener != null) {
            // The listener is told before the chooser appears, even if the user then cancels.
            mListener.photoViewDidAddPhoto(this);
        }
        new AlertDialog.Builder(getContext())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, taking a photo; any other index opens the
                        // gallery.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            choosePhoto();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void takePhoto() {
        // Needs a non-null mActivity from init or setActivity. Uses the external cache, or the
        // internal cache when external is unavailable.
        File dir = mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir();
        // A timestamped name keeps each capture in its own file.
        cameraFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider configured for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Gives the camera app temporary access to this URI so it can write the picture.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, REQUEST_ALBUM);
    }

    private void start(Intent intent, int requestCode) {
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the intent, only a toast appears and nothing is added.
            Toast.makeText(getContext(), "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** Takes the picker's result (request 1001 or 1002) and uploads the photo. */
    public void onAcvitityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK, any other request code leaves path null and shows the no-image toast, so
        // the host should forward only these two codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            // The camera writes into cameraFile and may return no data Intent, so the file's
            // existence is the success test.
            if (cameraFile != null && cameraFile.isFile()) {
                path = cameraFile.getAbsolutePath();
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (data != null && data.getData() != null) {
                // Gallery results are content URIs with no file path, so the bytes are first
                // copied into the cache for upload.
                path = copyToCache(data.getData());
            }
        }
        if (path == null) {
            Toast.makeText(getContext(), "未获取到图片", Toast.LENGTH_SHORT).show();
            return;
        }
        upload(path);
    }

    private String copyToCache(Uri uri) {
        // Always named .jpg whatever the source type; the timestamp keeps names distinct.
        File out = new File(getContext().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // openInputStream may return null; the null path then makes the caller show the
            // no-image toast.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Any read or write failure gives null, which the caller reports as no image.
            Log.e("LEPhotoView", "cannot read " + uri, e);
            return null;
        }
    }

    private void upload(final String path) {
        MyUtil.newUploadFile(getContext(), path, new UploadImageListener() {
            @Override
            public void onStart() {
                // The HUD needs a live Activity window; without one the upload still runs, just
                // with no indicator.
                if (mActivity != null && !mActivity.isFinishing()) {
                    // Cancelling the HUD only hides it; the upload continues and its result is
                    // still handled.
                    hud = KProgressHUD.create(mActivity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true).setAnimationSpeed(1).setDimAmount(0.5f);
                    hud.show();
                }
            }

            @Override
            public void onSuccess(ResultBean result) {
                hideHud();
                // result.data is already a parsed object, so it is serialized back to JSON and
                // read as ImageModel to pick up imgId and imageurl. Null data serializes to "null"
                // and parses to null, which becomes a blank model.
                ImageModel model = JSON.parseObject(JSON.toJSONString(result.data), ImageModel.class);
                if (model == null) {
                    model = new ImageModel();
                }
                // Set after parsing so that fields in the server reply cannot overwrite them.
                model.localPath = path;
                model.isLocalImage = true;
                imageList.add(model);
                adapter.mList = imageList;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                hideHud();
                // The message is either the server's msg when success was false or the
                // file-missing text from newUploadFile.
                Toast.makeText(getContext(), "图片上传失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideHud() {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
        // Cleared so the next upload creates a new HUD.
        hud = null;
    }

    private void showImage(ImageModel model) {
        // Models without a server URL, such as those from a reply missing imageurl, do not open.
        if (model.imageurl == null || model.imageurl.length() == 0) {
            return;
        }
        Intent intent = new Intent(getContext(), ImageActivity.class);
        // Only this one URL is passed, under the extra key "mList", so the viewer gets a single
        // image.
        intent.putExtra("mList", model.imageurl);
        getContext().startActivity(intent);
    }
}
