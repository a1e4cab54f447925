// Stand-in for an internal of the Baidu walk-navigation SDK, needed only so that
// src/main/java/com/baidu/platform/comapi/wnplatform/i/h.java compiles: the walking arrow, which
// keeps the tilt and heading (radians) it was last given.
package com.baidu.platform.comapi.walknavi.d;

public class e {
    private static final e INSTANCE = new e();

    private double tilt;
    private double heading;
    private int mode;

    public static e c() {
        return INSTANCE;
    }

    public void a(double tilt, double heading, int mode) {
        this.tilt = tilt;
        this.heading = heading;
        this.mode = mode;
    }
}
