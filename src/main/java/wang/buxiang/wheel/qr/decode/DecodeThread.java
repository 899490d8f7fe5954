/*
 * Runs the decoder on its own looper, so decoding stays off the main thread. The constructor fixes
 * the hints for every decode: text read as UTF-8, and candidate points reported to the given
 * callback. run creates the handler and then opens a latch that getHandler waits on, so callers on
 * other threads never get the handler before it exists. Each R.id.decode message carries a frame's
 * bytes in obj and its width and height in arg1 and arg2, the layout
 * CameraManager.requestPreviewFrame sends. R.id.quit ends the loop, and so the thread.
 */
package wang.buxiang.wheel.qr.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import wang.buxiang.wheel.R;
import wang.buxiang.wheel.qr.activity.CaptureActivity;

/**
 * Looper thread that decodes preview frames as QR codes and answers the capture activity's
 * handler with R.id.decode_succeeded (the zxing Result) or R.id.decode_failed.
 */
public class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final Map<DecodeHintType, Object> hints = new HashMap<>();
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Counted down once in run; getHandler called before start waits until the thread has started
     * and built its handler.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    /**
     * Written on this thread and read by others only after the latch opens, which makes the write
     * visible to them.
     */
    private Handler handler;

    public DecodeThread(CaptureActivity activity, ResultPointCallback callback) {
        this.activity = activity;
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
    }

    /**
     * Waits until the thread's looper runs, then returns its handler.
     */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    @Override
    public void run() {
        // Must come before the Handler is created, since a Handler built with no arguments binds
        // to the current thread's looper and throws when there is none.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    // Messages still queued, such as a pending decode, are dropped and not
                    // handled.
                    Looper.myLooper().quit();
                }
            }
        };
        handlerReady.countDown();
        Looper.loop();
    }

    /**
     * Reads a QR code from the Y plane of a preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        // In the default NV21 preview format the first width × height bytes are the luminance, so
        // the whole frame is used as the crop, unflipped; a 1280 x 720 preview reads 921,600
        // bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            // No QR code in this frame
        } finally {
            // Reset in finally so state from this frame, whether a code was found or not, does not
            // carry over to the next.
            reader.reset();
        }
        // Each frame is answered exactly once, with the Result or with decode_failed.
        Handler target = activity.getHandler();
        if (result != null) {
            Message.obtain(target, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(target, R.id.decode_failed).sendToTarget();
        }
    }
}
