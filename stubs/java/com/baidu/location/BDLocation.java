/* Stand-in for the Baidu location SDK (not served by any registry): lets the app's code run.
 * One location result: a fix read from the system property "app.location", or a result without a fix. */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    /** A fix at the given place (reported as a GPS fix, without address). */
    BDLocation(double latitude, double longitude) {
        this.locType = TypeGpsLocation;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** A result without a fix: type TypeCriteriaException, coordinates 0. */
    BDLocation() {
        this.locType = TypeCriteriaException;
        this.latitude = 0;
        this.longitude = 0;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres; the stand-in reports 0. */
    public float getRadius() {
        // Fixed at 0 here; Baidu's BDLocation gives the fix's accuracy radius.
        return 0f;
    }

    /** The stand-in never knows an address. */
    public boolean hasAddr() {
        return false;
    }

    /** Empty: there is no address (empty rather than null so callers may log it). */
    public String getAddrStr() {
        return "";
    }

    /** Empty: there is no city. */
    public String getCity() {
        return "";
    }
}
