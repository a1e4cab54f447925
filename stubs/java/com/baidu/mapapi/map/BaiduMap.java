// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map controller of a
// TextureMapView. It keeps the map status (centre, zoom) and reports the visible rectangle for the
// view's size (Web-Mercator projection, 256-pixel world at zoom 0); it keeps the markers added,
// which the view shows as tappable icons, and the user's location data.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Where a new map looks before anything moves it. */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
    private static final float DEFAULT_ZOOM = 12f;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    private final TextureMapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = DEFAULT_TARGET;
    private float zoom = DEFAULT_ZOOM;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private boolean loaded;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** Moves the map at once to the status's centre and zoom (parts the status leaves unset stay). */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus status = update.status;
        if (status.target != null) {
            target = status.target;
        }
        if (!Float.isNaN(status.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom));
        }
        view.requestLayout();
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, 0, 0, bounds());
    }

    public void clear() {
        markers.clear();
        view.showMarkers(markers);
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            Overlay overlay = option.newOverlay();
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
            added.add(overlay);
        }
        view.showMarkers(markers);
        return added;
    }

    // ---- used by TextureMapView ----

    void onViewLaidOut() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    boolean markerTapped(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    void destroy() {
        markers.clear();
        mapLoadedCallback = null;
        markerClickListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** Screen position (px from the view's top left) of a point, for the view's current size. */
    float[] toScreen(LatLng point) {
        double scale = worldSize();
        float x = (float) ((worldX(point.longitude) - worldX(target.longitude)) * scale + width() / 2.0);
        float y = (float) ((worldY(point.latitude) - worldY(target.latitude)) * scale + height() / 2.0);
        return new float[]{x, y};
    }

    private void postLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedCallback != null) {
                    mapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    private LatLngBounds bounds() {
        double scale = worldSize();
        double cx = worldX(target.longitude);
        double cy = worldY(target.latitude);
        double halfW = width() / 2.0 / scale;
        double halfH = height() / 2.0 / scale;
        LatLng northeast = new LatLng(latitude(cy - halfH), longitude(cx + halfW));
        LatLng southwest = new LatLng(latitude(cy + halfH), longitude(cx - halfW));
        return new LatLngBounds(northeast, southwest);
    }

    private int width() {
        if (view.getWidth() > 0) return view.getWidth();
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int height() {
        if (view.getHeight() > 0) return view.getHeight();
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** World size in pixels at the current zoom. */
    private double worldSize() {
        return 256.0 * Math.pow(2, zoom);
    }

    /** Longitude to a world coordinate in 0..1. */
    private static double worldX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /** Latitude to a world coordinate in 0..1 (0 = north). */
    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    private static double latitude(double y) {
        double n = Math.PI - 2 * Math.PI * y;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
