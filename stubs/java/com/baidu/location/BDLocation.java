// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one position fix, with
// accuracy radius, heading and the address found for it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, float radius, float direction, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading in degrees, clockwise from north. */
    public float getDirection() {
        return direction;
    }

    /** City of the fix; null when no address was asked for or none is known. */
    public String getCity() {
        return city;
    }

    /** Full address of the fix; null when no address was asked for or none is known. */
    public String getAddrStr() {
        return addrStr;
    }
}
