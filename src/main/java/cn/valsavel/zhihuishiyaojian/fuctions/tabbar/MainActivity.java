/*
 * Hosts the app's five-tab home screen and routes actions that come from outside the tabs.
 * onCreate builds the tab bar, registers a receiver for the "qunyan" and "qunyan_f" broadcasts,
 * styles the status bar, locks the screen to portrait and starts the unknown-sources check that
 * leads to the upgrade check. The receiver either queues a jump to tab 3, which onResume applies
 * once, or starts a QR scan. A scan may pass through the camera permission request; its result
 * reaches onActivityResult, where the scanned text opens a web page, a store detail screen, a
 * browser or an alert.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.tabbar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.HomeFragment;
import cn.valsavel.zhihuishiyaojian.fuctions.home.HomeWebActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.login.LoginActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.MingChuHomeFragment;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.StoreDetailActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.MyHomeFragment;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.QunYanHomeFragment;
import cn.valsavel.zhihuishiyaojian.fuctions.scan.ScanFragment;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.update.AppUpgrade;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.PermissionsChecker;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;
import cn.valsavel.zhihuishiyaojian.utils.view.StatusBarUtil;

import com.hjm.bottomtabbar.BottomTabBar;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class MainActivity extends FragmentActivity {
    private BottomTabBar bottomTabBar;
    /**
     * The last tab the user may stay on. Tab 3 is recorded only when the user is logged in, and
     * onResume uses this value to switch back.
     */
    private int currentIndex;
    /**
     * Tab to select on the next onResume. Values 0..4 are applied once and then reset to -1. The
     * field starts at 0, so the first onResume selects tab 0.
     */
    private int jumpIndex;

    // 扫码请求码
    private int REQUEST_CODE_SCAN = 999;

    private static final int REQUEST_CODE = 0;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    private Context mContext;
    HttpUtil mHttpUtil;
    private TestReceiver receiver;

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;
    private static final int REQUEST_INSTALL = 124;

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * Upgrade-check address, built in checkUpdate and passed to AppUpgrade.
     */
    private String url_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;
        mHttpUtil = HttpUtil.getInstance(this);

        bottomTabBar = findViewById(R.id.mb);
        // Tab positions follow the order of the addTabItem calls: 0 首页, 1 明厨亮灶, 2 四品一械, 3 群宴管理, 4
        // 我的. onResume and the receiver rely on these indices.
        bottomTabBar.init(getSupportFragmentManager())
                .setFontSize(10)
                .setImgSize(23, 23)
                .setChangeColor(getResources().getColor(R.color.colorPrimary), Color.DKGRAY)
                .addTabItem("首页", R.mipmap.home1, R.mipmap.home2, HomeFragment.class)
                .addTabItem("明厨亮灶", R.mipmap.mclz1, R.mipmap.mclz2, MingChuHomeFragment.class)
                .addTabItem("四品一械", R.mipmap.icon_tab_spyx_sel, R.mipmap.icon_tab_spyx_nor, ScanFragment.class)
                .addTabItem("群宴管理", R.mipmap.qygl1, R.mipmap.qygl2, QunYanHomeFragment.class)
                .addTabItem("我的", R.mipmap.my1, R.mipmap.my2, MyHomeFragment.class)
                .isShowDivider(true)
                .setOnTabChangeListener(new BottomTabBar.OnTabChangeListener() {
                    @Override
                    public void onTabChange(int position, String name, View view) {
                        // Tab 3 requires login. When logged out, the login screen opens and
                        // currentIndex keeps the previous tab, so onResume can switch back.
                        if(position == 3){
                            if(!MyApplication.getInstance().isLogin){
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                MainActivity.this.startActivity(intent);
                            }
                            else
                                currentIndex = position;
                        }
                        else
                            currentIndex = position;
                    }
                });

        receiver = new TestReceiver();
        // Both actions go to the same receiver, which branches on the "type" extra rather than on
        // the action.
        IntentFilter filter = new IntentFilter("qunyan");
        filter.addAction("qunyan_f");
        // Registered here and unregistered in onDestroy, so broadcasts arrive only while this
        // activity exists.
        registerReceiver(receiver, filter);
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        //设置状态栏使用深色文字图标风格
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //不支持深色风格时设置状态栏颜色
            StatusBarUtil.setStatusBarColor(this,R.color.colorLightWhite);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //是否允许安装未知的apk
        checkInstallUNKONW();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("RESUME", "mb.index = " + bottomTabBar.getTabBar().getCurrentTab() + ", index = " + currentIndex);
        if (bottomTabBar.getTabBar().getCurrentTab() == 2) {
            bottomTabBar.setCurrentTab(currentIndex);
        }
        // A logged-out user who comes back from the login screen without logging in is moved from
        // tab 3 back to the tab recorded before it.
        if(bottomTabBar.getTabBar().getCurrentTab() == 3){
            if(!MyApplication.getInstance().isLogin)
                bottomTabBar.setCurrentTab(currentIndex);
        }

        // A jump queued by the receiver is applied after the checks above and then consumed, so it
        // happens only once.
        if((jumpIndex >= 0 && jumpIndex <= 4)){
            bottomTabBar.setCurrentTab(jumpIndex);
            jumpIndex = -1;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. Without this call the registration would
        // outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    // 广播接收者
    public class TestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "type" extra picks the action: "TYPE1" queues tab 3 for the next onResume, and
            // "scan" starts scanning at once.
            String type = intent.getStringExtra("type");
            switch (type) {
                case "TYPE1":
                    Log.i("gj_app", "broadcast test");
                    // 跳转至群宴管理页面
                    jumpIndex = 3;
                    // qunyan_f's sub-tab ("ji") is kept for a 群宴管理 tab that this jump creates
                    if (intent.hasExtra("ji")) getIntent().putExtra("ji", intent.getIntExtra("ji", -1));
                    break;
                case "scan":
                    goScan();
                    break;
            }
        }
    }

    private void goScan(){
        // Runtime permissions exist only above API 22, so older versions go straight to the
        // scanner.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(getApplication(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // 跳转到扫码页面
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            } else {
                // The answer arrives in onRequestPermissionsResult under
                // PERMISSION_CAMERA_REQUEST_CODE, which opens the scanner if access is granted.
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            }
        } else {
            // 跳转到扫码页面
            Intent intent = new Intent(mContext, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit through MyApplication. Example: a press at
            // t=5000 after one at t=4000 exits. A press at t=6500 instead shows the hint again and
            // restarts the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exit();
            }
            // Consuming the event keeps the default back handling from finishing only this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理扫码结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                // codedContent holds the decoded text. Only text starting with "http" is acted on;
                // any other content is ignored.
                String content = data.getStringExtra("codedContent");
                if(content.startsWith("http")){
                    // Links that contain enterpriseId open an in-app screen. Any other http link
                    // is shown as text in an alert.
                    if(content.contains("enterpriseId")){
                        String enterpriseId = getValueByName(content,"enterpriseId");
                        String cateringEnterpriseId = getValueByName(content,"cateringEnterpriseId");

                        String type = getValueByName(content, "type");
                        String style = getValueByName(content, "style");
                        // style "1" opens the web detail page whatever ids are present. Each value
                        // is decoded and then re-encoded, so an already-encoded value is not
                        // encoded twice. The time parameter gives every opened URL a different
                        // query.
                        if("1".equals(style)){
                            Intent intent = new Intent(mContext, HomeWebActivity.class);
                            String url = "http://app.example:8440/mobile/index.html#/category/detail?type=" + Uri.encode(Uri.decode(type)) + "&enterpriseId=" + Uri.encode(Uri.decode(enterpriseId)) + "&style=" + Uri.encode(Uri.decode(style)) + "&time=" + System.currentTimeMillis();
                            intent.putExtra("url", url);
                            intent.putExtra("type", 10);
                            startActivity(intent);
                        }else if(enterpriseId != null && cateringEnterpriseId != null) {
                            Intent intent = new Intent(mContext, StoreDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", enterpriseId);
                            bundle.putString("ceid", cateringEnterpriseId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(enterpriseId != null) {
                            Intent intent = new Intent(mContext, StoreDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", enterpriseId);
                            bundle.putString("ceid", "");
                            bundle.putInt("type", 1);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(content));
                            mContext.startActivity(browserIntent);
                        }
                    }else {
                        MyUtil.showSyjAlert(mContext, "扫描内容", content, null);
                    }
                }
            }
        }else if(requestCode == REQUEST_INSTALL){
            checkUpdate();
        }
    }

    /**
     * Takes everything after the first "?" (the whole string if there is none, since indexOf gives
     * -1), splits it on "&" and returns the first parameter that contains name, with "name="
     * removed. Example: for "a?x=1&enterpriseId=7" and name enterpriseId, it returns "7". If
     * nothing matches it returns null. The value comes back still URL-encoded.
     */
    private String getValueByName(String url, String name) {
        int i = url.indexOf("?");
        String query = url.substring(i + 1);
        String[] params = query.split("&");
        for (String param : params) {
            if (param.contains(name)) {
                return param.replace(name + "=", "");
            }
        }
        return null;
    }

    /**
     * On API 26 and later, the user is asked to allow installs from this app, and the settings
     * screen returns through onActivityResult with REQUEST_INSTALL. Below API 26, or when installs
     * are already allowed, the update check runs at once.
     */
    private void checkInstallUNKONW(){
        //判断如果是8.0，需要判断是否允许安装未知应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                MyUtil.showAlert(mContext, "提示", "安装应用需要打开未知来源权限，请去设置中开启权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_INSTALL);
                    }
                }, "确定", null, "取消");
            } else {
                checkUpdate();
            }
        }else {
            checkUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PERMISSION_CAMERA_REQUEST_CODE:
                // 摄像头权限回调
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 跳转到扫码页面
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                } else {
                    Toast.makeText(this, "拍照权限被拒绝", Toast.LENGTH_LONG).show();
                }
                break;
            // REQUEST_INSTALL is also handled as a permission result. A grant runs the update
            // check, and a denial on API 26+ reopens the unknown-sources settings screen.
            case REQUEST_INSTALL:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    checkUpdate();
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_INSTALL);
                    }
                }
                break;
        }

    }

    private void checkUpdate(){
        url_check = StringUtils.formatUrl("http://app.example:8440/syjapp/", "/AppUpgradePlan/getNewAppVersion");
        // The context and address must be set on the shared AppUpgrade instance before check is
        // called.
        AppUpgrade.getInstance().setContext(mContext, url_check);
        AppUpgrade.getInstance().check(false, 998);
    }
}
