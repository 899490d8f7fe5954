/*
 * Runs the app's network jobs against the local server held in server, checking both what the
 * screens show and what the server stored: sharing, searching and saving, feedback, update checks
 * with download and install, and crash reports. Where the server's lists are read under
 * synchronized (server), this is the monitor that its synchronized dispatch method holds while it
 * adds to them, since its handler threads run alongside the test. Where an answer arrives off the
 * main thread, the test polls with waitFor instead of asserting at once.
 */
package wang.buxiang.process;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import wang.buxiang.process.http.request.AddProcessReq;
import wang.buxiang.process.service.UpdateService;
import wang.buxiang.process.ui.DownloadReceiver;
import wang.buxiang.process.ui.FeedBackActivity;
import wang.buxiang.process.ui.InstallNewApkActivity;
import wang.buxiang.process.ui.MainActivity;
import wang.buxiang.process.ui.SearchActivity;
import wang.buxiang.process.ui.SetActivity;
import wang.buxiang.process.util.MyApplication;
import wang.buxiang.process.util.model.Process;
import wang.buxiang.wheel.crash.CrashHandler;
import wang.buxiang.wheel.crash.CrashReportHandler;
import wang.buxiang.wheel.http.HttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that talk to the server, against the server replacement on 127.0.0.1.
 */
public class ServerJobsTest extends AppTest {

    @Before
    public void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the first server-side process whose title equals the given one, or null when there
     * is none; holding the server's monitor keeps dispatch from adding to the list during the
     * loop.
     */
    static JsonObject onlineTitled(String title) {
        synchronized (server) {
            for (JsonObject process : server.processes) {
                if (process.get("title").getAsString().equals(title)) {
                    return process;
                }
            }
        }
        return null;
    }

