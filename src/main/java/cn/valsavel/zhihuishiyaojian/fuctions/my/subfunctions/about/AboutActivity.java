/*
 * Shows the app version and a list of "about" entries loaded from an assets JSON file, and routes
 * list taps by each entry's functionId. Entry 110 starts the update check, entry 100 opens the
 * registration protocol screen, and entry 120 opens the app comment screen. Before checking for
 * updates on Android 8.0 and later, the code makes sure the app may install packages. If it may
 * not, it sends the user to the system settings for this package. The result comes back through
 * onActivityResult, which then runs checkUpdate.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.RegProtocolActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MyHomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyHomeListModel;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.update.AppUpgrade;
import cn.valsavel.zhihuishiyaojian.utils.util.GetJsonDataUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;
import cn.valsavel.zhihuishiyaojian.utils.view.MyListView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    @ViewInject(R.id.list_lv)
    private MyListView listLv;
    private MyHomeListAdapter listAdapter;
    /**
     * The same list instance is handed to the adapter, so a tapped row's position indexes straight
     * into it in onItemClick.
     */
    private List<MyHomeListModel> listModels;
    private String url_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("关于");

        listAdapter = new MyHomeListAdapter(mContext);
        listLv.setAdapter(listAdapter);

        // The listener is attached before any data is shown; taps are only possible once the list
        // is filled just below.
        listLv.setOnItemClickListener(this);

        listModels = generateInfoList();
        // The adapter reads its mList field directly, so notifyDataSetChanged is needed afterwards
        // to redraw the rows.
        listAdapter.mList = listModels;
        listAdapter.notifyDataSetChanged();

        PackageInfo info = MyUtil.getAppVersionInfo(mContext);
        if (info != null) {
            // Gives text such as "1.2(12)" for versionName 1.2 and versionCode 12; if no package
            // info is returned, the label keeps its layout text.
            version_tv.setText(info.versionName + "(" + info.versionCode + ")");
        }
    }

    /**
     * Reads the asset file as a string and lets fastjson map each array element to a
     * MyHomeListModel; the raw List return is assigned to a typed field in onCreate.
     */
    private List generateInfoList() {
        String jsonData = new GetJsonDataUtil().getJson(mContext, "about_functions.json");//获取assets目录下的json文件数据
        return JSON.parseArray(jsonData, MyHomeListModel.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("Item", "" + position);

        // A functionId with no matching case falls through the switch and does nothing.
        MyHomeListModel model = listModels.get(position);
        int functionId = model.functionId;
        switch (functionId) {
            case 110://版本检测
                checkInstallUNKONW();
                break;
            case 100://注册协议
                startActivity(new Intent(mContext, RegProtocolActivity.class));
                break;
            case 120://app评论
                startActivity(new Intent(mContext, LEAppCommentActivity.class));
                break;
        }
    }

    //android8.0安装app需要打开此设置
    private void checkInstallUNKONW() {
        // canRequestPackageInstalls exists only from API 26, so older devices skip the check and
        // go straight to checkUpdate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {

                MyUtil.showAlert(mContext, "提示", "安装应用需要打开未知来源权限，请去设置中开启权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 注意这个是8.0新API
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                        // The settings screen is opened for a result so that returning from it
                        // triggers onActivityResult with REQUEST_INSTALL.
                        startActivityForResult(intent, REQUEST_INSTALL);
                    }
                }, "确定", null, "取消");
            } else {
                checkUpdate();
            }
        } else {
            checkUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_INSTALL:
                // A grant runs the update check; a denial on API 26 and later reopens the
                // unknown-sources settings screen for this package.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    checkUpdate();
                } else {
                    // Permission Denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_INSTALL);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Request code that ties the settings launch to the result handlers in
     * onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_INSTALL = 124;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_INSTALL:
                // Runs without looking at resultCode, so the update check starts whatever the user
                // did in settings.
                checkUpdate();
                break;
        }
    }

    private void checkUpdate() {
        // Joins the server base address and the version-lookup path into the URL that the upgrade
        // helper queries.
        url_check = StringUtils.formatUrl("http://server.example:8440/syjapp/", "/AppUpgradePlan/getNewAppVersion");
        // The singleton must get its context and URL before check is called, because check reads
        // them from the shared instance.
        AppUpgrade.getInstance().setContext(mContext, url_check);
        AppUpgrade.getInstance().check(true, 998);
    }

}
