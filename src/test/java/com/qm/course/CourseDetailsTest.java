/*
 * Exercises the course details screens, the catalogue screen and the manuscript web page against
 * the test server. A fixed 360x640dp xxhdpi configuration makes list heights and row positions the
 * same on every run, which matters because episode taps are finger gestures at computed points.
 * Each test logs in with its own account, so one test's purchases, claims and trial counts do not
 * carry into another. Most tests open a screen through open(), which returns only after the course
 * details have arrived.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qm.course.activity.AudioCatalogActivity;
import com.qm.course.activity.AudioDetailsActivity;
import com.qm.course.activity.AudioDetailsPurchasedActivity;
import com.qm.course.activity.BaseCourseDetailsActivity;
import com.qm.course.activity.ManuscriptWebActivity;
import com.qm.course.activity.UserLoginActivity;
import com.qm.course.entity.UserEntity;
import com.qm.course.helper.FileHelper;
import com.qm.course.widget.callback.KmOpenAppCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** Course details, the catalogue and its access rules, claiming, the manuscript page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CourseDetailsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the server that AppTestSupport.server() provides.
        AppTestSupport.server();
    }

    /**
     * Builds the screen with the course code as params_id and waits for its details entity, so
     * callers can read details fields and catalogue rows straight away.
     */
    private static <T extends BaseCourseDetailsActivity> T open(Class<T> screen, String cCode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("params_id", cCode);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestSupport.waitFor(() -> activity.getDetailsEntity() != null);
        return activity;
    }

    /**
     * Lays the catalogue out before returning it, so the text helpers see bound rows rather than
     * an empty list.
     */
    private static RecyclerView catalogue(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.video_catalog_rv);
        AppTestSupport.layOut(list);
        return list;
    }

    /** A finger on an episode's row in the window, beside its title (the title itself opens the manuscript). */
    private static void tapEpisode(Activity activity, String title) throws InterruptedException {
        AppTestSupport.nextTap();
        RecyclerView list = activity.findViewById(R.id.video_catalog_rv);
        // a second for the list to settle, as before a finger's tap
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView row;
        // dragged on until the whole row shows
        while (((row = AppTestSupport.findText(list, title)) == null || ((View) row.getParent().getParent()).getBottom() > list.getHeight())
                && list.canScrollVertically(1)) {
            // The list is dragged 300 px at a time, so a row is not skipped past between checks.
            list.scrollBy(0, 300);
            AppTestSupport.waitFor(() -> true);
        }
        assertNotNull(title, row);
        // The point sits three quarters of the way across the row, away from the title, which
        // would open the manuscript instead. Pressing and lifting at the same point makes a tap
        // with no drag.
        float[] point = AppTestSupport.at((View) row.getParent(), 0.75f);
        AppTestSupport.finger(activity, point, point);
        AppTestSupport.waitFor(() -> true);
    }

    private static void waitPlaying(BaseCourseDetailsActivity screen, String eCode) throws InterruptedException {
        // Matches the e_code as well as the playing state, so the episode that was playing before
        // a tap cannot satisfy the wait.
        AppTestSupport.waitFor(() -> screen.getMPlayController().isPlayingNow()
                && eCode.equals(screen.getMPlayController().getPlayEntity().e_code));
    }

    @Test
    public void detailsOfAnUnboughtAndABoughtCourse() throws Exception {
        AudioDetailsActivity unbought = open(AudioDetailsActivity.class, "a1002");
        assertEquals("情绪管理课", AppTestSupport.text(unbought, R.id.detailsTitle));
        assertEquals("￥49.9", AppTestSupport.text(unbought, R.id.detailsPrice));
        assertEquals("与情绪好好相处", AppTestSupport.text(unbought, R.id.detailsIntro));
        assertEquals("立即购买", AppTestSupport.text(unbought, R.id.detailsBuyBtn));
        assertTrue(AppTestSupport.shown(catalogue(unbought)).contains("第10讲 情绪管理课"));

        // The free course a1001 is claimed on the server before the purchased screen opens, so
        // that screen shows it as bought.
        UserEntity user = AppTestSupport.login("13700000003");
        AppTestSupport.post("v1/course/free-get", "c_code=a1001", user.getToken());
        AudioDetailsPurchasedActivity bought = open(AudioDetailsPurchasedActivity.class, "a1001");
        assertEquals("已购", AppTestSupport.text(bought, R.id.detailsPrice));
        assertEquals("继续学习", AppTestSupport.text(bought, R.id.detailsBuyBtn));
    }

    @Test
    public void catalogueListsSortsAndPages() throws Exception {
        AppTestSupport.login("13700000009");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1002");
        // the details list dragged to its end first: page 2 joins it
        RecyclerView own = details.findViewById(R.id.video_catalog_rv);
        AppTestSupport.phone(details);
        own.scrollBy(0, 100000);
        // Worked numbers: one page in the details list holds 10 episodes, and page 2 brings it to
        // 20. The extra one in 20 + 1 is an adapter item that is not an episode.
        AppTestSupport.waitFor(() -> own.getAdapter().getItemCount() == 20 + 1);
        AppTestSupport.nextTap();
        AppTestSupport.touch(details, R.id.detailsCatalogBtn);
        Intent intent = AppTestSupport.delivered(Shadows.shadowOf(details).getNextStartedActivity());
        assertEquals(AudioCatalogActivity.class.getName(), intent.getComponent().getClassName());
        AudioCatalogActivity screen = Robolectric.buildActivity(AudioCatalogActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.video_catalog_rv);
        // The catalogue opens with the 20 episodes that the details screen had already loaded,
        // without starting again from page 1.
        assertEquals(20 + 1, list.getAdapter().getItemCount());

        // dragged to its end: page 3 follows the two pages it was given
        AppTestSupport.phone(screen);
        list.scrollBy(0, 100000);
        // Page 3 adds the remaining 4 episodes, making 24 + 1.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 24 + 1);
        tapEpisode(screen, "第23讲 情绪管理课");
        waitPlaying(screen, "a1002e23");
        list.scrollToPosition(0);
        tapEpisode(screen, "第1讲 情绪管理课");
        waitPlaying(screen, "a1002e1");
        assertEquals(24 + 1, list.getAdapter().getItemCount());
        // Two trial plays on the catalogue count on the details screen beneath it, while the
        // details list keeps its own 20 + 1 items; the third page stays on the catalogue.
        assertEquals(2, details.getDetailsEntity().learnCount);
        assertEquals(20 + 1, catalogue(details).getAdapter().getItemCount());

        // the button names the order a tap gives
        assertEquals("正序", AppTestSupport.text(screen, R.id.audioCatalogSort));
        // Two taps flip the label and flip it back. The list is then in descending order, 24
        // before 1, as checked next.
        AppTestSupport.touch(screen, R.id.audioCatalogSort);
        assertEquals("倒序", AppTestSupport.text(screen, R.id.audioCatalogSort));
        AppTestSupport.touch(screen, R.id.audioCatalogSort);
        assertEquals("正序", AppTestSupport.text(screen, R.id.audioCatalogSort));
        String sorted = AppTestSupport.shown(catalogue(screen));
        // The order is judged by where each title appears in the shown text; the message shows
        // that text if the check fails.
        assertTrue(sorted, sorted.indexOf("第24讲") < sorted.indexOf("第1讲"));
    }

    @Test
    public void episodeTapsFollowTheAccessRules() throws Exception {
        AudioDetailsActivity loggedOut = open(AudioDetailsActivity.class, "a1002");
        tapEpisode(loggedOut, "第1讲 情绪管理课");
        // While logged out, an episode tap leads to login and plays nothing.
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.login("13700000004");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1002");
        // Each of the first three episodes plays as a trial, and learnCount follows the loop
        // index: 1, 2, 3.
        for (int i = 1; i <= 3; i++) {
            String title = "第" + i + "讲 情绪管理课";
            tapEpisode(details, title);
            waitPlaying(details, "a1002e" + i);
            assertEquals(i, details.getDetailsEntity().learnCount);
        }
        // Checked empty first, so the popup found after the fourth tap is known to come from that
        // tap.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        tapEpisode(details, "第4讲 情绪管理课");
        PopupWindow pay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("pay prompt", pay);
        assertTrue(AppTestSupport.shown(pay.getContentView()).contains("购买情绪管理课"));
        // The refused fourth episode leaves e3 playing.
        assertEquals("a1002e3", details.getMPlayController().getPlayEntity().e_code);
    }

    @Test
    public void aTrialPlayOnTheCatalogueShowsOnTheDetailsScreenBeneath() throws Exception {
        AppTestSupport.login("13700000008");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1002");
        AppTestSupport.nextTap();
        details.findViewById(R.id.detailsCatalogBtn).performClick();
        Intent intent = AppTestSupport.delivered(Shadows.shadowOf(details).getNextStartedActivity());
        AudioCatalogActivity screen = Robolectric.buildActivity(AudioCatalogActivity.class, intent).setup().get();
        tapEpisode(screen, "第2讲 情绪管理课");
        // The trial was played from the catalogue screen, yet its count and the row's "已试听" mark
        // show on the details screen's own list.
        assertEquals(1, details.getDetailsEntity().learnCount);
        String row = AppTestSupport.shown((View) AppTestSupport.findText(catalogue(details), "第2讲 情绪管理课").getParent());
        assertTrue(row, row.contains("已试听"));
    }

    @Test
    public void anEpisodeOfAnUnclaimedFreeCourseClaimsItAndABoughtCoursePlaysAnyEpisode() throws Exception {
        AppTestSupport.login("13700000007");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1001");
        tapEpisode(details, "第9讲 心理学入门");
        // On a free course not yet claimed, the first tap on an episode claims the course rather
        // than playing it; the second tap then plays it.
        AppTestSupport.waitFor(() -> details.getDetailsEntity().isBuy());
        tapEpisode(details, "第9讲 心理学入门");
        waitPlaying(details, "a1001e9");
        // A learnCount of 0 shows that episodes of a bought course play without using up trials.
        assertEquals(0, details.getDetailsEntity().learnCount);
    }

    @Test
    public void claimingAFreeCourse() throws Exception {
        AppTestSupport.login("13700000005");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1001");
        assertEquals("免费领取", AppTestSupport.text(details, R.id.detailsBuyBtn));
        details.findViewById(R.id.detailsBuyBtn).performClick();
        AppTestSupport.waitFor(() -> details.getDetailsEntity().isBuy());
        assertEquals("已购", AppTestSupport.text(details, R.id.detailsPrice));
    }

    @Test
    public void manuscriptPageWithItsPlayStateBridgeAndADownload() throws Exception {
        UserEntity user = AppTestSupport.login("13700000006");
        AppTestSupport.post("v1/course/free-get", "c_code=a1001", user.getToken());
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1001");
        AppTestSupport.nextTap();
        AppTestSupport.findText(catalogue(details), "第2讲 心理学入门").performClick();
        Intent intent = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(ManuscriptWebActivity.class.getName(), intent.getComponent().getClassName());
        // A manuscript's page is the server host followed by /appweb/doc/ and the episode code.
        String page = AppTestSupport.server().host() + "/appweb/doc/a1001e2";
        assertEquals(page, intent.getStringExtra("params_web_url"));

        ManuscriptWebActivity manuscript = Robolectric.buildActivity(ManuscriptWebActivity.class, intent).setup().get();
        WebView web = manuscript.findViewById(R.id.mWebView);
        assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());
        KmOpenAppCallback bridge = (KmOpenAppCallback) Shadows.shadowOf(web).getJavascriptInterface("openApp");
        bridge.play("a1001e2");
        // The bridge reports its state as the episode code and a number separated by a comma: 1
        // after play() and 2 after pause().
        AppTestSupport.waitFor(() -> "a1001e2,1".equals(bridge.getPlayingInfo()));
        bridge.pause();
        AppTestSupport.waitFor(() -> "a1001e2,2".equals(bridge.getPlayingInfo()));

        File folder = FileHelper.Companion.getInstance().getCacheDir();
        Shadows.shadowOf(web).getDownloadListener().onDownloadStart(page, "", "", "text/html", 0);
        AppTestSupport.waitFor(() -> {
            // Only names that start with qm_ and do not end in .temp are counted, and exactly one
            // must exist once the download has finished.
            File[] files = folder.listFiles((dir, name) -> name.startsWith("qm_") && !name.endsWith(".temp"));
            return files != null && files.length == 1;
        });

        // a link on the page opens the next one inside the web view
        Shadows.shadowOf(web).pushEntryToHistory(page);
        Shadows.shadowOf(web).pushEntryToHistory(AppTestSupport.server().host() + "/appweb/doc/a1001e3");
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // With two pages in the history, the first back press returns to the earlier page and
        // leaves the screen open; the second press finishes it.
        manuscript.onKeyDown(back.getKeyCode(), back);
        assertFalse("back first leaves the page opened inside", manuscript.isFinishing());
        assertEquals(page, web.getUrl());
        manuscript.onKeyDown(back.getKeyCode(), back);
        assertTrue(manuscript.isFinishing());
    }
}
