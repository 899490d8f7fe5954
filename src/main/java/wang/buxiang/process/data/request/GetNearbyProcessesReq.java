package wang.buxiang.process.data.request;

import wang.buxiang.wheel.http.FanBaseRequest;

/**
 * Asks the server for the processes near a location.
 */
public class GetNearbyProcessesReq extends FanBaseRequest {
    double lat;
    double lng;

    /**
     * Coordinates are sent as given, with no range check.
     */
    public GetNearbyProcessesReq(double lat, double lng) {
        super("getNearbyProcesses");
        this.lat = lat;
        this.lng = lng;
    }
}
