/*
 * Drives the QR features end to end: a stored row is drawn by ShowQRActivity as a 500-pixel code
 * and decoded back with ZXing, and a generated code placed in a preview frame goes through
 * CaptureActivity back to MainActivity, which inserts the process. frame builds the bytes that the
 * shadow camera hands to the scanner's preview callback. The torch test feeds light readings
 * through the shadow SensorManager. The scanner is reached through ReflectionHelpers by field name
 * (cameraManager, camera, and the shadow's previewCallback), so renaming those fields breaks these
 * tests.
 */
package wang.buxiang.process;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wang.buxiang.process.ui.MainActivity;
import wang.buxiang.process.ui.ShowQRActivity;
import wang.buxiang.process.util.model.Process;
import wang.buxiang.process.util.qr.encoding.QrCodeCreator;
import wang.buxiang.wheel.qr.activity.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Showing a process as a QR code, and scanning one with the camera to import it.
 */
public class QrTest extends AppTest {

    @Test
    public void showDrawsTheRowAsACodeThatReadsBackAndClosesOnAnUnknownId() throws Exception {
        long id = insert(new Process("晨练", "[\"热身\"]", "小王"));
        ShowQRActivity show = Robolectric.buildActivity(ShowQRActivity.class,
                new Intent(app(), ShowQRActivity.class).putExtra("id", id)).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        assertEquals(500, code.getWidth());
        int[] pixels = new int[500 * 500];
        // getPixels fills ARGB ints row by row with a stride of 500, the layout RGBLuminanceSource
        // reads; HybridBinarizer then thresholds the luminance.
        code.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, pixels))),
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
        JSONObject json = new JSONObject(text);
        assertEquals("晨练", json.getString("title"));
        assertEquals("小王", json.getString("author"));
        assertEquals("[\"热身\"]", json.getString("process"));

        // 99 matches no inserted row, so the activity is expected to toast and finish.
        ShowQRActivity unknown = Robolectric.buildActivity(ShowQRActivity.class,
                new Intent(app(), ShowQRActivity.class).putExtra("id", 99L)).setup().get();
        assertEquals("生成二维码失败", toast());
        assertTrue(unknown.isFinishing());
    }

    /**
     * A 640x480 preview frame (Y plane, then chroma) showing bitmap, or nothing when it is null.
     */
    static byte[] frame(Bitmap bitmap) {
        // 640 * 480 * 3 / 2 = 460800 bytes: 307200 luma bytes for the whole frame, then 153600
        // chroma bytes that stay at 255.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Filling with 255 makes the whole luma plane white, so only the drawn bitmap can be dark.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; bitmap != null && y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Each pixel's low (blue) byte becomes its luma, shifted 120 columns right and 40
                // rows down; a 400x400 code thus spans columns 120 to 519 and rows 40 to 439,
                // centred in the 640x480 frame.
                frame[(y + 40) * 640 + x + 120] = (byte) (bitmap.getPixel(x, y) & 0xff);
            }
        }
        return frame;
    }

    @Test
    public void scanAsksForTheCameraDecodesAFrameAndAddsTheProcess() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.ibt_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the scan item, since no menu is really
        // shown to click.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_scan_qr));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission in the shadow app and then reporting the grant stands for the
        // user's consent, after which CaptureActivity is expected to be started for a result.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source is given media info, and each MediaPlayer created from now on has its
        // shadow collected, so the scanner's sound can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric creates no real surface, so surfaceCreated is called on each registered
        // callback by hand before the camera field is read.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "cameraManager"), "camera");
        // A blank frame decodes to nothing; the scanner must then register a fresh preview
        // callback, which the reference comparison detects, and must stay open.
        Object firstRequest = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        shadowOf(camera).invokePreviewCallback(frame(null));
        waitFor(() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != firstRequest);
        assertTrue(!capture.isFinishing());

        String text = "{\"title\":\"晨练\",\"process\":\"[\\\"热身\\\"]\",\"author\":\"小王\"}";
        shadowOf(camera).invokePreviewCallback(frame(QrCodeCreator.createQrCode(text, 400, 400)));
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // players.get(0) is the first player created after the listener was set; it must have been
        // started.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The scanner is expected to vibrate for 200 ms on a successful decode.
        assertEquals(200, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // CaptureActivity's result intent is delivered back to MainActivity as the answer to the
        // scan request.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("添加流程“晨练”成功！", toast());
        assertEquals("晨练", text(row((RecyclerView) main.findViewById(R.id.recyclerView), 0), R.id.tv_title));
        assertEquals("小王", column(1, "author"));

        // Text that is not JSON must be refused with a toast and leave the list at one row.
        main.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "晨练"));
        assertEquals("无法识别的二维码", toast());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void theScannerSwitchesTheTorchFromTheLightSensor() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // A proximity sensor is added first, so the light listener has to be registered on the
        // light sensor by its type, not on the first sensor listed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "cameraManager"), "camera");
        Camera.Parameters parameters = camera.getParameters();
        // Off and torch are made supported flash modes and written back, so later getParameters
        // calls see them.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        assertTrue(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0), light));

        // 45 turns the torch on and 450 turns it off, while 200 and 46 each leave the previous
        // mode, so the switch-on point lies between 45 and 46 and the switch-off point between 200
        // and 450.
        float[][] readings = {{45}, {200}, {450}, {46}};
        String[] torch = {"torch", "torch", "off", "off"};
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, readings[i]).build());
            assertEquals(torch[i], camera.getParameters().getFlashMode());
        }
    }
}
