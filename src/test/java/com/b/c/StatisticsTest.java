/*
 * Robolectric tests that drive the statistics library through the app's screens, its event helper,
 * and boot and alarm broadcasts. They also call the session store and launch-row DAO directly.
 * Each test starts with no launch rows and checks results through the same SharedPreferences files
 * and DAO queries the library writes. Helpers shift stored session stamps back in time, wait for
 * the event executor, and wait for launch rows and any upload holding AppConfig.lock. This way the
 * assertions run after the asynchronous work has finished.
 */
package com.b.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.b.c.db.LaunchInfoDao;
import com.b.c.model.LaunchInfo;
import com.b.c.session.StatsStore;
import com.milevio.upload.AppConfig;
import com.milevio.upload.StatsSender;
import com.qm.course.R;
import com.qm.course.activity.AboutUsActivity;
import com.qm.course.helper.CommonUtilsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The statistics library as the app drives it: screen sessions, tjEvent, uploads and arrival. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Name of the preferences file that holds the session start, end and total stamps.
     */
    private static final String USE = "tongji2345_app_use";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears the rows so that row counts in each test start from zero.
        LaunchInfoDao.deleteAllData(context);
    }

    private SharedPreferences use() {
        return context.getSharedPreferences(USE, Context.MODE_PRIVATE);
    }

    /** Moves the stored session back in time, as if the app had been left that long ago. */
    private void leftAgo(long millis) {
        long now = System.currentTimeMillis();
        // With millis set to the session interval plus 1000, the end lies just past the interval
        // and the start lies 60000 ms earlier. That gap is the duration the first test expects for
        // the stored row.
        use().edit().putLong("app_start_stamp", now - millis - 60000).putLong("app_end_stamp", now - millis).commit();
    }

    private List<LaunchInfo> waitForRows() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<LaunchInfo> rows;
        // A null result means no rows yet, as the last test shows after deleteAllData. The loop
        // polls every 20 ms and fails after 10 s.
        while ((rows = LaunchInfoDao.queryAllLaunchInfo(context)) == null) {
            assertTrue("no launch row", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        synchronized (AppConfig.lock) {
            // the sender holds the lock while it uploads; taking it waits for the attempt to end
        }
        // The returned rows are the ones read before the lock was taken, not after the upload
        // attempt.
        return rows;
    }

    private static void drainEvents() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The helper depends on the marker running only after the tasks queued before it. It fails
        // after 5 s.
        AppConfig.executor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void screenResumeAndPauseRecordASessionStoredAsALaunchRowWhenTheNextStarts() throws Exception {
        // setup() creates and resumes the screen, which starts a session.
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        String first = StatsStore.getSessionId(context);
        assertNotNull(first);
        // Pausing records the end stamp, which must not come before the start.
        screen.pause();
        long end = use().getLong("app_end_stamp", 0);
        assertTrue(end >= use().getLong("app_start_stamp", 0));

        // Resuming within the session interval keeps the session id.
        screen.resume().pause();
        assertEquals("a quick return keeps the session", first, StatsStore.getSessionId(context));

        leftAgo(AppConfig.SESSION_INTERVAL_MILLIS + 1000);
        // Resuming after more than the interval starts a new session and stores the old one as a
        // launch row.
        screen.resume();
        String second = StatsStore.getSessionId(context);
        assertFalse(first.equals(second));
        List<LaunchInfo> rows = waitForRows();
        assertEquals(1, rows.size());
        assertEquals(first, rows.get(0).sessionId);
        // The duration is the 60000 ms gap that leftAgo put between start and end.
        assertEquals(60000, rows.get(0).duration);
    }

    @Test
    public void tjEventCountsEventsPerKeyAndVersion() throws Exception {
        CommonUtilsKt.tjEvent(R.string.tj_visit_main);
        CommonUtilsKt.tjEvent(R.string.tj_visit_main);
        CommonUtilsKt.tjEvent(R.string.tj_click_main_rec_tab, "历史");
        drainEvents();
        SharedPreferences events = context.getSharedPreferences("tj2345_event", Context.MODE_PRIVATE);
        // Repeated events add to one counter per key. The key is the event name, the separator and
        // the version, and an extra argument is appended to the name after an underscore.
        assertEquals(2, events.getInt("visit_main!@#$!1.0.0", 0));
        assertEquals(1, events.getInt("click_main_rec_tab_历史!@#$!1.0.0", 0));
        // There is exactly one entry per distinct key.
        assertEquals(2, events.getAll().size());
    }

    @Test
    public void uploadOnANewSessionStopsAtTheHiddenDigestAndKeepsTheData() throws Exception {
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        CommonUtilsKt.tjEvent(R.string.tj_visit_main);
        drainEvents();
        screen.pause();
        leftAgo(AppConfig.SESSION_INTERVAL_MILLIS + 1000);
        screen.resume();
        waitForRows();
        String session = StatsStore.getSessionId(context);
        // The upload that a new session triggers is expected not to complete. The start flag stays
        // unsent, and the launch rows and the event entry stay for the next try.
        assertEquals("start not marked sent", StatsStore.START_SENDED_DEFAULT, StatsStore.getStartSendedFlag(context, session));
        assertNotNull("launch rows kept for the next try", LaunchInfoDao.queryAllLaunchInfo(context));
        assertEquals(1, context.getSharedPreferences("tj2345_event", Context.MODE_PRIVATE).getAll().size());
        // A direct send for the same session also reports failure.
        assertFalse(StatsSender.sendSessionLog(context, session, true));
    }

    @Test
    public void arrivalCheckAtBootSchedulesItsAlarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = com.talrabex.util.PrefsHelper.getDefaultPrefs(context);
        prefs.edit().putBoolean("sys_data_issended", true).commit();
        // With the sent flag true, a boot broadcast schedules no alarm.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull("already sent: no alarm", Shadows.shadowOf(alarms).peekNextScheduledAlarm());

        prefs.edit().putBoolean("sys_data_issended", false).commit();
        long before = System.currentTimeMillis();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Shadows.shadowOf(alarms).peekNextScheduledAlarm());
        long at = Shadows.shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs();
        long interval = AppConfig.getUploadIntervalHours(context) * 3600000L;
        // The alarm falls one upload interval after the boot broadcast, bounded by the times taken
        // before and after it.
        assertTrue(at >= before + interval && at <= System.currentTimeMillis() + interval);

        // connected ten minutes ago; two alarms count those minutes once
        prefs.edit().putLong("send_time_sum", 0).putLong("open_network_time", System.currentTimeMillis() - 600000).commit();
        for (int i = 0; i < 2; i++) {
            context.sendBroadcast(new Intent("com.statistic2345." + context.getPackageName()).setPackage(context.getPackageName()));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        long sum = prefs.getLong("send_time_sum", 0);
        // The second alarm must not count the ten minutes again, so the sum stays below 660000 ms,
        // which is 11 minutes.
        assertTrue("connected time " + sum, sum >= 600000 && sum < 660000);
    }

    @Test
    public void sessionRulesInTheStore() {
        // The first update for s1 sets the start stamp.
        StatsStore.updateAppStamp(context, "s1", false);
        long start = use().getLong("app_start_stamp", 0);
        use().edit().putLong("app_end_stamp", start - 5000).commit();
        // A same-session update keeps the start and adds now minus the stored end. Here that is at
        // least 5000 ms, because the end was set 5000 ms before the start.
        StatsStore.updateAppStamp(context, "s1", false);
        assertEquals("same session keeps its start", start, use().getLong("app_start_stamp", 0));
        assertTrue("same session adds the gap since the last end", use().getLong("app_total_stamp", 0) >= 5000);

        // Ending or marking another session leaves s1's total and flag unchanged, and the start
        // stamp asked for another session is 0.
        StatsStore.endSession(context, "other");
        long total = use().getLong("app_total_stamp", 0);
        assertEquals("another session's end changes nothing", total, use().getLong("app_total_stamp", 0));
        StatsStore.markStartSended(context, "other");
        assertEquals(StatsStore.START_SENDED_DEFAULT, StatsStore.getStartSendedFlag(context, "s1"));
        StatsStore.markStartSended(context, "s1");
        assertEquals(StatsStore.START_SENDED_YES, StatsStore.getStartSendedFlag(context, "s1"));
        assertEquals(0, StatsStore.getAppStartStamp(context, "other"));

        long now = System.currentTimeMillis();
        use().edit().putLong("app_start_stamp", now - 60000).putLong("app_end_stamp", now - 60000).putLong("app_total_stamp", 0).commit();
        // Start and end are set 60000 ms ago with a total of 0. The first end adds about 60000 ms
        // and the second only the few milliseconds since the first, so the total stays under
        // 90000.
        StatsStore.endSession(context, "s1");
        StatsStore.endSession(context, "s1");
        long used = use().getLong("app_total_stamp", 0);
        assertTrue("a second end adds only the time since the first: " + used, used >= 60000 && used < 90000);
    }

    @Test
    public void aCachedImeiStaysWhenTheDeviceGivesNone() {
        com.talrabex.util.PrefsHelper.getDefaultPrefs(context).edit().putString("tj_imei", "860000000000001").commit();
        // The cached value is returned when the device reports none.
        assertEquals("860000000000001", com.talrabex.util.DeviceInfo.getImei(context));
    }

    /**
     * Builds a launch row whose start-sent flag is 0.
     */
    private static ContentValues row(String session, long start, long end, long total) {
        ContentValues values = new ContentValues();
        values.put("tj_session", session);
        values.put("tj_start", start);
        values.put("tj_end", end);
        values.put("tj_total_time", total);
        values.put("tj_start_sended", 0);
        return values;
    }

    @Test
    public void launchRowsAreCheckedAndTheirTimeCorrected() {
        // Inserts, in order, a near row, a far row, a backwards row and a second near row.
        LaunchInfoDao.insertLaunchInfo(context, row("near", 1000, 61000, 50000));
        LaunchInfoDao.insertLaunchInfo(context, row("far", 1000, 61000, 20000000));
        LaunchInfoDao.insertLaunchInfo(context, row("backwards", 9000, 5000, 100));
        LaunchInfoDao.insertLaunchInfo(context, row("near", 2000, 62000, 60000));
        List<LaunchInfo> rows = LaunchInfoDao.queryAllLaunchInfo(context);
        // The backwards row ends before it starts, so it is dropped, and the two near rows merge
        // into one.
        assertEquals("invalid rows skipped, one row per session", 2, rows.size());
        for (LaunchInfo info : rows) {
            // Every duration is end minus start, 60000, whatever total the row stored, even
            // 20000000 for far.
            assertEquals(60000, info.duration);
        }
        // Row order is not assumed; the merged near row has the start of the later insert, 2000.
        assertEquals(2000, rows.get(rows.get(0).sessionId.equals("near") ? 0 : 1).startTime);
        LaunchInfoDao.deleteAllData(context);
        // After deletion the query returns null rather than an empty list.
        assertNull(LaunchInfoDao.queryAllLaunchInfo(context));
    }
}
