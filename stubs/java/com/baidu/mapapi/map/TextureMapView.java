// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.TextureMapView): the map view (usable from
// XML). No tiles are drawn (no map data on this host); the markers of its BaiduMap are shown as
// icons at their projected places, and tapping one calls the map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextureMapView extends FrameLayout {

    private final BaiduMap map;
    private Point zoomControlsPosition;
    private boolean resumed;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void setZoomControlsPosition(Point point) {
        this.zoomControlsPosition = point;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.destroy();
        showMarkers(new ArrayList<Marker>());
    }

    /** Replaces the marker icons by those of the given markers, higher z-index on top. */
    void showMarkers(List<Marker> markers) {
        removeAllViews();
        List<Marker> ordered = new ArrayList<>(markers);
        Collections.sort(ordered, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        for (final Marker marker : ordered) {
            ImageView icon = new ImageView(getContext());
            if (marker.icon != null) {
                icon.setImageResource(marker.icon.resourceId);
            }
            icon.setTag(marker);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.markerTapped(marker);
                }
            });
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each icon stands with its bottom centre on the marker's point.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker)) continue;
            float[] p = map.toScreen(((Marker) child.getTag()).position);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = Math.round(p[0]);
            int y = Math.round(p[1]);
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
        if (right - left > 0 && bottom - top > 0) {
            map.onViewLaidOut();
        }
    }
}
