package wang.buxiang.wheel.image;

import wang.buxiang.wheel.http.FanBaseRequest;

/**
 * Uploads one JPEG image, Base64 encoded, to be stored under name.
 */
class AddImageReq extends FanBaseRequest {
    String image;
    String name;

    AddImageReq(String image, String name) {
        // Gson sends image and name as fields beside transType.
        super("addImage");
        this.image = image;
        this.name = name;
    }
}
