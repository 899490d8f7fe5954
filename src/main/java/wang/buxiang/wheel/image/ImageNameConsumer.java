/*
 * Callback that receives the stored file name after an image upload succeeds.
 */
package wang.buxiang.wheel.image;

public interface ImageNameConsumer {
    void onNameReady(String name);
}
