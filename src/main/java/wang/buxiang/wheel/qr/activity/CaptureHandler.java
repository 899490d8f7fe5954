/*
 * Drives a scan loop in which the camera hands preview frames to the decode thread's handler under
 * R.id.decode, and outcomes come back here as decode_succeeded or decode_failed. Construction
 * starts the decode thread and the preview, requests the first frame and clears any result bitmap
 * left on the viewfinder. A failure requests another frame. A success plays the beep and
 * vibration, waits 300 ms and hands the decoded text back to the activity.
 */
package wang.buxiang.wheel.qr.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;

import wang.buxiang.wheel.R;
import wang.buxiang.wheel.qr.camera.CameraManager;
import wang.buxiang.wheel.qr.decode.DecodeThread;
import wang.buxiang.wheel.qr.view.ResultPointListener;
import wang.buxiang.wheel.qr.view.ViewfinderView;

public final class CaptureHandler extends Handler {

    private static final String TAG = "CaptureHandler";
    private final CaptureActivity activity;
    final DecodeThread decodeThread;
    final CameraManager cameraManager;
    /**
     * Holds one of the DecodeState values: PREVIEW while a frame is out for decoding, IDLE after a
     * success.
     */
    int state;
    static final class DecodeState {

        public static final int PREVIEW = 1;
        public static final int IDLE = 2;
        public static final int DONE = 3;
        private static final int[] VALUES = {PREVIEW, IDLE, DONE};

        protected DecodeState() {
        }
    }

    CaptureHandler(CaptureActivity activity, CameraManager cameraManager) {
        this.activity = activity;
        this.decodeThread = new DecodeThread(activity, new ResultPointListener(activity.viewfinderView));
        this.decodeThread.start();
        this.state = DecodeState.IDLE;
        this.cameraManager = cameraManager;
        cameraManager.startPreview();

        if (state == DecodeState.IDLE) {
            // Moves to PREVIEW and asks the camera for one frame, which will be sent to the decode
            // thread.
            state = DecodeState.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            ViewfinderView viewfinderView = activity.viewfinderView;
            Bitmap bitmap = viewfinderView.resultBitmap;
            // Detaches the bitmap from the view before recycling it, then invalidates so the view
            // redraws without it.
            viewfinderView.resultBitmap = null;
            if (bitmap != null) {
                bitmap.recycle();
            }
            viewfinderView.invalidate();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            state = DecodeState.IDLE;
            Result result = (Result) message.obj;
            // 播放声音+震动
            activity.beepManager.playBeepAndVibrate();
            try {
                // Blocks the handler's thread for 300 ms after feedback starts and before the
                // result is returned.
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.returnResult(Activity.RESULT_OK, result.getText());
        } else if (message.what == R.id.decode_failed) {
            // When one decode fails, start another.
            state = DecodeState.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }
}
