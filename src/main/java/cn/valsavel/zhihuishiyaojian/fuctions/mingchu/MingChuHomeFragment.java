/*
 * Shows food-service enterprises as markers on a map around the user's position, and lets the user
 * search them, open a detail screen or start navigation. initMap starts a location client whose
 * listener copies the visible map bounds into the current* fields on each fix. A pool thread
 * started by mapListener turns changed bounds into message 1. The main-thread handler answers it
 * with getMapPointData, which fetches the enterprises inside those bounds and redraws the markers
 * in showEnterprises. A marker click or a single search hit goes to popEnterprise, which fills and
 * shows a dimming bottom popup whose buttons lead to the detail screen or the navigation sheet;
 * onDestroy nulls mMapView, which also ends the polling thread.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.MingChuListActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.PermissionsActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.qrcode.adapter.QrcodeSearchAdapter;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseFragment;
import cn.valsavel.zhihuishiyaojian.utils.dialog.CommonPopupWindow;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.IsInstalledApp;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.PermissionsChecker;
import cn.valsavel.zhihuishiyaojian.utils.util.ThreadUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchView;
import cn.valsavel.zhihuishiyaojian.utils.view.LESearchViewCallBack;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

/**
 * onCreateView must run before onActivityCreated, because the latter and every init method read
 * the inflated view and the markerMap built there.
 */
public class MingChuHomeFragment extends BaseFragment {


    /**
     * If either of these is missing, onActivityCreated launches PermissionsActivity with request
     * code 10010.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Created in initAddress and stopped in onDestroy, which calls it without a null check.
     */
    LocationClient mLocClient;
    private PermissionsChecker mPermissionsChecker;     // 权限检查
    private Activity activity;
    private LESearchView search_view;
    private QrcodeSearchAdapter mAdapter;
    private RecyclerView list_view;
    // volatile: the mapListener thread reads it to know when the fragment is destroyed.
    private volatile TextureMapView mMapView = null;
    private BaiduMap mBaiduMap;
    private View view;
    private CommonPopupWindow window;

    /**
     * Written by the location listener on each fix. They are compared against the sent bounds
     * below to decide whether to refetch. volatile, so the pool thread sees each new fix.
     */
    private volatile double currentMinLat, currentMinLng, currentMaxLat, currentMaxLng;
    /**
     * Bounds last sent to the server, written only by the polling thread and read by
     * getMapPointData on the main thread. They start at 0.0, so the first fix with non-zero bounds
     * differs and triggers a fetch.
     */
    private volatile double minLat, minLng, maxLat, maxLng;

    /**
     * Set only by popEnterprise; goNav and toCurrentEnterpriseDetail read it, so they rely on the
     * popup having been shown first.
     */
    private EnterpriseInfo currentEnterprise;

    private TextView titleText, addressText, safeLevelText;
    private ImageView safeLevelIcon, nav_iv;

    private ViewGroup infoLayout, levelLayout;

    /**
     * Activity window that popEnterprise dims to alpha 0.3 and the popup's dismiss listener
     * restores to 1.
     */
    private Window baseWin;

    /**
     * Maps isBks 0, 1 and 2 to marker icons; showEnterprises forces any other isBks to 0 before
     * the lookup.
     */
    private Map<Integer, Integer> markerMap;
    /**
     * Safety-level code to a map holding display text under "value" and a Drawable under "icon",
     * filled by initDict.
     */
    private Map<String, Map<String, Object>> safetyLevelMap = new HashMap<>();

    /**
     * Last search result; the adapter shows this same list, so a clicked row's position indexes it
     * directly.
     */
    private List<EnterpriseInfo> searchDatas;


