/*
 * Drives the scanner through the screen's lifecycle. onCreate builds the viewfinder, beeper,
 * camera manager and light-sensor listener once, and each onResume reopens the camera once the
 * preview surface exists. hasSurface, kept by the surface callback, decides whether the camera
 * opens at once in onResume or later in surfaceCreated. initCamera then creates a CaptureHandler,
 * which the decode thread reaches through getHandler. onPause takes everything down in order:
 * decode thread first, then camera, sensor and beeper.
 */
package wang.buxiang.wheel.qr.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import wang.buxiang.wheel.R;
import wang.buxiang.wheel.qr.camera.CameraManager;
import wang.buxiang.wheel.qr.feedback.BeepManager;
import wang.buxiang.wheel.qr.feedback.ProximitySensorListener;
import wang.buxiang.wheel.qr.view.ViewfinderView;

/**
 * Scanner screen: shows the camera preview, decodes QR codes from it and returns the text as the
 * "SCAN_RESULT" extra; the torch follows the light sensor.
 */
public class CaptureActivity extends AppCompatActivity {

    public ViewfinderView viewfinderView;
    public BeepManager beepManager;
    private CameraManager cameraManager;
    /**
     * Null until the camera has opened, again after each onPause, and also when opening fails.
     */
    private CaptureHandler handler;
    private ProximitySensorListener proximityListener;
    private SensorManager sensorManager;
    /**
     * True from surfaceCreated until surfaceDestroyed; the check in surfaceCreated keeps a
     * repeated call from opening the camera twice.
     */
    private boolean hasSurface;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!hasSurface) {
                hasSurface = true;
                initCamera(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        beepManager = new BeepManager(this, true, true);
        cameraManager = new CameraManager();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximityListener = new ProximitySensorListener(this);
        // The listener switches the torch through the camera manager, whose setTorch does nothing
        // while no camera is open.
        proximityListener.callback = cameraManager;
        // The listener is given the light sensor; this is null on a device without one, and
        // onResume then skips registering it.
        proximityListener.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        beepManager.prepareBeep();
        if (proximityListener.sensor != null) {
            sensorManager.registerListener(proximityListener, proximityListener.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            // The surface outlived the pause, so surfaceCreated will not come again
            initCamera(holder);
        } else {
            // surfaceCreated will then open the camera once the surface is ready.
            holder.addCallback(surfaceCallback);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // Stop the decode thread and drop any answer it already sent
            Message.obtain(handler.decodeThread.getHandler(), R.id.quit).sendToTarget();
            try {
                // Waiting for the thread to end means no decode is still running when the camera
                // is closed below.
                handler.decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Released on every pause, since each onResume opens it again.
        cameraManager.close();
        sensorManager.unregisterListener(proximityListener);
        beepManager.close();
        // With no surface, the callback added in onResume is still registered; removing it keeps
        // surfaceCreated from opening the camera while the screen is paused.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(surfaceCallback);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            // On an IOException the handler stays null, so the next onPause skips the
            // decode-thread shutdown but still closes the camera.
            cameraManager.open(holder);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        handler = new CaptureHandler(this, cameraManager);
    }

    /**
     * The handler the decode thread answers.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Ends the screen with the scanned text in the "SCAN_RESULT" extra.
     */
    public void returnResult(int resultCode, String text) {
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", text);
        setResult(resultCode, intent);
        finish();
    }
}
