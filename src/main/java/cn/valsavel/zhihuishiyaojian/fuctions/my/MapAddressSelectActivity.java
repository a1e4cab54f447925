package cn.valsavel.zhihuishiyaojian.fuctions.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;
import cn.valsavel.zhihuishiyaojian.utils.util.map.LELocationUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Picks a store address: locates the user, centres the map on the fix and shows its address,
 * which may be edited. "确定" hands back RESULT_OK with "addr" (String), "lat" and "lng"
 * (double, bd09ll), as StoreAddStoreInfoActivity reads them (request 999).
 */
@ContentView(R.layout.activity_map_address_select)
public class MapAddressSelectActivity extends BaseActivity {

    @ViewInject(R.id.bmapView)
    private TextureMapView mapView;

    @ViewInject(R.id.address_et)
    private EditText address_et;

    private BaiduMap baiduMap;
    private double lat;
    private double lng;
    /** True once a fix has arrived, so lat and lng hold a real position. */
    private boolean located;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("选择地址");
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        locate(null);
    }

    @Event(R.id.locate_tv)
    private void locate(View view) {
        LELocationUtil util = new LELocationUtil(mContext);
        util.setmCallback((location, address) -> {
            // A fix without a city counts as failed, as in AddCheckActivity.
            if (location == null || location.getCity() == null) {
                showError("定位失败，请重试");
                return;
            }
            lat = location.getLatitude();
            lng = location.getLongitude();
            located = true;
            address_et.setText(address);
            baiduMap.setMyLocationData(new MyLocationData.Builder()
                    .latitude(lat).longitude(lng).build());
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(17f).build()));
        });
        util.startLocation();
    }

    @Event(R.id.sure_btn)
    private void sure(View view) {
        String addr = address_et.getText().toString().trim();
        if (!located || StringUtils.isBlank(addr)) {
            showError("请先获取地址");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("addr", addr);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }
}
