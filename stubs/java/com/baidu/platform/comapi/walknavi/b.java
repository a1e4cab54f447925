// Stand-in for an internal of the Baidu walk-navigation SDK, needed only so that
// src/main/java/com/baidu/platform/comapi/wnplatform/i/h.java compiles: the navigation engine
// singleton, with its map part (K: rotation h() and status j()) and its guidance part (H: takes
// each fix).
package com.baidu.platform.comapi.walknavi;

import com.baidu.mapapi.map.MapStatus;

public class b {

    /** The map as the navigation sees it: its rotation and status (null while no map is shown). */
    public static class MapPart {
        private double rotation;
        private MapStatus status;

        public double h() {
            return rotation;
        }

        public MapStatus j() {
            return status;
        }
    }

    /** The guidance: keeps the last fix it was given. */
    public static class GuidePart {
        private double[] lastFix;

        public void a(double latitude, double longitude, double accuracy, double heading, float speed, float altitude) {
            lastFix = new double[]{latitude, longitude, accuracy, heading, speed, altitude};
        }
    }

    private static final b INSTANCE = new b();

    private final MapPart map = new MapPart();
    private final GuidePart guide = new GuidePart();

    public static b a() {
        return INSTANCE;
    }

    public MapPart K() {
        return map;
    }

    public GuidePart H() {
        return guide;
    }
}
