/*
 * Application subclass that starts the app's libraries and keeps a list of live activities.
 * onCreate stores the static instance and starts xUtils, then reads a stored consent value to
 * decide whether initData runs now; initData is public and can also be called later, for example
 * once consent is given. initData sets up crash reporting, the activity tracker, the map SDK and
 * the xUtils database, and marks the user as logged in when a token record exists. exit finishes
 * every tracked activity and ends the process.
 */
package cn.valsavel.zhihuishiyaojian.utils.baseactivity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.valsavel.zhihuishiyaojian.utils.util.CrashHandler;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MyApplication extends Application
{
    /**
     * Login state. initData sets it to true when a stored token is found, and setLogin(false) also
     * wipes the stored user info.
     */
    public boolean isLogin;
    /**
     * Assigned in onCreate, so getInstance returns null until the system has run onCreate.
     */
    private static MyApplication instance;
    /**
     * Filled and emptied by the lifecycle callbacks registered in init, in creation order; exit
     * walks it to finish what is left.
     */
    private List<Activity> activityList = Collections.synchronizedList(new ArrayList<Activity>());
    private DbManager db;

    public static MyApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // 1、 xUtils配置，初始化
        x.Ext.init(this);
        x.Ext.setDebug(true);

        // 2、 读取协议授权信息
        SharedPreferences sp = this.getSharedPreferences("protocolPop", Context.MODE_PRIVATE);
        int protocolPop = sp.getInt("protocolPop", -1);
        // Only a stored positive value starts Bugly, the maps SDK and the database; with the -1
        // default none of these run, and db stays null until initData() is called.
        if (protocolPop > 0) {
            initData();
        }

    }

    public void initData() {
        // 3、 初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.enableBugly(true);

        // 4、 初始化 常驻资源
        init();

        // 5、 初始化数据库
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("lzsa")
                .setDbVersion(1)
                .setAllowTransaction(true);
        try {
            // If opening fails, the exception is only printed and getDbManager() returns null.
            db = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // This only ever sets the flag to true; a missing token leaves isLogin as it was.
        if (MyUtil.getTokenBeanInDb() != null){
            setLogin(true);
        }

    }

    public DbManager getDbManager() {
        return db;
    }

    /**
     * Passing false also deletes the stored user info through MyUtil; passing true only sets the
     * flag.
     */
    public void setLogin(boolean login) {
        isLogin = login;
        if (!login) {
            MyUtil.deleteUserInfoInDb();
        }
    }

    // 初始化程序所需要的数据，可选
    private void init()
    {
        // 捕捉异常
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

        // 初始化activity栈，用于activity管理
        activityList = Collections.synchronizedList(new ArrayList<Activity>());

        // These callbacks keep activityList in step with the activity lifecycle: each created
        // activity is appended and each destroyed one removed, so the list holds the activities
        // not yet destroyed.
        registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                super.onActivityCreated(activity, savedInstanceState);
                Log.i(activity.getLocalClassName(), " is created");
                activityList.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                super.onActivityDestroyed(activity);
                activityList.remove(activity);
                Log.i("as", " is destroyed");
            }
        });

        // 百度地图
        initBaiDuMap();
    }

    // 百度地图
    private void initBaiDuMap()
    {
        // Privacy agreement is recorded before initialize, the order the map SDK expects.
        SDKInitializer.setAgreePrivacy(this, true);
        SDKInitializer.initialize(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
    }

    // 退出引用程序
    public void exit()
    {
        // Removing through the iterator lets the loop empty the list while walking it; calling
        // remove on the list inside the loop would throw ConcurrentModificationException.
        Iterator<Activity> iterator = activityList.iterator();


        Log.i("remain count", activityList.size() + "");
        while (iterator.hasNext())
        {
            Activity activity = iterator.next();
            activity.finish();
            iterator.remove();
            Log.i("finish activity", activity.getClass().getSimpleName());
        }

        activityList.clear();

        // Terminates the process with status 0, so nothing after this call runs.
        System.exit(0);


    }

}
