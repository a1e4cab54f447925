// Stand-in for an internal of the Baidu walk-navigation SDK, needed only so that
// src/main/java/com/baidu/platform/comapi/wnplatform/i/h.java compiles: one location fix
// (a latitude, b longitude, c accuracy, d heading in degrees, e speed, f altitude).
package com.baidu.platform.comapi.wnplatform.model.datastruct;

public class a {
    public double a;
    public double b;
    public double c;
    public double d;
    public float e;
    public float f;
}
