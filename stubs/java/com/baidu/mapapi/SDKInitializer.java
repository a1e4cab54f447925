// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): SDK start-up. The stand-in
// map needs no native code, key or network, so this only records the consent and the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean agreePrivacy;
    private static Context appContext;

    private SDKInitializer() {
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
