/*
 * Holds app-wide values: a mutable static bottom-bar height that starts at 0, plus fixed app id
 * and key strings.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu;

import android.content.Context;

public class Constants {
    public static  int BOTTOM_BAR_HEIGHT = 0;
    public static final String APP_ID="YOUR_APP_ID";
    public static final String APP_AK="YOUR_APP_AK";
    private Context context;
    public Constants(Context context){
        this.context = context;
    }
}
