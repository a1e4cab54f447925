/*
 * Static helpers shared across the app, grouped by concern. Each dialog helper builds a custom
 * view, shows it in an AlertDialog whose window background is made transparent, and hands the
 * dialog back to the view. Validators use regular expressions, and the 18-character ID check adds
 * a weighted checksum. Map navigation sends a deep-link URI to one named package and shows a toast
 * on failure. Uploads go through HttpUtil. Database helpers use the DbManager held by
 * MyApplication; when it or the application is missing, they do nothing or return null or an empty
 * list.
 */
package cn.valsavel.zhihuishiyaojian.utils.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.fuctions.home.entity.SearchHistoryModel;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.TokenBean;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserBean;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserDrsBean;
import cn.valsavel.zhihuishiyaojian.fuctions.my.view.ComplaintsReportView;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.DictEntity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.dialog.SyjAlertView;
import cn.valsavel.zhihuishiyaojian.utils.dialog.WPPopListView;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.PopListListener;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.listener.UploadImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * App-wide helpers: dialogs, string and URL helpers, validators, map navigation, file upload and
 * the local database (the xUtils DbManager opened by MyApplication.initData()).
 */
public class MyUtil {

    private static final String TAG = "MyUtil";

    // ===========================================================
    // Dialogs
    // ===========================================================

    public static void showSyjAlert(Context context, String msg) {
        showSyjAlert(context, null, msg, null);
    }

    public static void showSyjAlert(Context context, String msg, AlertListener okListener) {
        showSyjAlert(context, null, msg, okListener);
    }

    /** Without an OK listener only the confirm button shows. */
    public static void showSyjAlert(Context context, String title, String msg, AlertListener okListener) {
        SyjAlertView view = new SyjAlertView(context, title, msg, okListener, null);
        // The dialog exists only after the view has been built, so it is passed to the view
        // afterwards through setDialog.
        view.setDialog(showViewDialog(context, view));
    }

    public static void showPopList(Context context, String title, List<String> list, PopListListener listener) {
        WPPopListView view = new WPPopListView(context, title, list, listener);
        view.setDialog(showViewDialog(context, view));
    }

    /** Shows the dict names with selectIndex marked; the listener gets the chosen index. */
    public static void showDictPopList(Context context, String title, List<DictEntity> dicts, int selectIndex, PopListListener listener) {
        // A null dicts gives an empty list. Names keep the order of dicts, so the index the
        // listener receives maps straight back into dicts.
        List<String> names = new ArrayList<>();
        if (dicts != null) {
            for (DictEntity d : dicts) {
                names.add(d.dictname);
            }
        }
        WPPopListView view = new WPPopListView(context, title, names, listener);
        view.setSelectIndex(selectIndex);
        view.setDialog(showViewDialog(context, view));
    }

    public static void showComplaintView(Context context) {
        ComplaintsReportView view = new ComplaintsReportView(context);
        view.setDialog(showViewDialog(context, view));
    }

