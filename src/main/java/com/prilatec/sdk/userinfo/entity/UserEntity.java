/*
 * A mutable holder for a location. Latitude and longitude are kept as strings rather than numbers,
 * and all three fields stay null until set, with no checks on the values.
 */
package com.prilatec.sdk.userinfo.entity;

/**
 * The user's location as the device reports it.
 */
public class UserEntity {

    private String latitude;
    private String longitude;
    private String addr;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
