/*
 * Checks the update flow at app start: the version check, the update dialog in its optional and
 * forced forms, the download service, and the install intent that follows a good download. start
 * sets what the test server offers, launches the main activity and returns the latest alert
 * dialog. runDownloadService runs the service the dialog's button asked for, and waitForInstall
 * collects the install intent. The downloaded file lives at one fixed path, so it is deleted
 * before and after each test, and the server's update settings are reset after each one.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import com.qm.course.activity.MainActivity;
import com.qm.course.activity.ManuscriptWebActivity;
import com.qm.course.helper.FileHelper;
import com.qm.course.service.DownLoadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The update check at start, the update dialog, the download and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A file left over from another test would make the dialog offer to install at once
        // instead of downloading.
        new File(FileHelper.Companion.getInstance().getUpdateApk()).delete();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the server to offering version 1, unforced, intact and not held, so a later test
        // starts with no update.
        AppTestSupport.server().setUpdate(1, false);
        AppTestSupport.server().setUpdateCorrupted(false);
        AppTestSupport.server().holdUpdate(false);
        new File(FileHelper.Companion.getInstance().getUpdateApk()).delete();
    }

    /**
     * When an update is offered, the test waits for the dialog. Otherwise nothing signals the end
     * of the check, so it sleeps half a second and drains pending work, and the returned dialog
     * may be null.
     */
    private AlertDialog start(int offeredVersion, boolean force) throws Exception {
        AppTestSupport.server().setUpdate(offeredVersion, force);
        main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
        AppTestSupport.homeFeed(main);
        if (offeredVersion > 1) {
            AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } else {
            Thread.sleep(500);
            AppTestSupport.waitFor(() -> true);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the download service the update button started, as the system would. */
    private void runDownloadService() {
        // Robolectric records started services without running them. This loop skips other started
        // services until it reaches the download one, and fails if the queue runs out first.
        Intent started;
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("download service started", started);
        } while (!DownLoadService.class.getName().equals(started.getComponent().getClassName()));
        // Creates the service and delivers one start command, as the system would after
        // startService.
        Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
    }

    private Intent waitForInstall() throws InterruptedException {
        // A one-slot array is used because the lambda can only capture effectively final locals.
        Intent[] install = new Intent[1];
        AppTestSupport.waitFor(() -> {
            // Each poll consumes one recorded activity start; non-VIEW starts are dropped and the
            // first VIEW one is kept.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        // The install intent must carry the APK MIME type and a content URI.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        return install[0];
    }

    @Test
    public void noUpdateShowsNothing() throws Exception {
        assertNull(start(1, false));
    }

    @Test
    public void optionalUpdateIsDownloadedAndInstalled() throws Exception {
        AlertDialog dialog = start(2, false);
        assertNotNull(dialog);
        assertEquals("发现新版本 1.1.0", text(dialog, R.id.update_version));
        assertEquals("修复已知问题，优化播放体验", text(dialog, R.id.update_description));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_cancel).getVisibility());
        // Holding the update keeps its download unfinished, so the manuscript download below runs
        // while the update is still in progress.
        AppTestSupport.server().holdUpdate(true);
        dialog.findViewById(R.id.update_ok).performClick();
        // The optional dialog closes when the button is tapped, and the download carries on in the
        // background.
        assertFalse(dialog.isShowing());
        runDownloadService();
        AppTestSupport.waitFor(() -> true);

        // a manuscript page downloads and finishes while the update is still on its way
        Intent page = new Intent(main, ManuscriptWebActivity.class).putExtra("params_id", "a1001")
                .putExtra("params_web_url", AppTestSupport.server().host() + "/appweb/doc/a1001e1");
        WebView web = Robolectric.buildActivity(ManuscriptWebActivity.class, page).setup().get().findViewById(R.id.mWebView);
        // Calls the web view's download listener directly, as a download link in the page would.
        Shadows.shadowOf(web).getDownloadListener().onDownloadStart(page.getStringExtra("params_web_url"), "", "", "text/html", 0);
        File folder = FileHelper.Companion.getInstance().getCacheDir();
        AppTestSupport.waitFor(() -> {
            // Waits for a finished file: one whose name starts with qm_ and has no .temp suffix.
            File[] files = folder.listFiles((dir, name) -> name.startsWith("qm_") && !name.endsWith(".temp"));
            return files != null && files.length > 0;
        });
        Thread.sleep(200);
        AppTestSupport.waitFor(() -> true);
        // The finished page must not start an install; only the update file may do that.
        assertNull("the page is not installed", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the update's progress notification is shown, on its own channel with a maximum of
        // 100.
        assertEquals("the update's notification stays", 1, Shadows.shadowOf(notifications).getAllNotifications().size());
        Notification progress = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("KmAppUpdate", progress.getChannelId());
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        AppTestSupport.server().holdUpdate(false);
        // Releasing the hold lets the update finish, which starts the install for the update file
        // and removes its notification.
        assertTrue(waitForInstall().getData().getPath().endsWith("qm_update.apk"));
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndInstallsWhenDownloaded() throws Exception {
        AlertDialog dialog = start(2, true);
        // In the forced form there is no cancel button, the dialog is not cancelable, back does
        // nothing, and the button keeps the dialog open and shows progress.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel).getVisibility());
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.update_ok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.updateProgress).getVisibility());
        runDownloadService();
        waitForInstall();
        // After the download, the button turns into the install action.
        assertEquals("立即安装", text(dialog, R.id.update_ok));
    }

    @Test
    public void aCorruptedDownloadIsRefused() throws Exception {
        // The corrupted download must fail its check: the dialog closes, a toast reports the
        // failure, and no install is started.
        AppTestSupport.server().setUpdateCorrupted(true);
        AlertDialog dialog = start(2, true);
        dialog.findViewById(R.id.update_ok).performClick();
        runDownloadService();
        AppTestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals("安装包校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
        Intent forced = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null or any non-VIEW start is accepted; only an install intent would fail this check.
        assertTrue(forced == null || !Intent.ACTION_VIEW.equals(forced.getAction()));
    }

    @Test
    public void anAlreadyDownloadedFileIsInstalledAtOnce() throws Exception {
        // Fetches the offered package straight from the server into the update path before the app
        // starts, copying in 4096-byte chunks until read reports the end.
        AppTestSupport.server().setUpdate(2, false);
        File apk = new File(FileHelper.Companion.getInstance().getUpdateApk());
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(AppTestSupport.server().host() + "/download/update.apk").openStream();
             FileOutputStream out = new FileOutputStream(apk)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        AlertDialog dialog = start(2, false);
        // With the file already in place, the dialog offers to install at once.
        assertEquals("立即安装", text(dialog, R.id.update_ok));
        dialog.findViewById(R.id.update_ok).performClick();
        waitForInstall();
        Intent started;
        // Drains all recorded service starts, and none may be the download service, since the file
        // already present was installed without downloading.
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertFalse(DownLoadService.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
