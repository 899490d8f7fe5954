/*
 * Shared base for the Robolectric tests. A static block starts one ProcessServer for the whole run
 * and publishes its url as the process.server system property. Static helpers then give each
 * subclass the app's preferences and database, rows built from a title and steps, reads of the
 * server's process list, and user-like clicks, typing and lookups of toasts, dialogs and list
 * rows. Helpers that act on a view idle the main looper afterwards, so posted work is done before
 * the next assertion; waitFor extends this to answers that come back from worker threads.
 */
package wang.buxiang.process;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import processserver.ProcessServer;
import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.util.model.Process;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the server replacement runs on 127.0.0.1 and the app's server setting points
 * at it before any app class reads it; helpers drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final ProcessServer server = new ProcessServer(2, "2.0", "修复了一些问题", "apk".getBytes());

    static {
        // A static initializer cannot throw checked exceptions, so a failed start is rethrown
        // unchecked; the class then fails to load and every test in its subclasses fails with it.
        try {
            server.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("process.server", server.url());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The tests read and write isProcessing and showProgress through this file, so its name and
     * mode must match the file the screens write.
     */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    public static SQLiteDatabase db() {
        // Goes through ProcessDao.open with the test application, so the tests see the same
        // database the screens use.
        return ProcessDao.open(app());
    }

    public static long insert(Process process) {
        return ProcessDao.insert(db(), process);
    }

    /**
     * Steps are stored as a Gson JSON array string: insert("做饭", "洗菜") writes ["洗菜"] to the
     * process column, and with no steps it writes [].
     */
    public static long insert(String title, String... steps) {
        return insert(new Process(title, new Gson().toJson(Arrays.asList(steps))));
    }

    /**
     * A process that opens by itself on today's weekday only.
     */
    public static Process dueToday(String title, String steps) {
        Process process = new Process(title, steps);
        // DAY_OF_WEEK comes from the current time, so exactly one of the seven flags is 1; on a
        // Wednesday only setWednesday gets 1 and the other six get 0.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        process.setSunday(day == Calendar.SUNDAY ? 1 : 0);
        process.setMonday(day == Calendar.MONDAY ? 1 : 0);
        process.setTuesday(day == Calendar.TUESDAY ? 1 : 0);
        process.setWednesday(day == Calendar.WEDNESDAY ? 1 : 0);
        process.setThursday(day == Calendar.THURSDAY ? 1 : 0);
        process.setFriday(day == Calendar.FRIDAY ? 1 : 0);
        process.setSaturday(day == Calendar.SATURDAY ? 1 : 0);
        return process;
    }

    /**
     * Column of the stored row id.
     */
    public static String column(long id, String column) {
        // moveToFirst is false when no row has this id, so a deleted or never inserted id yields
        // null instead of an exception; the cursor is closed in both cases.
        Cursor cursor = ProcessDao.queryById(db(), id);
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        return value;
    }

    /**
     * The server's process of this id.
     */
    public static JsonObject online(int id) {
        synchronized (server) {
            // The id maps to index id - 1, so id 1 reads the first entry; this holds only while
            // the server's ids follow its list order. The server object's monitor is held while
            // reading.
            return server.processes.get(id - 1);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, for answers that come from worker threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of idle, check and a 10 ms sleep, so a condition has at least
        // about 5 seconds before fail. Idling first lets results that worker threads post to the
        // main thread land before each check. An exception from the condition ends the wait at
        // once.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click makes whatever the handler posted, such as toasts and dialogs,
        // visible to the next assertion.
        idle();
    }

    /**
     * There is no idle here because setText takes effect at once, and the click that usually
     * follows idles.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a view of the latest dialog.
     */
    public static void clickInDialog(int id) {
        // The view is looked up in the latest dialog, so once a click opens a new dialog, the next
        // call acts on that one.
        dialog().findViewById(id).performClick();
        idle();
    }

    /**
     * The row view of a list at position, after laying the list out.
     */
    public static View row(RecyclerView list, int position) {
        // Robolectric runs no layout pass by itself, and findViewHolderForAdapterPosition only
        // finds rows that have been laid out. The list is therefore measured and laid out at a
        // fixed 1080 by 1920 pixels first. A row that falls outside that height gives a null
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
