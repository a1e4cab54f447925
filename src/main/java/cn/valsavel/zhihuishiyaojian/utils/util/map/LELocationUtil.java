/*
 * Requests one location fix with an address from the location SDK and passes it to the registered
 * callback. Each startLocation call builds a new client, configures GPS, bd09ll coordinates and
 * address lookup, then starts it. The first delivered location stops the client before the
 * callback runs. The callback must be set before the fix arrives, or the result is dropped.
 */
package cn.valsavel.zhihuishiyaojian.utils.util.map;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One-shot location through the Baidu location client: startLocation asks for one fix (with its
 * address, in bd09ll) and hands it with its address text to the callback, then stops.
 */
public class LELocationUtil {

    private static final String TAG = "LELocationUtil";
    private final Context mContext;
    private LocationClient mClient;
    private LELocationCallBack mCallback;

    public LELocationUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setmCallback(LELocationCallBack callback) {
        mCallback = callback;
    }

    public void startLocation() {
        try {
            // Privacy consent is declared before the client is constructed. If construction
            // throws, no location is requested and the callback never fires.
            LocationClient.setAgreePrivacy(true);
            mClient = new LocationClient(mContext);
        } catch (Exception e) {
            Log.e(TAG, "location client not available", e);
            return;
        }
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        // A scan span of 0 asks for a single fix instead of periodic updates.
        option.setScanSpan(0);
        mClient.setLocOption(option);
        mClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                stopLocation();
                if (mCallback != null && location != null) {
                    mCallback.didGetLocation(location, location.getAddrStr());
                }
            }
        });
        mClient.start();
    }

    public void stopLocation() {
        if (mClient != null) {
            mClient.stop();
        }
    }
}
