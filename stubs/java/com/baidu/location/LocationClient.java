// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). This host has no GPS
// or network location: the device's position is a setting, the system properties
// "stub.location.lat" / "stub.location.lng" (default 36.061, 103.834) and, for the address,
// "stub.location.city" / "stub.location.address" (default 示例市 / 示例市东城区东关街1号).
// After start() it delivers a fix to the registered listeners from the main loop, and again every
// scan span (when that is 1000 ms or more) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static boolean agreePrivacy;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = currentLocation();
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            } else {
                started = false;
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private BDLocation currentLocation() {
        double lat = number("stub.location.lat", 36.061);
        double lng = number("stub.location.lng", 103.834);
        String city = null;
        String address = null;
        if (option.needAddress) {
            city = System.getProperty("stub.location.city", "示例市");
            address = System.getProperty("stub.location.address", "示例市东城区东关街1号");
        }
        return new BDLocation(lat, lng, 30f, 0f, city, address);
    }

    private static double number(String property, double fallback) {
        String value = System.getProperty(property);
        if (value == null) return fallback;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
