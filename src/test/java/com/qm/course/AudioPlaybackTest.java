/*
 * Drives audio playback under Robolectric against the test server that AppTestSupport.server()
 * prepares before each test. It reaches the player through the KmMusicBinder that each screen
 * returns from getMPlayController. Tests start an episode by clicking its title in the home feed,
 * or by opening AudioPlayActivity with a course code and an episode code. They then wait until the
 * binder reports that e_code as playing before they check any view. Playing time is simulated by
 * moving the main looper's clock forward with play(seconds), so a position such as 2000 ms comes
 * from idle time rather than wall time.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qm.course.activity.AudioPlayActivity;
import com.qm.course.activity.MainActivity;
import com.qm.course.helper.SpHelper;
import com.qm.course.service.QmMusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Audio playback through the music service, the play screen and the float player. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    /**
     * Kept as a controller, not only as the activity, so that a test can move the home screen
     * through pause() while playback goes on behind another screen.
     */
    private ActivityController<MainActivity> homeScreen;
    private MainActivity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Prepared before the home screen is built, so whatever setup() loads finds the server
        // already in place.
        AppTestSupport.server();
        homeScreen = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup();
        home = homeScreen.get();
        list = AppTestSupport.homeFeed(home);
        // The feed is laid out here so that its rows exist as views that findText can search;
        // playFromHome lays it out again before each click.
        AppTestSupport.layOut(list);
    }

    /**
     * The binder is read afresh on every call and is never cached; the float player test also
     * reads it after the play screen has opened, to check that the same playback carries on there.
     */
    private QmMusicService.KmMusicBinder player() {
        return home.getMPlayController();
    }

    /**
     * The episode argument must match the title text in the feed exactly, because the row is found
     * by its text before it is clicked.
     */
    private void playFromHome(String episode) throws InterruptedException {
        AppTestSupport.layOut(list);
        AppTestSupport.findText(list, episode).performClick();
    }

    /**
     * Both conditions are needed: after a next or previous click, isPlayingNow alone is still true
     * for the episode that was playing before.
     */
    private static void waitPlaying(QmMusicService.KmMusicBinder player, String eCode) throws InterruptedException {
        AppTestSupport.waitFor(() -> player.isPlayingNow() && eCode.equals(player.getPlayEntity().e_code));
    }

    /** Lets playing time pass on the main clock, a second at a time. */
    private static void play(int seconds) {
        // Sleeping in one-second steps rather than one long idleFor(n) lets anything scheduled on
        // the main looper run at each second in turn. For example, play(3) advances the clock by
        // three separate ticks.
        for (int i = 0; i < seconds; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void playsAFreeEpisodeFromTheHomeFeedInTheFloatPlayer() throws Exception {
        playFromHome("第2讲 心理学入门");
        waitPlaying(player(), "a1001e2");
        assertTrue(((TextView) home.findViewById(R.id.float_player_title)).getText().toString().endsWith("第2讲 心理学入门"));
        assertTrue(home.findViewById(R.id.float_player).isShown());
        play(2);
        // The check is at least 2000 ms rather than exactly 2000: two one-second ticks after
        // playback began, with room left for any position reached before them.
        assertTrue(player().getCurrentPosition() >= 2000);
    }

    @Test
    public void playScreenControlsSpeedAndPlaylist() throws Exception {
        // The play screen is opened directly on course a1001 at episode a1001e3, without going
        // through the home feed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("params_id", "a1001").putExtra("params_e_code", "a1001e3");
        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        QmMusicService.KmMusicBinder player = screen.getMPlayController();
        waitPlaying(player, "a1001e3");
        assertEquals("第3讲 心理学入门", ((TextView) screen.findViewById(R.id.audioPlayTitle)).getText().toString());

        screen.findViewById(R.id.audioPlayToggle).performClick();
        // The check comes straight after the click with no wait, so the pause must take effect
        // synchronously; the toggle's label then changes to "播放".
        assertFalse(player.isPlayingNow());
        assertEquals("播放", ((TextView) screen.findViewById(R.id.audioPlayToggle)).getText().toString());
        // Next moves from e3 to e4 and previous returns to e3, which shows that the screen steps
        // through the course's episodes in order.
        screen.findViewById(R.id.audioPlayNext).performClick();
        waitPlaying(player, "a1001e4");
        screen.findViewById(R.id.audioPlayPrevious).performClick();
        waitPlaying(player, "a1001e3");

        screen.findViewById(R.id.audioPlaySpeed).performClick();
        // The latest popup recorded by the application's shadow is the speed chooser that the
        // click just opened. Its list must be laid out before findText can see the "1.5倍速" row.
        PopupWindow speeds = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppTestSupport.layOut(speeds.getContentView().findViewById(R.id.pop_player_speed_rv));
        AppTestSupport.tap(AppTestSupport.findText(speeds.getContentView(), "1.5倍速"));
        // A delta of 0 is enough because 1.5 is exact as a float. The stored speed and the
        // button's "1.5x" label must both follow the tap.
        assertEquals(1.5f, SpHelper.INSTANCE.getAudioPlaySpeed(), 0f);
        assertEquals("1.5x", ((TextView) screen.findViewById(R.id.audioPlaySpeed)).getText().toString());

        screen.findViewById(R.id.audioPlayList).performClick();
        PopupWindow playlist = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppTestSupport.layOut(playlist.getContentView().findViewById(R.id.popAudioList));
        // A tap in the playlist jumps straight to e7, skipping e4 to e6, rather than stepping
        // there.
        AppTestSupport.tap(AppTestSupport.findText(playlist.getContentView(), "第7讲 心理学入门"));
        waitPlaying(player, "a1001e7");
    }

    @Test
    public void floatPlayerOpensThePlayScreenOnThePlayingEpisodeWhichStepsThroughTheCourse() throws Exception {
        playFromHome("第1讲 心理学入门");
        waitPlaying(player(), "a1001e1");
        // The first click on the play area pauses playback, and the second resumes the same
        // episode, a1001e1.
        home.findViewById(R.id.float_player_play_lay).performClick();
        assertFalse(player().isPlayingNow());
        home.findViewById(R.id.float_player_play_lay).performClick();
        waitPlaying(player(), "a1001e1");
        play(2);
        home.findViewById(R.id.float_player).performClick();
        // Robolectric only records the started intent; the play screen is built by hand from that
        // same intent below.
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), open.getComponent().getClassName());
        homeScreen.pause();
        assertTrue("playback goes on behind the next screen", player().isPlayingNow());
        // The connection count is taken before the play screen binds, so the final assertion shows
        // that destroying the screen released exactly its own connection.
        int bound = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        ActivityController<AudioPlayActivity> playScreen = Robolectric.buildActivity(AudioPlayActivity.class, open).setup();
        AudioPlayActivity screen = playScreen.get();
        waitPlaying(player(), "a1001e1");
        // the float player played a list of this one episode; 下一讲 steps on once the screen has handed over its course's list
        AppTestSupport.waitFor(() -> player().getPlayList().size() > 1);
        assertEquals("暂停", ((TextView) screen.findViewById(R.id.audioPlayToggle)).getText().toString());
        // Progress of at least 2000 after the earlier play(2) shows that the screen picks up the
        // running position rather than starting the episode from zero.
        assertTrue(((android.widget.SeekBar) screen.findViewById(R.id.audioPlaySeekBar)).getProgress() >= 2000);
        assertTrue(((TextView) screen.findViewById(R.id.audioPlayDuration)).getText().toString().startsWith("00:1"));

        screen.findViewById(R.id.audioPlayNext).performClick();
        waitPlaying(player(), "a1001e2");
        assertEquals("第2讲 心理学入门", ((TextView) screen.findViewById(R.id.audioPlayTitle)).getText().toString());
        screen.findViewById(R.id.audioPlayPrevious).performClick();
        waitPlaying(player(), "a1001e1");
        // The screen is taken through the full pause, stop, destroy sequence so that its unbinding
        // runs just as it would when the screen closes.
        playScreen.pause().stop().destroy();
        assertEquals("a closed screen leaves the service", bound, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void whilePlayingAFingerReachesTheTabsAndTheDetailsBottomButton() throws Exception {
        playFromHome("第1讲 心理学入门");
        waitPlaying(player(), "a1001e1");
        assertTrue(home.findViewById(R.id.float_player).isShown());
        // Unlike performClick, which ignores anything drawn over the view, this goes through the
        // touch helper while the float player is showing, so the tab must still be reachable under
        // it.
        AppTestSupport.touch(home, R.id.main_tab_own);
        assertTrue(home.findViewById(R.id.main_tab_own).isSelected());
        assertTrue(home.findViewById(R.id.ownLoginState).isShown());

        Intent open = new Intent(home, com.qm.course.activity.AudioDetailsActivity.class).putExtra("params_id", "a1002");
        com.qm.course.activity.AudioDetailsActivity details = Robolectric.buildActivity(com.qm.course.activity.AudioDetailsActivity.class, open).setup().get();
        // Playback started on home carries over, so the details screen must show its own float
        // player once its details have loaded.
        AppTestSupport.waitFor(() -> details.getDetailsEntity() != null && details.findViewById(R.id.float_player).isShown());
        AppTestSupport.nextTap();
        AppTestSupport.touch(details, R.id.detailsBuyBtn);
        // While logged out, the buy button leads to the login screen.
        assertEquals(com.qm.course.activity.UserLoginActivity.class.getName(),
                Shadows.shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutStopsAndClearsWhatPlays() throws Exception {
        AppTestSupport.login("13600000008");
        playFromHome("第1讲 心理学入门");
        waitPlaying(player(), "a1001e1");
        com.qm.course.activity.UserInfoActivity info = Robolectric.buildActivity(com.qm.course.activity.UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_quit_tv).performClick();
        // A null play entity is the sign that the current episode was cleared, not just paused;
        // the isPlaying check afterwards confirms that playback stopped too.
        AppTestSupport.waitFor(() -> player().getPlayEntity() == null);
        assertFalse(player().isPlaying());
    }

    /** Pauses and plays on through the float player's button, as a finger does. */
    private void pauseAndPlayOn() throws InterruptedException {
        home.findViewById(R.id.float_player_play_lay).performClick();
        // Each click is followed by a wait, so the second click lands only after the pause has
        // been seen.
        AppTestSupport.waitFor(() -> !player().isPlayingNow());
        home.findViewById(R.id.float_player_play_lay).performClick();
        AppTestSupport.waitFor(() -> player().isPlayingNow());
    }

    @Test
    public void aReplayedEpisodeResumesWhereItWasLeft() throws Exception {
        playFromHome("第1讲 心理学入门");
        waitPlaying(player(), "a1001e1");
        // Worked numbers: e1 plays 3 s, pauses and resumes, then plays 3 s more, so it must come
        // back at 6000 ms or later. e2 plays 2 s plus 2 s, so it must resume at 4000 ms or later.
        // The pause in between shows that a saved position survives a pause and resume.
        play(3);
        pauseAndPlayOn();
        play(3);
        playFromHome("第2讲 心理学入门");
        waitPlaying(player(), "a1001e2");
        play(2);
        pauseAndPlayOn();
        play(2);
        playFromHome("第1讲 心理学入门");
        waitPlaying(player(), "a1001e1");
        // The message is the actual position, so a failure shows how far short it fell.
        assertTrue(String.valueOf(player().getCurrentPosition()), player().getCurrentPosition() >= 6000);
        playFromHome("第2讲 心理学入门");
        waitPlaying(player(), "a1001e2");
        assertTrue(String.valueOf(player().getCurrentPosition()), player().getCurrentPosition() >= 4000);
    }

    @Test
    public void learningTimeGrowsWhilePlaying() throws Exception {
        AppTestSupport.login("13600000007");
        // Today's learning time is reset to zero so that the loop below counts only this test's
        // playing time.
        SpHelper.INSTANCE.setLearnTimeToday(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class).putExtra("params_id", "a1001");
        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        waitPlaying(screen.getMPlayController(), "a1001e1");
        // One second per turn, with a check that playback is still running before the next turn,
        // so the counter grows only through playing time. The loop leaves on the first second that
        // reaches 10.
        while (SpHelper.INSTANCE.getLearnTimeToday() < 10) {
            play(1);
            AppTestSupport.waitFor(() -> screen.getMPlayController().isPlayingNow());
        }
        screen.findViewById(R.id.audioPlayToggle).performClick();
        com.qm.course.entity.UserEntity user = com.qm.course.greendao.UserManager.INSTANCE.getCurrentUser();
        AppTestSupport.waitFor(() -> {
            try {
                // The server's course details are read with the user's token until they carry a
                // play record for a1001e1.
                return AppTestSupport.post("v1/course/details", "c_code=a1001", user.getToken()).toString().contains("\"playRecord\":{\"e_code\":\"a1001e1\"}");
            } catch (Exception e) {
                // The condition cannot throw a checked exception, so a failed request is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        assertTrue(SpHelper.INSTANCE.getLearnTimeAll() >= 10);
        home.findViewById(R.id.main_tab_own).performClick();
        // The loop stopped as soon as the count reached 10, so the own tab shows exactly ten
        // seconds in its minutes-and-seconds text.
        assertEquals("00分钟10秒", ((TextView) home.findViewById(R.id.ownLearnTime)).getText().toString());
    }

    @Test
    public void mobileDataWarningPlaysOnceAllowed() throws Exception {
        // Playing on mobile data must first raise a warning dialog; the episode must not start
        // before "允许" is tapped, and that choice is then stored.
        AppTestSupport.onNetwork(ConnectivityManager.TYPE_MOBILE);
        playFromHome("第3讲 心理学入门");
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppTestSupport.shown(dialog.getWindow().getDecorView()).contains("当前为移动网络"));
        assertFalse(player().isPlayingNow());
        TextView allow = AppTestSupport.findText(dialog.getWindow().getDecorView(), "允许");
        assertNotNull(allow);
        allow.performClick();
        waitPlaying(player(), "a1001e3");
        assertTrue(SpHelper.INSTANCE.isAllowMobileToPlay());
    }
}
