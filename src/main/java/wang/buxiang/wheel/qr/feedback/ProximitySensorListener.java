package wang.buxiang.wheel.qr.feedback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import wang.buxiang.wheel.qr.camera.CameraManager;

/**
 * Turns the camera torch on or off from ambient-light readings; with no callback set, readings are
 * ignored.
 */
public final class ProximitySensorListener implements SensorEventListener {

    public final Context context;
    public Sensor sensor;
    public CameraManager callback;

    public ProximitySensorListener(Context context) {
        this.context = context;
    }


    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Readings between 45 and 450 leave the torch as it is, so values hovering near one
        // threshold don't toggle it.
        float lux = event.values[0];
        // Switch on at 45 or below, off at 450 or above
        if (callback != null)
            if (lux <= 45) {
                callback.setTorch(true);
            } else if (lux >= 450) {
                callback.setTorch(false);
            }

    }
}