    @Test
    public void shareUploadsTheRowOnceAndShowsTheServersRefusal() throws Exception {
        long id = insert(new Process("分享的流程", "[\"洗菜\"]", "小王"));
        insert(new Process("网上的流程", "[]", "作者", 5));
        insert(new Process("", "[\"无题\"]"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        String[] toasts = {"共享成功，感谢你对他人的帮助！", "该流程已经共享过了", "来自网络的流程不支持共享", "标题不能为空"};
        // Rows and toasts pair up by index: row 0 is shared and then refused as already shared,
        // row 1 is refused as coming from the network, and row 2, with an empty title, gets the
        // same text the server returns for addProcess with an empty title.
        int[] rows = {0, 0, 1, 2};
        for (int i = 0; i < rows.length; i++) {
            row(list, rows[i]).performLongClick();
            clickInDialog(R.id.bt_share);
            String expected = toasts[i];
            // The toast comes after the upload answers, so it is polled for; expected is copied
            // into a final local so the lambda can capture it.
            waitFor(() -> expected.equals(toast()));
        }
        assertEquals("1", column(id, "share"));
        assertEquals("小王", onlineTitled("分享的流程").get("author").getAsString());
    }

    @Test
    public void searchListsTheServersMatchesAndSavesOneWithItsServerId() throws Exception {
        // Both are added straight through HttpClient; the server stores each with support 0.
        HttpClient.execute(server.url(), new AddProcessReq("番茄炒蛋", "[\"打蛋\"]", "小李"));
        HttpClient.execute(server.url(), new AddProcessReq("番茄汤", "[\"烧水\"]", "小李"));
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerview);
        click(search, R.id.ibt_search);
        type(search, R.id.edt_key, "番茄");
        click(search, R.id.ibt_search);
        // The server matches by substring of the title, so both 番茄 titles match the key.
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        row(results, 0).performClick();
        assertEquals("保存流程到本地吗？", text(dialog().getWindow().getDecorView(), R.id.tv_message));
        // tv_right is the confirm button of the save dialog.
        clickInDialog(R.id.tv_right);
        assertEquals("保存成功", toast());
        JsonObject online = onlineTitled("番茄炒蛋");
        assertEquals("番茄炒蛋", column(1, "title"));
        // The saved row keeps the server's id in onlineid.
        assertEquals(online.get("id").getAsString(), column(1, "onlineid"));
        // Only addSupport with add true raises support on the server, here from 0 to 1, so saving
        // is expected to send it.
        waitFor(() -> online.get("support").getAsInt() == 1);
    }

    @Test
    public void feedbackRefusesAnEmptyMessageAndClosesOnceTheServerHasIt() throws Exception {
        FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
        assertTrue(text(feedback.getWindow().getDecorView(), R.id.tv_phone_info).contains("phoneModel：" + Build.MODEL));
        click(feedback, R.id.tv_send);
        // An empty message is refused by a toast, and the screen stays open.
        assertEquals("请输入反馈内容", toast());
        type(feedback, R.id.edt_message, "很好用");
        click(feedback, R.id.tv_send);
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", toast());
        synchronized (server) {
            // The server stores each feedback request whole, so the last entry is the one just
            // sent.
            JsonObject sent = server.feedbacks.get(server.feedbacks.size() - 1);
            assertEquals("很好用", sent.get("feedback").getAsString());
            assertEquals("本地用户", sent.get("userName").getAsString());
        }
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalledFromItsOwnScreen() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // Opening MainActivity starts UpdateService at once, without the tip extra; taking that
        // intent off the queue leaves the manual check from SetActivity as the next one.
        assertEquals(UpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        click(Robolectric.setupActivity(SetActivity.class), R.id.tv_checkupdate);
        Intent manual = shadowOf(app()).getNextStartedService();
        assertTrue(manual.getBooleanExtra(UpdateService.showNewVersionTipExtra, false));

        // Robolectric only records started services, so the service is built and run by hand;
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, manual).create().startCommand(0, 1);
        // The download id turns non-negative only once the service has queued the download of the
        // newer apk.
        waitFor(() -> MyApplication.getDownloadId() >= 0);
        assertEquals("发现新版本，正在下载", toast());
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = MyApplication.getDownloadId();
        assertEquals(server.url() + "apk/process.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        // The shadow request is marked successful before the completion broadcast, and
        // DownloadReceiver then starts InstallNewApkActivity.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new DownloadReceiver().onReceive(app(), new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        InstallNewApkActivity install = Robolectric.buildActivity(InstallNewApkActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals("当前版本：1.0", text(install.getWindow().getDecorView(), R.id.tv_now_version));
        assertEquals("最新版本：2.0", text(install.getWindow().getDecorView(), R.id.tv_new_version));
        assertEquals("更新内容：修复了一些问题", text(install.getWindow().getDecorView(), R.id.tv_update_log));
        click(install, R.id.bt_install);
        Intent installer = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The apk is handed to the installer as a FileProvider content URI, not a file path.
        assertEquals("content://wang.buxiang.process.fileprovider/download/process.apk", installer.getDataString());
    }

    @Test
    public void anUpToDateAppSaysSoOnlyWhenAsked() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        info.versionCode = 2;
        // Reinstalling the package info with versionCode 2 makes the app the version the check is
        // expected to find up to date.
        shadowOf(app().getPackageManager()).installPackage(info);
        Robolectric.buildService(UpdateService.class, new Intent(app(), UpdateService.class)).create().startCommand(0, 1);
        // With nothing shown there is no event to wait for, so the background check gets 50 rounds
        // of idling and 10 ms sleeps, about half a second, before the toast count is checked.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(0, ShadowToast.shownToastCount());
        Robolectric.buildService(UpdateService.class, new Intent(app(), UpdateService.class)
                .putExtra(UpdateService.showNewVersionTipExtra, true)).create().startCommand(0, 1);
        waitFor(() -> "已是最新版本".equals(toast()));
        assertFalse(MyApplication.getDownloadId() >= 0);
    }

    @Test
    public void anUncaughtExceptionReachesTheServerAsACrashReportBeforeTheSystemEndsTheApp() throws Exception {
        // The installed handler is swapped for a recorder while CrashReportHandler runs and
        // restored in finally, so later code keeps the real one even if the call throws.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashReportHandler);
        int before = server.crashReports.size();
        // A one-element array lets the lambda write the count; -1 stays if the recorder is never
        // called.
        int[] reportsWhenPassedOn = {-1};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reportsWhenPassedOn[0] = server.crashReports.size());
        try {
            new CrashReportHandler(CrashHandler.instance).uncaughtException(Thread.currentThread(), new IllegalStateException("崩溃测试"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        // before + 1 at the moment of handing on proves the report reached the server before the
        // exception was passed to the default handler.
        assertEquals(before + 1, reportsWhenPassedOn[0]);
        JsonObject report = server.crashReports.get(before);
        assertEquals("崩溃测试", report.get("message").getAsString());
        assertEquals(Build.MODEL, report.get("phoneModel").getAsString());
        assertEquals(Build.VERSION.RELEASE, report.get("androidVersion").getAsString());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), report.get("crashTime").getAsString());
    }
}
