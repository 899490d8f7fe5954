package wang.buxiang.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import wang.buxiang.process.view.IntroActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, on Robolectric with native graphics: the server replacement
 * runs on 127.0.0.1 and the server setting points at it (AppTest). Prints the texts the screen shows
 * and saves a picture of it to target/screen.png (or -Dscreen=file). Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Every permission the manifest asks for is granted, so the start needs no permission
        // answer.
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        System.out.println("server: " + server.url());
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        View screen = intro.getWindow().getDecorView();
        // Running the posted work first means the printed texts and the picture show the settled
        // screen.
        idle();
        System.out.println("screen: " + intro.getClass().getName());
        print(screen);
        // The decor view must be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        String file = System.getProperty("screen", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    /**
     * Prints non-empty texts depth first in child order, skipping a hidden or off-screen view
     * together with its children.
     */
    static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
