/*
 * Checks a server URL for a newer app version and offers to open its download. setContext must be
 * called first with a context and the check URL. check compares the server's versionCode with the
 * installed one and shows the update dialog when the server's is higher. The dialog's positive
 * button hands the download URL to download, which opens it with ACTION_VIEW.
 */
package cn.valsavel.zhihuishiyaojian.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSONObject;

/**
 * Update check: asks the check URL for the newest version. Its reply's data is
 * {versionCode:int, versionName, content, downloadUrl}. A versionCode above the app's offers the
 * download (opened with the system's viewer); otherwise, when asked to, tells that the app is
 * current.
 */
public class AppUpgrade {

    /**
     * The shared instance keeps whatever context setContext last gave it until it is replaced.
     */
    private static AppUpgrade instance;
    private Context mContext;
    private String checkUrl;

    public static synchronized AppUpgrade getInstance() {
        if (instance == null) {
            instance = new AppUpgrade();
        }
        return instance;
    }

    public void setContext(Context context, String checkUrl) {
        this.mContext = context;
        this.checkUrl = checkUrl;
    }

    /**
     * @param showNoUpdate tell the user (and show the loading indicator) even when there is no
     *                     newer version or the check fails
     * @param requestCode  request code of the download screen when the context is an Activity
     */
    public void check(final boolean showNoUpdate, final int requestCode) {
        // Takes a local copy so a setContext call made during the request does not change which
        // context this check uses.
        final Context context = mContext;
        // Without a prior setContext, the check does nothing and tells no one.
        if (context == null || checkUrl == null) {
            return;
        }
        PackageInfo info = MyUtil.getAppVersionInfo(context);
        // When version info cannot be read, 0 is used, so any positive server versionCode counts
        // as newer.
        final int currentCode = info == null ? 0 : info.versionCode;
        // showNoUpdate also turns on MyHttpListener's loading indicator, so only a check the user
        // asked for shows it.
        HttpUtil.getInstance(context).get(checkUrl, null, new MyHttpListener(context, showNoUpdate) {
            @Override
            public void onRes(ResultBean resultBean) {
                // A successful reply whose data is not an object shows "已是最新版本". A failed one
                // shows the server's msg through getNoneNilString, and only when showNoUpdate is
                // set.
                if (!resultBean.success || !(resultBean.data instanceof JSONObject)) {
                    if (showNoUpdate) {
                        Toast.makeText(context, resultBean.success ? "已是最新版本" : MyUtil.getNoneNilString(resultBean.msg), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                JSONObject version = (JSONObject) resultBean.data;
                // fastjson's getIntValue gives 0 for a missing key, so a reply without versionCode
                // never offers an update. With 12 installed, a server value of 13 shows the dialog
                // and 12 does not.
                int newCode = version.getIntValue("versionCode");
                if (newCode > currentCode) {
                    showUpdateDialog(context, version, requestCode);
                } else if (showNoUpdate) {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUpdateDialog(final Context context, JSONObject version, final int requestCode) {
        final String url = version.getString("downloadUrl");
        String content = version.getString("content");
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + MyUtil.getNoneNilString(version.getString("versionName")))
                .setMessage(content == null ? "" : content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's requestCode is passed on so the download screen's result
                        // comes back to it.
                        download(context, url, requestCode);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(Context context, String url, int requestCode) {
        // A missing or empty downloadUrl shows a toast and opens nothing.
        if (url == null || url.length() == 0) {
            Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        // The URL passes through MyUtil.getImageUrlString before it is parsed into the view
        // intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyUtil.getImageUrlString(url)));
        // If no app can open the URI, starting the activity throws, and the toast reports it
        // instead of crashing.
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
        }
    }
}
