// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): what an overlay added with
// BaiduMap.addOverlays is built from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
