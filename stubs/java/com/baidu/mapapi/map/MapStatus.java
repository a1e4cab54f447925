// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatus): where the map looks (centre
// "target" and zoom level, rotation and overlook angles) and, for the status a BaiduMap reports,
// the visible rectangle "bound".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    /** The visible rectangle; null in a status built by a Builder (no view yet). */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float rotate, float overlook, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
        this.bound = bound;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Unset parts (NaN zoom, null target) keep the map's current value when applied. */
        public MapStatus build() {
            return new MapStatus(target, zoom, 0, 0, null);
        }
    }
}
