package wang.buxiang.wheel.qr.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera onto the preview surface, hands single preview frames to a handler and
 * switches the torch.
 */
public class CameraManager {

    private Camera camera;

    /**
     * Opens the camera and shows its preview, turned for portrait, on the holder's surface.
     */
    public void open(SurfaceHolder holder) throws IOException {
        // Camera.open() opens the first back-facing camera.
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        // Turns only the on-screen preview for portrait. Frames given to preview callbacks keep
        // the sensor's orientation.
        camera.setDisplayOrientation(90);
    }

    /**
     * Needs open() first.
     */
    public void startPreview() {
        camera.startPreview();
    }

    /**
     * Sends the next preview frame to the handler as message {@code what}: arg1 = width,
     * arg2 = height, obj = the frame data.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // One-shot: each call delivers a single frame, so scanning goes on only if the next frame
        // is requested again.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The size is read for every frame, so arg1 and arg2 always match this buffer.
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /**
     * Turns the torch on or off; does nothing when no camera is open or it has no torch.
     */
    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Null when the camera has no flash.
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * The preview stops before release. Nulling the camera makes a second close and any later
     * setTorch do nothing.
     */
    public void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
