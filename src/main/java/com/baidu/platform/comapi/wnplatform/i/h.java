/*
 * Handles each location update by counting it in a counter shared on the host class, forwarding
 * the fix, then sending the map overlook and the heading relative to the map rotation onward.
 */
package com.baidu.platform.comapi.wnplatform.i;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.platform.comapi.walknavi.b;
import com.baidu.platform.comapi.walknavi.d.l;

class h implements com.baidu.platform.comapi.wnplatform.k.b {
    final f a;

    h(f host) {
        this.a = host;
    }

    @Override
    public void a(com.baidu.platform.comapi.wnplatform.model.datastruct.a locationInfo) {
        f.d++;
        double bearing = locationInfo.d;
        // Read before the fix is forwarded; the relative heading below uses this value.
        double currentMap = b.a().K().h();
        b.a().H().a(locationInfo.a, locationInfo.b, locationInfo.c, bearing, locationInfo.e, locationInfo.f);
        MapStatus mapStatus = b.a().K().j();
        if (mapStatus != null) {
            // Heading relative to the current map rotation, normalized to [0, 360)
            double targetMapDegree = locationInfo.d - currentMap;
            if (targetMapDegree < 0) {
                // Example: bearing 30 on map rotation 90 gives -60, which becomes 300.
                targetMapDegree += 360;
            }
            com.baidu.platform.comapi.walknavi.d.e.c().a(l.a(mapStatus.overlook),
                    l.a(targetMapDegree) - Math.PI, 0);
        }
    }
}
