/*
 * Returns the packages from a fixed list of two map apps that the package manager can find, in
 * list order; an empty list means neither is installed.
 */
package cn.valsavel.zhihuishiyaojian.utils.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Which of the supported map apps (Baidu, Amap) are installed.
 */
public class IsInstalledApp {

    private static final String[] MAP_PACKAGES = {"com.baidu.BaiduMap", "com.autonavi.minimap"};

    public static List<String> hasMap(Context context) {
        List<String> installed = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String pkg : MAP_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, and that
                // exception is the "not installed" signal.
                pm.getPackageInfo(pkg, 0);
                installed.add(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed;
    }
}
