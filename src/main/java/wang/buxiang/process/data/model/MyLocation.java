/*
 * Holds one latitude and longitude pair that LocationProvider builds from the platform Location
 * and NearbyPresenter reads through getLat and getLng.
 */
package wang.buxiang.process.data.model;

/**
 * A latitude/longitude pair in degrees.
 */
public class MyLocation {
    double lat;
    double lng;

    public MyLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
