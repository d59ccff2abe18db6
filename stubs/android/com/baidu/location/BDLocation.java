/*
 * Stand-in for Baidu's location result (can't be had): one fix from Android's LocationManager.
 * A failed fix keeps Double.MIN_VALUE as latitude and longitude, as Baidu's does.
 */
package com.baidu.location;

public class BDLocation {

    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String coorType;
    String addrStr;
    String cityCode;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "wgs84": Android's fixes are not converted to Baidu's coordinates. */
    public String getCoorType() {
        return coorType;
    }

    /** The first address line Android's Geocoder gives, or null. */
    public String getAddrStr() {
        return addrStr;
    }

    /** Baidu's city code; Android has none, so null. */
    public String getCityCode() {
        return cityCode;
    }
}
