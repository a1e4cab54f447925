// Stand-in for an internal of the Baidu walk-navigation SDK, needed only so that
// src/main/java/com/baidu/platform/comapi/wnplatform/i/h.java compiles: the location host that
// owns h; d counts the fixes handled.
package com.baidu.platform.comapi.wnplatform.i;

public class f {
    public static int d;
}
