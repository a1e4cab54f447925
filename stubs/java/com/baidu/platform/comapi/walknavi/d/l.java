// Stand-in for an internal of the Baidu walk-navigation SDK, needed only so that
// src/main/java/com/baidu/platform/comapi/wnplatform/i/h.java compiles: degrees to radians.
package com.baidu.platform.comapi.walknavi.d;

public class l {
    public static double a(double degrees) {
        return Math.toRadians(degrees);
    }
}