    public static void showAlert(Context context, String title, String msg,
                                 DialogInterface.OnClickListener okListener, String okText,
                                 DialogInterface.OnClickListener cancelListener, String cancelText) {
        // AlertDialog.Builder accepts a null listener for either button, and such a button just
        // dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }

    public static void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private static AlertDialog showViewDialog(Context context, View view) {
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.show();
        // Dialog.getWindow may be null, so it is checked before styling.
        if (dialog.getWindow() != null) {
            // With a transparent window background only the custom view is visible, not the
            // default dialog frame behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    // ===========================================================
    // Strings, URLs, sizes
    // ===========================================================

    /** "" for null, otherwise the value's text. */
    public static String getNoneNilString(Object o) {
        return o == null ? "" : o.toString();
    }

    /** A server file name becomes its URL under Constants.URL_IMAGE_GLOBAL; a full URL is kept. */
    public static String getImageUrlString(String name) {
        // Null or empty input gives "" rather than the bare base URL.
        if (name == null || name.length() == 0) {
            return "";
        }
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        // Leading slashes are stripped, so "/up/a.jpg", "//up/a.jpg" and "up/a.jpg" all give the
        // same URL.
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return Constants.URL_IMAGE_GLOBAL + name;
    }

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Maps a message type code to its display label; null and unknown codes get the generic label.
     */
    public static String getMessType(String messType) {
        if (messType == null) {
            return "消息";
        }
        switch (messType) {
            case "31_000001":
                return "群宴分配";
            case "31_000002":
                return "群宴指导";
            case "31_000003":
                return "流动厨师认证";
            case "31_000004":
                return "系统通知";
            case "31_000005":
                return "群宴备案";
            case "31_000006":
                return "入驻审批";
            case "31_000007":
                return "入驻结果";
            default:
                return "消息";
        }
    }

    /**
     * Returns null instead of throwing when the lookup fails, so callers must check for null.
     */
    public static PackageInfo getAppVersionInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ===========================================================
    // Validators
    // ===========================================================

    public static boolean isValidMobilePhoneNumber(String phone) {
        // Eleven digits, starting with 1 and then a digit from 3 to 9: 13800138000 passes, and
        // 12345678901 fails on its second digit.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /** Digits only and small enough for Integer.parseInt. */
    public static boolean isNumeric(String s) {
        // The regex rejects signs, spaces and empty text before parsing. Leading zeros pass, so
        // "007" is true. parseInt then rejects values above Integer.MAX_VALUE, so "2147483648"
        // gives false.
        if (s == null || !s.matches("^\\d+$")) {
            return false;
        }
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 15 digits, or 17 digits and a check character (digit or X) that matches the checksum. */
    public static boolean isValidIdCard(String id) {
        if (id == null) {
            return false;
        }
        // A 15-digit number is accepted on length alone because it has no check character.
        if (id.matches("^\\d{15}$")) {
            return true;
        }
        if (!id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed. The
        // sum mod 11 indexes checks: a sum of 167 leaves 2, so the last character must be X.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // toUpperCase lets a lowercase x match the 'X' entry.
        return Character.toUpperCase(id.charAt(17)) == checks[sum % 11];
    }

    // ===========================================================
    // Map navigation (coordinates are Baidu's bd09ll)
    // ===========================================================

    public static void toBaidu(Context context, Double lng, Double lat) {
        // Missing coordinates make the call a silent no-op.
        if (lng == null || lat == null) {
            return;
        }
        // The destination gives latitude before longitude, and coord_type tells the map app the
        // values are bd09ll.
        Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng
                + "|name:目的地&coord_type=bd09ll&mode=driving&src=" + context.getPackageName());
        startView(context, uri, "com.baidu.BaiduMap");
    }

    /** Amap takes gcj02 coordinates, so the Baidu position is converted first. */
    public static void toGaodeNavi(Context context, Double lng, Double lat) {
        if (lng == null || lat == null) {
            return;
        }
        // Reverses the bd09 shift. It removes the fixed offset, corrects radius and angle by tiny
        // sine and cosine terms, and converts back from polar form. For lng 116.404, lat 39.915,
        // each output lands about 0.0065 and 0.006 lower.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double gLng = z * Math.cos(theta), gLat = z * Math.sin(theta);
        Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + context.getPackageName()
                + "&lat=" + gLat + "&lon=" + gLng + "&dev=0&style=2");
        startView(context, uri, "com.autonavi.minimap");
    }

    private static void startView(Context context, Uri uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package means only that map app may handle the URI; if it is not installed,
        // startActivity throws and the toast appears.
        intent.setPackage(pkg);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showTip(context, "无法打开地图应用");
        }
    }

    // ===========================================================
    // Upload
    // ===========================================================

    /**
     * Uploads a local file (multipart field "file") to file/upload. On success the reply's data
     * holds {imgId, imageurl}.
     */
    public static void newUploadFile(Context context, String path, final UploadImageListener listener) {
        // onStart fires before the path is checked, so a bad path produces onStart followed by
        // onError.
        listener.onStart();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            listener.onError(new IllegalArgumentException("文件不存在: " + path));
            return;
        }
        // The request is posted to the relative path file/upload with the file as its part; the
        // reply comes back through onRes.
        HttpUtil.getInstance(context).upload("file/upload", file, new MyHttpListener(context, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                // Only the reply's success flag decides the outcome. On failure the server's msg,
                // or "" when it is null, becomes the exception message.
                if (resultBean.success) {
                    listener.onSuccess(resultBean);
                } else {
                    listener.onError(new Exception(getNoneNilString(resultBean.msg)));
                }
            }
        });
    }

    // ===========================================================
    // Local database
    // ===========================================================

    private static DbManager db() {
        // A null application or manager turns every database helper below into a no-op or an empty
        // result.
        MyApplication app = MyApplication.getInstance();
        return app == null ? null : app.getDbManager();
    }

    /** Inserts the object, or updates the row that has its id. */
    public static void saveObjectToDb(Object o) {
        DbManager db = db();
        if (db == null || o == null) {
            return;
        }
        try {
            db.saveOrUpdate(o);
        } catch (DbException e) {
            // Failures are only logged, so callers get no sign that nothing was saved.
            Log.e(TAG, "save failed", e);
        }
    }

    public static UserBean getUserBeanInDb() {
        DbManager db = db();
        if (db == null) {
            return null;
        }
        try {
            // findFirst gives null when the table is empty.
            return db.findFirst(UserBean.class);
        } catch (DbException e) {
            Log.e(TAG, "read user failed", e);
            return null;
        }
    }

    public static UserDrsBean getUserDrsBeanInDb(String userId) {
        DbManager db = db();
        if (db == null || userId == null) {
            return null;
        }
        try {
            // Looks up by primary key; an unknown id gives null.
            return db.findById(UserDrsBean.class, userId);
        } catch (DbException e) {
            Log.e(TAG, "read userDrs failed", e);
            return null;
        }
    }

    /** The newest token (each login adds one). */
    public static TokenBean getTokenBeanInDb() {
        DbManager db = db();
        if (db == null) {
            return null;
        }
        try {
            // In xUtils, the true argument of orderBy means descending, so the row with the
            // highest id comes first.
            return db.selector(TokenBean.class).orderBy("id", true).findFirst();
        } catch (DbException e) {
            Log.e(TAG, "read token failed", e);
            return null;
        }
    }

    /** Deletes the token, user and userDrs rows (log out). */
    public static void deleteUserInfoInDb() {
        DbManager db = db();
        if (db == null) {
            return;
        }
        try {
            // The three deletes run in this order and stop at the first exception, so a failure
            // leaves the later tables untouched.
            db.delete(TokenBean.class);
            db.delete(UserBean.class);
            db.delete(UserDrsBean.class);
        } catch (DbException e) {
            Log.e(TAG, "delete user info failed", e);
        }
    }

    /** Newest search first. */
    public static List<SearchHistoryModel> getSearchHistoryInDb() {
        DbManager db = db();
        List<SearchHistoryModel> list = null;
        if (db != null) {
            try {
                // Sorted descending by time. A null result or a read failure becomes an empty list
                // below, so callers never receive null.
                list = db.selector(SearchHistoryModel.class).orderBy("time", true).findAll();
            } catch (DbException e) {
                Log.e(TAG, "read history failed", e);
            }
        }
        return list == null ? new ArrayList<SearchHistoryModel>() : list;
    }

    public static void deleteSearchHistoryInDb() {
        DbManager db = db();
        if (db == null) {
            return;
        }
        try {
            // Removes every history row; errors are only logged.
            db.delete(SearchHistoryModel.class);
        } catch (DbException e) {
            Log.e(TAG, "delete history failed", e);
        }
    }
}
