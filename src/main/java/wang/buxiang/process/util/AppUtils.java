package wang.buxiang.process.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Helpers about the user and the update apk.
 */
public class AppUtils {

    public static final String APK_NAME = "process.apk";

    /**
     * The name feedback is signed with; "本地用户" until one is stored.
     */
    public static String getUserName(Context context) {
        // The stored name, or "本地用户" when the "info" preferences have no userName.
        return context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("userName", "本地用户");
    }

    /**
     * Where HttpClient.downloadUpdate puts the apk.
     */
    public static File getApkFile() {
        // Always the same path, so a new download replaces the old file only after it is deleted.
        return new File(MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
    }

    /**
     * Opens the system installer on the downloaded apk.
     */
    public static void installApk() {
        Context context = MyApplication.getContext();
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, "wang.buxiang.process.fileprovider", getApkFile()),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
