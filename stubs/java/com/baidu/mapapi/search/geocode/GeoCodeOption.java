/* Stand-in for the Baidu map search SDK (not served by any registry): lets the app's code run.
 * A geocoding request: city and address. */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
    private String city;
    private String address;

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