    /**
     * True until the first fix, which centres the map once; later fixes leave the centre alone, so
     * the user's panning is kept.
     */
    private boolean inStart = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getMapPointData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_ming_chu_home, container, false);
        activity = getActivity();
        markerMap = new HashMap<>();
        markerMap.put(0, R.mipmap.fix2);
        markerMap.put(1, R.mipmap.fix4);
        markerMap.put(2, R.mipmap.fix1);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActivityTitle("明厨亮灶");
        // The list icon opens the full enterprise list screen.
        ImageView to_list = view.findViewById(R.id.to_list);
        to_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toEnterpriseList();
            }
        });

        search_view = view.findViewById(R.id.search_view);
        // Only the search action matters here; focus changes are ignored.
        search_view.setSearchCallBack(new LESearchViewCallBack() {
            @Override public void searchFocusChanged(boolean isFocus) {
            }
            @Override
            public void searchAciton(String keyWord) {
                searchEnterprises();
            }
        });

        // initDict calls getResources, so it needs the fragment attached, which holds by
        // onActivityCreated.
        initMap();
        initPopupWindow();
        initDict();

        // Starts empty; searchEnterprises swaps in results with setNewData.
        mAdapter = new QrcodeSearchAdapter(R.layout.item_mingchu_home_search_list, new ArrayList<EnterpriseInfo>());   // 初始化Adapter
        list_view = view.findViewById(R.id.list_view);
        list_view.setVisibility(View.GONE);

        list_view.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        list_view.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen for the tapped row without showing the map popup.
                EnterpriseInfo info = searchDatas.get(position);
                toEnterpriseDetail(info);
            }
        });


        mPermissionsChecker = new PermissionsChecker(getActivity());
        // Location tracking has already started in initMap when this check runs.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startActivityForResult(getActivity(), 10010, PERMISSIONS);
        }
    }

    /**
     * Opens the list screen with an empty bundle, so no filter or position is passed along.
     */
    private void toEnterpriseList() {
        Intent intent = new Intent(activity, MingChuListActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the bottom popup once. Its initView hook stores the text and layout views in fields,
     * and popEnterprise writes to those fields, so the popup must exist before any marker click or
     * search hit.
     */
    private void initPopupWindow() {
        baseWin = activity.getWindow();
        window = new CommonPopupWindow(activity, R.layout.mclz_map_dialog_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                final View view = getContentView();
                titleText = view.findViewById(R.id.dialog_title_text);
                addressText = view.findViewById(R.id.dialog_address_text);
                safeLevelText = view.findViewById(R.id.dialog_safe_level_text);
                safeLevelIcon = view.findViewById(R.id.dialog_safe_level_icon);
                infoLayout = view.findViewById(R.id.info_layout);
                levelLayout = view.findViewById(R.id.level_layout);
                nav_iv = view.findViewById(R.id.nav_iv);
            }

            @Override
            protected void initEvent() {
                // Title, info area and level area all open the current enterprise's detail screen.
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCurrentEnterpriseDetail();
                    }
                });
                infoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCurrentEnterpriseDetail();
                    }
                });
                levelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCurrentEnterpriseDetail();
                    }
                });
                // The navigation icon closes the popup and offers a choice of external map apps.
                nav_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goNav();
                    }
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Undoes the dimming that popEnterprise applies, so the window is restored however
                // the popup is closed.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                        params.alpha = 1f;
                        baseWin.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        baseWin.setAttributes(params);
                    }
                });
            }
        };
    }

    /**
     * Trims the typed text; an empty key just hides the result list and sends no request.
     * Otherwise it asks for five matches and branches on how many come back.
     */
    private void searchEnterprises() {
        String key = MyUtil.getNoneNilString(search_view.search_edit_text.getText()).trim();
        if (StringUtils.isEmpty(key)) {
            list_view.setVisibility(View.GONE);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("name", key);
            params.put("pageSize", 5);

            mHttpUtil.get("enterpriseInfo/queryList", params, new MyHttpListener(getContext(), false) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        searchDatas = JSON.parseArray(JSON.toJSONString(res.data), EnterpriseInfo.class);
                        // Also trimmed locally: if 7 come back, subList(0, 5) keeps the first 5,
                        // and the adapter gets that view.
                        if (searchDatas.size() > 5) searchDatas = searchDatas.subList(0, 5);

                        // No hit shows a message; one hit skips the list and pops it straight on
                        // the map; two to five fill the list.
                        if (searchDatas.size() < 1) {
                            list_view.setVisibility(View.GONE);
                            showInfo("未搜索到相关内容");
                        } else if (searchDatas.size() == 1) {
                            list_view.setVisibility(View.GONE);
                            EnterpriseInfo currentInfo = searchDatas.get(0);
                            popEnterprise(currentInfo);
                        } else {
                            list_view.setVisibility(View.VISIBLE);
                            mAdapter.setNewData(searchDatas);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showError(MyUtil.getNoneNilString(res.msg));
                    }
                }
            });
        }
    }

    /**
     * Sends the four last-sent bounds; on failure nothing changes, so the previous markers stay.
     */
    private void getMapPointData() {

        // A map refresh hides any open search list.
        list_view.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("minLat", minLat);
        params.put("minLng", minLng);
        params.put("maxLat", maxLat);
        params.put("maxLng", maxLng);


        mHttpUtil.get("enterpriseInfo/queryByName", params, new MyHttpListener(getContext(), false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    List<EnterpriseInfo> enterpriseInfos = JSON.parseArray(JSON.toJSONString(res.data), EnterpriseInfo.class);
                    showEnterprises(enterpriseInfos);
                }
            }
        });
    }

    /**
     * Clears every overlay on the map, then adds one marker per enterprise in a single addOverlays
     * call.
     */
    private void showEnterprises(List<EnterpriseInfo> enterpriseInfos) {
        mBaiduMap.clear();

        List<OverlayOptions> options = new ArrayList<>();
        for (EnterpriseInfo info : enterpriseInfos) {

            LatLng point = new LatLng(info.lat, info.lng);
            MarkerOptions option = new MarkerOptions().position(point).zIndex(9).draggable(true);

            // Keeps the markerMap lookup in range: isBks 5 or -1 becomes 0 and gets the first
            // icon.
            if (info.isBks < 0 || info.isBks > 2) {
                info.isBks = 0;
            }

            try {
                // A null descriptor leaves the enterprise off the map. extraInfo is set after the
                // option joins the list, but it still takes effect because the overlays are only
                // added after the loop.
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(markerMap.get(info.isBks));
                if (bitmap != null) {
                    option.icon(bitmap);
                    options.add(option);
                }
                Bundle bundle = new Bundle();
                // The marker click listener reads this "info" entry back to know which enterprise
                // was tapped.
                bundle.putSerializable("info", info);
                option.extraInfo(bundle);
            } catch (Exception e) {
                // A failure for one enterprise is logged and skipped; the rest are still drawn.
                Log.i("eee", e.toString());
            }
        }
        mBaiduMap.addOverlays(options);
    }

    /**
     * Checks the installed map apps once, when the sheet is built; each button then checks its own
     * package name.
     */
    private void goNav() {
        window.dissmiss();
        final List<String> installedMaps = IsInstalledApp.hasMap(getActivity());
        PromptButton baiduButton = new PromptButton("百度地图", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                if (installedMaps.contains("com.baidu.BaiduMap")) {
                    // Passes longitude before latitude to the helper, unlike setCenterPoint.
                    MyUtil.toBaidu(getActivity(), currentEnterprise.lng, currentEnterprise.lat);
                } else {
                    showInfo("请下百度地图");
                }
            }
        });

        PromptButton gaodeButton = new PromptButton("高德地图", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                if (installedMaps.contains("com.autonavi.minimap")) {
                    MyUtil.toGaodeNavi(getActivity(), currentEnterprise.lng, currentEnterprise.lat);
                } else {
                    showInfo("请下载高德地图");
                }
            }
        });
        // A null listener gives the cancel button no action beyond closing the sheet.
        PromptButton cancelButton = new PromptButton("取消", null);
        dialog.showAlertSheet("", true, cancelButton, gaodeButton, baiduButton);

    }

    /**
     * Opens the detail screen, then closes the popup, which also undims the window.
     */
    private void toCurrentEnterpriseDetail() {
        toEnterpriseDetail(currentEnterprise);
        window.dissmiss();
    }

    /**
     * The detail screen receives enterpriseId under "id" and cateringEnterpriseId under "ceid".
     */
    private void toEnterpriseDetail(EnterpriseInfo info) {
        Intent intent = new Intent(activity, StoreDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", info.enterpriseId);
        bundle.putString("ceid", info.cateringEnterpriseId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Animates to the point at zoom 15. This changes the visible bounds, which the next location
     * fix copies into current*, so a refetch follows.
     */
    private void setCenterPoint(double latitude, double longitude) {
        LatLng ll = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(15.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }


    /**
     * Reads the screen size once to place the zoom controls. On a 1080x1920 screen: 1080 -
     * 1080*13/100 = 1080 - 140 = 940, and 1920 - 1920*40/100 = 1920 - 768 = 1152.
     */
    private void initMap() {
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int height = dm.heightPixels;
        final int width = dm.widthPixels;
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                int offsetWidth = width - (width * 13 / 100);
                int offsetHeight = height - (height * 40 / 100);
                Point point = new Point(offsetWidth, offsetHeight);
                mMapView.setZoomControlsPosition(point);
            }
        });
        // Location tracking starts before the polling thread, so the thread soon sees the bounds
        // from the first fix.
        initAddress();
        mapListener();

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Gets back the EnterpriseInfo that showEnterprises stored under "info".
                Bundle bundle = marker.getExtraInfo();
                EnterpriseInfo info = (EnterpriseInfo) bundle.get("info");
                popEnterprise(info);
                return false;
            }
        });
    }

    /**
     * Records the enterprise, centres on it, shows the popup at the bottom and dims the activity
     * window to alpha 0.3.
     */
    private void popEnterprise(EnterpriseInfo info) {
        this.currentEnterprise = info;
        setCenterPoint(info.lat, info.lng);
        window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = baseWin.getAttributes();
        params.alpha = 0.3f;
        baseWin.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        baseWin.setAttributes(params);

        titleText.setText(info.enterpriseName);

        // Replaces a blank phone or address with a placeholder on the passed object itself, so the
        // change stays on that instance.
        if (cn.valsavel.zhihuishiyaojian.utils.util.StringUtils.isBlank(info.phone)) {
            info.phone = "暂未提供";
        }

        if (cn.valsavel.zhihuishiyaojian.utils.util.StringUtils.isBlank(info.address)) {
            info.address = "暂未提供";
        }

        addressText.setText(info.address);

        // Expects info.safetyLevel to be one of the three codes registered in initDict. Any other
        // value has no entry here and shows no level.
        Map<String, Object> levelInfo = safetyLevelMap.get(info.safetyLevel);
        safeLevelIcon.setImageDrawable(levelInfo == null ? null : (Drawable) levelInfo.get("icon"));
        safeLevelText.setText(levelInfo == null ? "" : levelInfo.get("value") + "");
    }

    /**
     * Fills safetyLevelMap with three codes. Each entry uses double-brace initialisation, an
     * anonymous HashMap subclass whose initializer loads the drawable.
     */
    private void initDict() {
        Map<String, Object> optimalInfo = new HashMap<String, Object>() {
            {
                put("value", "优秀");
                put("icon", getResources().getDrawable(R.drawable.you));
            }
        };


        Map<String, Object> goodInfo = new HashMap<String, Object>() {
            {
                put("value", "良好");
                put("icon", getResources().getDrawable(R.drawable.liang));
            }
        };


        Map<String, Object> averageInfo = new HashMap<String, Object>() {
            {
                put("value", "一般");
                put("icon", getResources().getDrawable(R.drawable.yiban));
            }
        };

        safetyLevelMap.put("32_000001", optimalInfo);
        safetyLevelMap.put("32_000002", goodInfo);
        safetyLevelMap.put("32_000003", averageInfo);
    }

    // 设置我的位置
    private void initAddress() {
        // Privacy agreement is set before the client is built, inside the same try block.
        mBaiduMap.setMyLocationEnabled(true);
        // 设置定位相关信息
        try {
            LocationClient.setAgreePrivacy(true);
            mLocClient = new LocationClient(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置监听函数
        MyLocationListener myLocationListener = new MyLocationListener(mBaiduMap, mMapView);
        mLocClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        // GPS on, coordinates requested in the bd09ll type that the map uses.
        option.setOpenGps(true); // 打开gps

        option.setCoorType("bd09ll"); // 设置坐标类型
        // One fix about every 1000 ms. Bounds are only read in onReceiveLocation, so a pan reaches
        // the server after the next fix, up to about a second later.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    // 定位SDK监听函数
    public class MyLocationListener extends BDAbstractLocationListener {
        private BaiduMap mBaiduMap;
        private TextureMapView mMapView;
        private BDLocation location;

        public MyLocationListener(BaiduMap mBaiduMap, TextureMapView mMapView) {
            this.mBaiduMap = mBaiduMap;
            this.mMapView = mMapView;
        }

        /**
         * Returns the latest fix stored by onReceiveLocation, or null before the first one.
         */
        public BDLocation getLocation() {
            return location;
        }

        private void setLocation(BDLocation location) {
            this.location = location;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // Moves the my-location indicator to the new fix.
            mBaiduMap.setMyLocationData(locData);
            setLocation(location);
            // Takes the bounds of what the map shows, not the fix itself: southwest gives the
            // minimums, northeast the maximums.
            LatLng northeast = mBaiduMap.getMapStatus().bound.northeast;
            LatLng southwest = mBaiduMap.getMapStatus().bound.southwest;
            currentMinLat = southwest.latitude;
            currentMinLng = southwest.longitude;
            currentMaxLat = northeast.latitude;
            currentMaxLng = northeast.longitude;

            if (inStart) {
                inStart = false;
                setCenterPoint(location.getLatitude(), location.getLongitude());
            }
        }
    }

    /**
     * Starts a pool thread that loops until onDestroy clears mMapView, checking every 100 ms. It
     * copies any changed current* bound into the matching sent bound and posts message 1 whenever
     * at least one value differed, so each new viewport triggers one fetch.
     */
    public void mapListener() {
        ThreadUtil.pool.execute(new Runnable() {
            @Override
            public void run() {
                while (mMapView != null) {
                    boolean send = false;
                    // Exact double comparison, so any change in a value counts; all four are
                    // copied before at most one message is sent.
                    if (currentMinLat != minLat) {
                        minLat = currentMinLat;
                        send = true;
                    }
                    if (currentMinLng != minLng) {
                        minLng = currentMinLng;
                        send = true;
                    }
                    if (currentMaxLng != maxLng) {
                        maxLng = currentMaxLng;
                        send = true;
                    }
                    if (currentMaxLat != maxLat) {
                        maxLat = currentMaxLat;
                        send = true;
                    }
                    if (send) {
                        final Message mes = new Message();
                        mes.what = 1;
                        // A fresh Message for each change, handled on the main thread by the
                        // handler field.
                        handler.sendMessage(mes);
                    }
                    try {
                        // Polls every 100 ms; an interrupt ends the thread early.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (mMapView != null) {
                mMapView.onResume();
                getMapPointData();
            }
        } else {
            if (mMapView != null) mMapView.onPause();
            if (window != null) window.dissmiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view, which onActivityCreated has already set.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the popup here also runs its dismiss listener, so the window is not left dimmed.
        if (window != null) {
            window.dissmiss();
        }
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates and the my-location layer, then destroys the view. Clearing
        // mMapView makes the polling loop exit within about 100 ms.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }
}
