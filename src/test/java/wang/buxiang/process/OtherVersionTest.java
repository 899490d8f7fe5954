/*
 * Tests the screens of the view package and the wheel library against the same ProcessServer. It
 * covers the main screen's nearby and local tabs with sign-in before adding, its configurable
 * style, building steps in EditProcessActivity with a photo upload and a located save, updating a
 * process the server already has, and the feedback dialog. Small helpers set the device location,
 * find pager fragments, read list rows, choose popup items and read dialog messages. Server state
 * is prepared over HttpClient with the same request classes the app sends, and answers from worker
 * threads are awaited with waitFor.
 */
package wang.buxiang.process;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import wang.buxiang.process.data.request.AddProcessReq;
import wang.buxiang.process.service.UpdateService;
import wang.buxiang.process.ui.AddProcessActivity;
import wang.buxiang.process.ui.SearchActivity;
import wang.buxiang.process.ui.SetActivity;
import wang.buxiang.process.util.AppConfig;
import wang.buxiang.process.view.EditProcessActivity;
import wang.buxiang.process.view.LocalFragment;
import wang.buxiang.process.view.MainActivity;
import wang.buxiang.process.view.NearbyFragment;
import wang.buxiang.wheel.activity.strategy.PrimaryLayoutStrategy;
import wang.buxiang.wheel.dialog.FeedbackDialog;
import wang.buxiang.wheel.http.HttpClient;
import wang.buxiang.wheel.qr.activity.CaptureActivity;
import wang.buxiang.wheel.user.FanLoginReq;
import wang.buxiang.wheel.user.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of the other version, started by explicit intents, and the feedback dialog.
 */
public class OtherVersionTest extends AppTest {

    static void locate(double lat, double lng) {
        // The location becomes the GPS provider's last known fix, so code reading it from
        // LocationManager gets these coordinates without any update events.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static String listed(Fragment fragment, int position) {
        // The fragment must already have its view, which holds once MainActivity has been set up.
        return text(row((RecyclerView) fragment.getView().findViewById(R.id.rv_list), position), R.id.tv_item_title);
    }

    static Fragment pagerFragment(MainActivity main, Class<?> type) {
        // Returns the first attached fragment of the class, or null when none has been added.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    static String started(Activity activity) {
        // Consumes the next started activity, like started in LocalProcessTest, but returns the
        // class name for the caller to compare.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void chooseInPopup(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow popup is never drawn, so its listener is called straight with the menu item,
        // as a tap would; idling then runs what the choice posted.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String message() {
        // Reads the message of the latest dialog, so it reflects whichever dialog opened last.
        return text(dialog().getWindow().getDecorView(), R.id.tv_message);
    }

    @Test
    public void mainShowsNearbyAndLocalTabsAndSignsInBeforeAdding() throws Exception {
        locate(31.2300, 121.4700);
        // The server process lies 0.001 degrees north and east of the located spot, and the nearby
        // tab is expected to list it.
        HttpClient.execute(server.url(), new AddProcessReq("附近的流程", 1, "[]", 31.2310, 121.4710, true, false));
        // A first sign-in with a new name creates the account with the password right, which the
        // login dialog below has to match.
        HttpClient.execute(server.url(), new FanLoginReq("小张", "right"));
        insert("本地的流程", "洗菜");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // MainActivity starts UpdateService while it is being set up, before any tap.
        assertEquals(UpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        BottomNavigationView navigation = (BottomNavigationView) main.findViewById(R.id.navigation);
        Fragment nearby = pagerFragment(main, NearbyFragment.class);
        Fragment local = pagerFragment(main, LocalFragment.class);
        // The nearby list fills from a network answer on a worker thread, so the test waits for
        // rows; the local list reads the database and is checked directly.
        waitFor(() -> ((RecyclerView) nearby.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount() > 0);
        assertEquals("附近的流程", listed(nearby, 0));
        assertEquals("本地的流程", listed(local, 0));
        // Selecting the local tab moves the pager to page 1, and paging back to 0 checks the first
        // tab, so the link is tested in both directions.
        navigation.setSelectedItemId(R.id.navigation_main_local);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(navigation.getMenu().getItem(0).isChecked());
        assertNotNull(((ImageButton) main.findViewById(R.id.ibt_menu)).getDrawable());

        // While signed out, the first add shows the login dialog instead of AddProcessActivity.
        click(main, R.id.ibt_add);
        chooseInPopup(R.id.menu_add);
        type(dialog(), R.id.edt_name, "小张");
        type(dialog(), R.id.edt_password, "wrong");
        clickInDialog(R.id.btn_login);
        // A wrong password is answered with a toast, and the dialog stays open for a second try.
        waitFor(() -> "密码错误".equals(toast()));
        type(dialog(), R.id.edt_password, "right");
        clickInDialog(R.id.btn_login);
        waitFor(() -> UserManager.getInstance().loggedIn);
        // The avatar address of the signed-in user is the server url followed by
        // images/avatar_1.png.
        assertEquals(server.url() + "images/avatar_1.png", UserManager.getInstance().getUser().getIcon());
        // Once loggedIn is set, the same menu item starts AddProcessActivity.
        click(main, R.id.ibt_add);
        chooseInPopup(R.id.menu_add);
        assertEquals(AddProcessActivity.class.getName(), started(main));

        click(main, R.id.ibt_add);
        chooseInPopup(R.id.scan_qr);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A scan result that is not a process is rejected with a toast.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "不是流程"));
        assertEquals("无法识别的二维码", toast());
        click(main, R.id.tv_search);
        assertEquals(SearchActivity.class.getName(), started(main));
        click(main, R.id.ibt_menu);
        assertEquals(SetActivity.class.getName(), started(main));
    }

