/*
 * Drives the screens of the ui package on rows written straight into the local database. It covers
 * the list and its long-press sheet, adding, editing and deleting, playing step by step, resuming
 * an unfinished run, opening a process due today, and the settings switches. Each test inserts
 * rows through AppTest, builds the screen with Robolectric and acts through clicks and dialog
 * taps. It then checks toasts, dialog texts, started intents, visibility and stored columns. A
 * started screen is not run by itself: started pops its intent and play builds the screen from
 * that intent, so the hand-over is checked too.
 */
package wang.buxiang.process;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.ui.AddProcessActivity;
import wang.buxiang.process.ui.EditProcessActivity;
import wang.buxiang.process.ui.MainActivity;
import wang.buxiang.process.ui.PlayProcessActivity;
import wang.buxiang.process.ui.SetActivity;
import wang.buxiang.process.ui.ShowQRActivity;
import wang.buxiang.process.util.model.Process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ui screens on the device's own database, driven from ui.MainActivity as a user would.
 */
public class LocalProcessTest extends AppTest {

    @Before
    public void grantStorage() {
        // Granted before each test so that screens checking these storage permissions find them
        // already granted.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.recyclerView);
    }

    static Intent started(android.app.Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the starts in order; when no start is left it returns null and the class check throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static PlayProcessActivity play(Intent intent) {
        // setup runs create, start and resume, so the play screen already shows its first or
        // resumed step before the test looks.
        return Robolectric.buildActivity(PlayProcessActivity.class, intent).setup().get();
    }

    @Test
    public void listPlaysATapAndTheSheetActsOnTheLongPressedRow() {
        long first = insert("晨练", "热身", "跑步");
        long second = insert("做饭", "洗菜");
        // Only the first row is marked finished, so one list shows both info texts.
        ProcessDao.updateFinished(db(), true, first);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("晨练", text(row(list(main), 0), R.id.tv_title));
        assertEquals("已完成", text(row(list(main), 0), R.id.tv_info));
        assertEquals("未完成", text(row(list(main), 1), R.id.tv_info));

        // A short tap plays the tapped row, while the long press below opens the sheet. Using
        // different rows for the two shows that the sheet acts on the long-pressed row and not on
        // the one tapped last.
        row(list(main), 0).performClick();
        assertEquals(first, started(main, PlayProcessActivity.class).getLongExtra("id", 0));
        row(list(main), 1).performLongClick();
        assertTrue(dialog().isShowing());
        clickInDialog(R.id.bt_edit);
        assertEquals(second, started(main, EditProcessActivity.class).getLongExtra("id", 0));
        // The sheet is opened again, on the same row, for the second action.
        row(list(main), 1).performLongClick();
        clickInDialog(R.id.bt_create_qr);
        assertEquals(second, started(main, ShowQRActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void addRefusesEmptyStepsAndTitlesThenListsTheNewProcess() {
        AddProcessActivity add = Robolectric.setupActivity(AddProcessActivity.class);
        // Saving with no steps is refused first, then adding an empty step; only once two real
        // steps exist does save open the title dialog.
        click(add, R.id.ibt_save);
        assertEquals("一个流程至少需要一个步骤", toast());
        click(add, R.id.ibt_add_step);
        assertEquals("步骤不能为空", toast());
        type(add, R.id.edt_step, "洗手");
        click(add, R.id.ibt_add_step);
        type(add, R.id.edt_step, "切菜");
        click(add, R.id.ibt_add_step);
        click(add, R.id.ibt_save);
        clickInDialog(R.id.tv_right);
        // After an empty title the dialog stays open, so the same dialog takes the title below.
        assertEquals("标题不能为空", toast());
        assertTrue(dialog().isShowing());
        type(dialog(), R.id.edt_title, "做饭");
        clickInDialog(R.id.tv_right);
        assertEquals("保存成功", toast());
        assertTrue(add.isFinishing());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("做饭", text(row(list(main), 0), R.id.tv_title));
        // Row id 1 is the first row of the fresh database, and the steps keep the order they were
        // added in.
        assertEquals("[\"洗手\",\"切菜\"]", column(1, "process"));
    }

    static void type(android.app.Dialog dialog, int id, String text) {
        ((android.widget.TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void editSavesTitleAndAddedStepsAndClosesOnAnUnknownId() {
        long id = insert("做饭", "洗菜");
        EditProcessActivity edit = Robolectric.buildActivity(EditProcessActivity.class,
                new Intent(app(), EditProcessActivity.class).putExtra("id", id)).setup().get();
        // Stored steps are listed numbered from 1. The title dialog is prefilled with the stored
        // title, and a new step goes after the existing ones, as the stored ["洗菜","炒菜"] shows.
        assertEquals("1. 洗菜", text(row((RecyclerView) edit.findViewById(R.id.recyclerView), 0), R.id.tv_step));
        type(edit, R.id.edt_step, "炒菜");
        click(edit, R.id.ibt_add_step);
        click(edit, R.id.ibt_save);
        assertEquals("做饭", text(dialog().getWindow().getDecorView(), R.id.edt_title));
        type(dialog(), R.id.edt_title, "晚饭");
        clickInDialog(R.id.tv_right);
        assertTrue(edit.isFinishing());
        assertEquals("晚饭", column(id, "title"));
        assertEquals("[\"洗菜\",\"炒菜\"]", column(id, "process"));

        // Id 99 matches no row, so loading fails; the screen shows the toast and finishes instead
        // of opening empty.
        EditProcessActivity unknown = Robolectric.buildActivity(EditProcessActivity.class,
                new Intent(app(), EditProcessActivity.class).putExtra("id", 99L)).setup().get();
        assertEquals("获取数据失败", toast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void deleteRemovesTheRowAfterConfirming() {
        long id = insert("做饭", "洗菜");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        row(list(main), 0).performLongClick();
        clickInDialog(R.id.bt_delete);
        // The delete button asks first, and only the right-hand button of that dialog removes the
        // row.
        assertEquals("删除本流程吗？", text(dialog().getWindow().getDecorView(), R.id.tv_message));
        clickInDialog(R.id.tv_right);
        // column returns null once the row is gone, and the adapter count drops to zero without
        // reopening the screen.
        assertNull(column(id, "title"));
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void playStepsThroughStoresTheFinishAndSupportsTheServerProcess() throws Exception {
        // Adds a process on the server first so that the local copy carries a real online id. The
        // reply's id is read as a string and parsed.
        int onlineId = Integer.parseInt(new com.google.gson.JsonParser().parse(wang.buxiang.wheel.http.HttpClient.execute(
                server.url(), new wang.buxiang.process.http.request.AddProcessReq("跑步", "[]", "作者"))).getAsJsonObject().get("id").getAsString());
        long id = insert(new Process("跑步", "[\"热身\",\"跑步\",\"拉伸\"]", "作者", onlineId));
        PlayProcessActivity play = play(new Intent(app(), PlayProcessActivity.class).putExtra("id", id));
        View screen = play.getWindow().getDecorView();
        // The first step has no previous step, and progress counts the shown step, so it starts at
        // 1 of 3.
        assertEquals("", text(screen, R.id.tv_pre));
        assertEquals("热身", text(screen, R.id.tv_step));
        assertEquals("跑步", text(screen, R.id.tv_next));
        ProgressBar progress = (ProgressBar) play.findViewById(R.id.progressBar);
        assertEquals(1, progress.getProgress());
        assertEquals(3, progress.getMax());
        click(play, R.id.bt_next);
        assertEquals("热身", text(screen, R.id.tv_pre));
        assertEquals(2, progress.getProgress());
        // Each next moves one step. After two taps the last step, 拉伸, is shown, nothing follows
        // it, and the button reads 完成.
        click(play, R.id.bt_next);
        assertEquals("拉伸", text(screen, R.id.tv_step));
        assertEquals("", text(screen, R.id.tv_next));
        assertEquals("完成", text(screen, R.id.bt_next));
        // Tapping 完成 does not leave by itself; leaving needs the confirm dialog.
        click(play, R.id.bt_next);
        assertEquals("已完成所有流程，退出本流程吗？", text(dialog().getWindow().getDecorView(), R.id.tv_message));
        clickInDialog(R.id.tv_right);
        assertTrue(play.isFinishing());
        assertEquals("1", column(id, "finished"));
        assertEquals("1", column(id, "usedTime"));
        // With true as the default, this fails if the key was never written, so it shows the flag
        // was cleared and not just absent.
        assertFalse(prefs().getBoolean("isProcessing", true));
        // The support count on the server is raised from a worker thread, so it is polled with
        // waitFor instead of asserted at once.
        waitFor(() -> online(onlineId).get("support").getAsInt() == 1);
    }

    @Test
    public void leavingAPlayAsksAndResumesAtItsStepOnTheNextStart() {
        long id = insert("做饭", "洗菜", "炒菜", "装盘");
        PlayProcessActivity play = play(new Intent(app(), PlayProcessActivity.class).putExtra("id", id));
        // Two taps leave the run on its third step, 炒菜.
        click(play, R.id.bt_next);
        click(play, R.id.bt_next);
        // Back goes through onKeyDown directly. The screen asks instead of closing, and the
        // unfinished run is what the next MainActivity resumes.
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("当前流程未完成，确认推出吗？", text(dialog().getWindow().getDecorView(), R.id.tv_message));
        assertFalse(play.isFinishing());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent resume = started(main, PlayProcessActivity.class);
        assertEquals(id, resume.getLongExtra("id", 0));
        assertEquals("炒菜", text(play(resume).getWindow().getDecorView(), R.id.tv_step));
    }

    @Test
    public void aRunLeftBeforeItsFirstTapResumesAtItsFirstStep() {
        PlayProcessActivity earlier = play(new Intent(app(), PlayProcessActivity.class).putExtra("id", insert("做饭", "洗菜", "炒菜", "装盘")));
        // Four taps pass the three steps and reach the finish prompt, which is confirmed, so this
        // finished run must not be the one resumed.
        for (int i = 0; i < 4; i++) {
            click(earlier, R.id.bt_next);
        }
        clickInDialog(R.id.tv_right);
        long id = insert("洗漱", "刷牙", "洗脸");
        // The second run gets no tap at all, yet resuming must still pick it and show its first
        // step, 刷牙.
        play(new Intent(app(), PlayProcessActivity.class).putExtra("id", id));

        Intent resume = started(Robolectric.setupActivity(MainActivity.class), PlayProcessActivity.class);
        assertEquals(id, resume.getLongExtra("id", 0));
        assertEquals("刷牙", text(play(resume).getWindow().getDecorView(), R.id.tv_step));
    }

    @Test
    public void aProcessDueTodayOpensByItself() {
        // dueToday sets only today's weekday flag, so MainActivity starts the play on its own,
        // with no tap.
        long id = insert(dueToday("早读", "[\"读书\"]"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(id, started(main, PlayProcessActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void settingsChangePlayAndStartAndShareTheApp() {
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        // All four switches start checked. Each is turned off through setChecked, and the settings
        // screen stores the change in the preferences, as the showProgress check shows.
        for (int id : new int[]{R.id.switch_show_pre, R.id.switch_show_next, R.id.switch_show_process, R.id.switch_auto_open}) {
            assertTrue(((Switch) set.findViewById(id)).isChecked());
            ((Switch) set.findViewById(id)).setChecked(false);
        }
        assertFalse(prefs().getBoolean("showProgress", true));
        long id = insert(dueToday("早读", "[\"读书\",\"背诵\"]"));
        PlayProcessActivity play = play(new Intent(app(), PlayProcessActivity.class).putExtra("id", id));
        // The play screen built after the switches changed hides the previous step, the next step
        // and the progress bar.
        assertEquals(View.GONE, play.findViewById(R.id.tv_pre).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.tv_next).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.progressBar).getVisibility());
        // MainActivity would otherwise resume the play started above. Clearing isProcessing leaves
        // only the due-today process, and with auto-open off no screen may start.
        prefs().edit().putBoolean("isProcessing", false).commit();
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());

        click(set, R.id.tv_good);
        // The rate button starts an activity whose data is the store page of the app's package.
        assertEquals("market://details?id=wang.buxiang.process", shadowOf(set).getNextStartedActivity().getDataString());
        // Sharing copies the download link to the clipboard and confirms with a toast instead of
        // starting a screen.
        click(set, R.id.tv_share);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://downloads.example:9999/apk/process.apk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("下载连接已经复制", toast());
    }
}
