/*
 * Gives audible and tactile feedback for a completed scan. prepareBeep must run before
 * playBeepAndVibrate can make a sound, because it lazily builds the MediaPlayer from the raw beep
 * resource. close releases that player and clears it, so a later prepareBeep builds a fresh one.
 * Every public method is synchronized on the instance because the player and flags are shared.
 */
package wang.buxiang.wheel.qr.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.Closeable;
import java.io.IOException;

import wang.buxiang.wheel.R;

public final class BeepManager implements Closeable {

    private static final String TAG = "BeepManager";
    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean beepEnabled;
    private boolean vibrateEnabled;

    public BeepManager(Activity activity, boolean beepEnabled, boolean vibrateEnabled) {
        this.activity = activity;
        this.mediaPlayer = null;
        this.beepEnabled = beepEnabled;
        this.vibrateEnabled = vibrateEnabled;
    }

    /**
     * Returns a prepared, non-looping player, or null after releasing the half-built one when any
     * step throws IOException.
     */
    private static MediaPlayer createBeepPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closes the descriptor whether or not setDataSource succeeded.
                afd.close();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            // Volume is 0.10 on MediaPlayer's 0.0 to 1.0 scale, applied to both channels.
            final float volume = 0.10f;
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException ioe) {
            mediaPlayer.release();
            return null;
        }
    }

    // 准备播放
    public synchronized void prepareBeep() {
        // Beep only while the ringer is in normal mode
        // Once turned off by a non-normal ringer mode, beeping stays off; later calls never switch
        // it back on.
        if (beepEnabled) {
            AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                beepEnabled = false;
            }
        }

        if (this.beepEnabled && this.mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream, the one the beep plays on,
            // while this activity has focus.
            this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mediaPlayer = createBeepPlayer(this.activity);
        }
    }

    // 播放声音，震动
    public synchronized void playBeepAndVibrate() {
        // Stays silent if the player could not be built, so vibration can still happen on its own.
        if (beepEnabled && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrateEnabled) {
            // 震动
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates once for 200 ms.
            vibrator.vibrate(200L);
        }
    }

    @Override
    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so a later prepareBeep creates a new player instead of reusing a released
            // one.
            mediaPlayer = null;
        }
    }
}