    @Test
    public void mainFollowsTheConfiguredStyle() {
        // AppConfig.Style.current is static, so it is reset in finally; otherwise the primary
        // style would carry into later tests in the same run.
        AppConfig.Style.current = AppConfig.Style.PRIMARY;
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // layoutStrategy is read by reflection because the test has no accessor for it.
            assertTrue(ReflectionHelpers.getField(main, "layoutStrategy") instanceof PrimaryLayoutStrategy);
            assertEquals(main.getResources().getColor(R.color.stylePrimaryDark), main.getWindow().getStatusBarColor());
        } finally {
            AppConfig.Style.current = AppConfig.Style.DEFAULT;
        }
    }

    static EditProcessActivity edit(String process) {
        // The process goes in as a JSON string extra; the tests below use id -1 for a new process
        // and an existing server id for an update.
        return Robolectric.buildActivity(EditProcessActivity.class,
                new Intent(app(), EditProcessActivity.class).putExtra("process", process)).setup().get();
    }

    static String step(EditProcessActivity edit, int position) {
        return text(row((RecyclerView) edit.findViewById(R.id.recyclerView), position), R.id.tv_step);
    }

    static void onStepMenu(EditProcessActivity edit, int position, int item) {
        // Each row has its own menu button, which opens a dialog of step actions; the item is then
        // tapped in that dialog.
        row((RecyclerView) edit.findViewById(R.id.recyclerView), position).findViewById(R.id.ibt_menu).performClick();
        clickInDialog(item);
    }

    static void newStep(String text) {
        // Fills in the step dialog's name and confirms it; an empty name is refused with a toast.
        type(dialog(), R.id.edt_step_name, text);
        clickInDialog(R.id.tv_right);
    }

    @Test
    public void editBuildsStepsUploadsAPhotoAndAddsTheProcessWithItsLocation() throws Exception {
        EditProcessActivity edit = edit("{\"title\":\"新流程\",\"id\":-1,\"steps\":\"[]\",\"share\":true}");
        assertEquals("新流程", text(edit.getWindow().getDecorView(), R.id.tv_title));
        // The empty hint shows while the list has no steps and is hidden once the first step is
        // added.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_empty).getVisibility());
        click(edit, R.id.ibt_save);
        assertEquals("至少需要一个步骤", message());
        click(edit, R.id.fabt_add);
        newStep("");
        assertEquals("描述不能为空", toast());
        newStep("洗菜");
        click(edit, R.id.fabt_add);
        newStep("炒菜");
        assertEquals(View.GONE, edit.findViewById(R.id.tv_empty).getVisibility());
        // Trace of the order: [洗菜, 炒菜] becomes [炒菜, 洗菜] when row 0 moves down. Inserting at row 1
        // puts 切菜 at that position, giving [炒菜, 切菜, 洗菜]. Deleting row 0 and moving row 1 up then
        // leaves [洗菜, 切菜].
        onStepMenu(edit, 0, R.id.tv_move_down);
        onStepMenu(edit, 1, R.id.tv_insert);
        newStep("切菜");
        assertEquals("炒菜 切菜 洗菜", step(edit, 0) + " " + step(edit, 1) + " " + step(edit, 2));
        onStepMenu(edit, 0, R.id.tv_delete);
        onStepMenu(edit, 1, R.id.tv_move_up);
        assertEquals("洗菜 切菜", step(edit, 0) + " " + step(edit, 1));

        row((RecyclerView) edit.findViewById(R.id.recyclerView), 0).performClick();
        // The step dialog is kept in a variable because the photo dialogs replace it as the latest
        // dialog, while it stays open for the rename below.
        Dialog stepDialog = dialog();
        assertEquals("洗菜", text(stepDialog.getWindow().getDecorView(), R.id.edt_step_name));
        clickInDialog(R.id.ibt_photo);
        clickInDialog(R.id.ibt_pick_photo);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // With invalid image data not allowed, decoding the text bytes fails, so the screen shows
        // its unreadable-image toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri notAnImage = Uri.parse("content://media/external/images/media/6");
        shadowOf(app().getContentResolver()).registerInputStream(notAnImage, new ByteArrayInputStream("text".getBytes()));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(notAnImage));
        assertEquals("无法读取图片", toast());
        stepDialog.findViewById(R.id.ibt_photo).performClick();
        clickInDialog(R.id.ibt_pick_photo);
        pick = shadowOf(edit).getNextStartedActivityForResult();
        // A real 16 by 16 JPEG does decode, so this pick is uploaded to the server; the upload
        // answers on a worker thread and is awaited.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(app().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        waitFor(() -> "上传成功".equals(message()));
        ((TextView) stepDialog.findViewById(R.id.edt_step_name)).setText("洗净蔬菜");
        stepDialog.findViewById(R.id.tv_right).performClick();
        assertEquals("洗净蔬菜", step(edit, 0));

        // No location is set yet in this test, so the first save stops with a location message;
        // after locate, the second save goes through.
        click(edit, R.id.ibt_save);
        assertEquals("无法获取位置信息", message());
        locate(30.5, 114.3);
        click(edit, R.id.ibt_save);
        waitFor(() -> "保存成功".equals(message()));
        JsonObject saved;
        synchronized (server) {
            // The newest process is the last one in the server's list, read under the server's
            // monitor as online does.
            saved = server.processes.get(server.processes.size() - 1);
        }
        assertEquals("新流程", saved.get("title").getAsString());
        assertEquals(30.5, saved.get("lat").getAsDouble(), 0);
        // The regex keeps the value of the last icon key in the steps JSON, and that value must
        // name an image the server received.
        String icon = saved.get("steps").getAsString().replaceAll(".*\"icon\":\"([^\"]+)\".*", "$1");
        assertTrue(server.images.containsKey(icon));
        // The activity stays open while the success dialog shows and finishes only once that
        // dialog is dismissed.
        assertFalse(edit.isFinishing());
        dialog().dismiss();
        idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void savingAProcessOfTheServerUpdatesItOrShowsTheServersMessage() throws Exception {
        // Saving needs a location, as the previous test shows, so it is set before either save.
        locate(30.5, 114.3);
        int id = new com.google.gson.JsonParser().parse(HttpClient.execute(server.url(),
                new AddProcessReq("旧流程", 1, "[]", 30.5, 114.3, false, false))).getAsJsonObject().get("id").getAsInt();
        click(edit("{\"title\":\"旧流程\",\"id\":" + id + ",\"steps\":\"[{\\\"step\\\":\\\"烧水\\\"}]\"}"), R.id.ibt_save);
        waitFor(() -> "更新成功".equals(message()));
        assertEquals("[{\"step\":\"烧水\"}]", online(id).get("steps").getAsString());
        // Id 9999 is not on the server, so the update fails and the server's message is shown in
        // the dialog.
        click(edit("{\"title\":\"旧流程\",\"id\":9999,\"steps\":\"[{\\\"step\\\":\\\"烧水\\\"}]\"}"), R.id.ibt_save);
        waitFor(() -> "流程不存在".equals(message()));
    }

    @Test
    public void feedbackDialogRefusesAnEmptyTextAndHandsTheTextOn() {
        FeedbackDialog feedback = new FeedbackDialog(Robolectric.setupActivity(SetActivity.class), "说点什么");
        final String[] submitted = new String[1];
        // A one-element array lets the lambda record the text, because a lambda cannot assign a
        // local variable.
        feedback.listener = message -> submitted[0] = message;
        feedback.dialog.show();
        // Confirming with empty text shows a toast and keeps the dialog open.
        clickInDialog(R.id.tv_right);
        assertEquals("请输入反馈内容", toast());
        assertTrue(feedback.dialog.isShowing());
        type(dialog(), R.id.edt_message, "希望加个提醒");
        // With text entered, the dialog hands it to listener and closes.
        clickInDialog(R.id.tv_right);
        assertEquals("希望加个提醒", submitted[0]);
        assertFalse(feedback.dialog.isShowing());
    }
}
