package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qm.course.activity.VideoPlayActivity;
import com.qm.course.helper.SpHelper;
import com.qm.library.player.VideoTextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The video screen: playing an episode, the controls, gestures, speed, definition and states. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /** Opens the screen as the app does and gives the video view its surface, as the display would. */
    private static ActivityController<VideoPlayActivity> start(String cCode, String eCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("params_id", cCode).putExtra("params_e_code", eCode).putExtra("params_from_notify", false);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        ((TextureView.SurfaceTextureListener) controller.get().findViewById(R.id.videoTextureView))
                .onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 608);
        return controller;
    }

    private static VideoPlayActivity open(String cCode, String eCode) {
        return start(cCode, eCode).get();
    }

    private static VideoTextureView video(VideoPlayActivity screen) {
        return screen.findViewById(R.id.videoTextureView);
    }

    /** The address the video view plays: the episode's media file on the course server. */
    private static String source(VideoPlayActivity screen) {
        return String.valueOf(video(screen).getVideoPath());
    }

    private static void waitPlaying(VideoPlayActivity screen, String eCode) throws InterruptedException {
        AppTestSupport.waitFor(() -> video(screen).isPlaying() && source(screen).endsWith("/" + eCode + ".wav"));
    }

    private static String status(VideoPlayActivity screen) {
        return AppTestSupport.shown(screen.findViewById(R.id.kt_player_status_error_layout));
    }

    /**
     * The controls hide five seconds after they show, on the app's clock, which moves on with the
     * frames drawn while a test waits; a finger's double tap on the video shows them again.
     */
    private static void showControls(VideoPlayActivity screen, int id) {
        AppTestSupport.phone(screen);
        if (!screen.findViewById(id).isShown()) {
            float[] p = AppTestSupport.on(screen, R.id.videoPlayerLayout, 0.1f);
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < 4; i++) {
                screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 200, t + i * 100,
                        i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, p[0], p[1], 0));
            }
        }
    }

    /** A finger on one of the video's controls, shown first if they have hidden. */
    private static void control(VideoPlayActivity screen, int id) {
        showControls(screen, id);
        AppTestSupport.touch(screen, id);
    }

    /** The catalogue's rows as shown: the marked episode reads 播放中 or 已暂停. */
    private static String catalogue(VideoPlayActivity screen) {
        View list = screen.findViewById(R.id.video_catalog_rv);
        AppTestSupport.layOut(list);
        return AppTestSupport.shown(list);
    }

    @Test
    public void opensAVideoEpisodeAndPlaysIt() throws Exception {
        VideoPlayActivity screen = open("v2002", "v2002e2");
        waitPlaying(screen, "v2002e2");
        assertEquals("人像构图", ((TextView) screen.findViewById(R.id.controller_title)).getText().toString());
        assertTrue(video(screen).getDuration() >= 12000);
    }

    @Test
    public void pausesResumesAndSeeksByTouch() throws Exception {
        VideoPlayActivity screen = open("v2002", "v2002e1");
        waitPlaying(screen, "v2002e1");
        control(screen, R.id.controller_play);
        assertFalse(video(screen).isPlaying());
        assertTrue(catalogue(screen).contains("已暂停"));
        control(screen, R.id.controller_play);
        assertTrue(video(screen).isPlaying());
        assertTrue(catalogue(screen).contains("播放中"));
        showControls(screen, R.id.controller_seekbar);
        AppTestSupport.finger(screen, AppTestSupport.on(screen, R.id.controller_seekbar, 0.1f), AppTestSupport.on(screen, R.id.controller_seekbar, 0.5f),
                AppTestSupport.on(screen, R.id.controller_seekbar, 0.8f));
        assertTrue(String.valueOf(video(screen).getCurrentPosition()), video(screen).getCurrentPosition() > video(screen).getDuration() / 2);
    }

    @Test
    public void seeksByGesture() throws Exception {
        VideoPlayActivity screen = open("v2002", "v2002e1");
        waitPlaying(screen, "v2002e1");
        float[][] drag = new float[17][];
        for (int i = 0; i < drag.length; i++) {
            drag[i] = AppTestSupport.on(screen, R.id.videoPlayerLayout, 0.1f + i * 0.05f);
        }
        AppTestSupport.finger(screen, drag);
        assertTrue(String.valueOf(video(screen).getCurrentPosition()), video(screen).getCurrentPosition() > 2000);
    }

    private static void choose(VideoPlayActivity screen, int control, String option) {
        control(screen, control);
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppTestSupport.layOut(pop.getContentView());
        TextView row = AppTestSupport.findText(pop.getContentView(), option);
        assertNotNull(option, row);
        AppTestSupport.tap(row);
    }

    @Test
    public void fullScreenShowsSpeedAndDefinitionWhichActOnThePlayingVideo() throws Exception {
        ActivityController<VideoPlayActivity> started = start("v2002", "v2002e1");
        VideoPlayActivity screen = started.get();
        waitPlaying(screen, "v2002e1");
        control(screen, R.id.controller_full_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        started.configurationChange();
        assertEquals(View.GONE, screen.findViewById(R.id.videoCatalogView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.controller_definition).getVisibility());

        choose(screen, R.id.controller_bottom_speed, "1.5倍速");
        assertEquals(1.5f, SpHelper.INSTANCE.getVideoPlaySpeed(), 0f);
        assertEquals("1.5X", ((TextView) screen.findViewById(R.id.controller_bottom_speed)).getText().toString());
        long before = video(screen).getCurrentPosition();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(video(screen).getCurrentPosition() - before >= 2900);

        choose(screen, R.id.controller_definition, "超清");
        assertEquals("super", SpHelper.INSTANCE.getVideoDefinition());
        assertEquals("超清", ((TextView) screen.findViewById(R.id.controller_definition)).getText().toString());
        waitPlaying(screen, "v2002e1");
        assertTrue(video(screen).getCurrentPosition() >= before + 2900);

        control(screen, R.id.controller_back);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        started.configurationChange();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoCatalogView).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backgroundPlayKeepsTheVideoPlayingBehindOtherScreens() throws Exception {
        ActivityController<VideoPlayActivity> started = start("v2002", "v2002e1");
        VideoPlayActivity screen = started.get();
        waitPlaying(screen, "v2002e1");
        control(screen, R.id.controller_top_background_play_btn);
        assertTrue(SpHelper.INSTANCE.isVideoBackgroundPlay());
        started.pause().stop();
        assertTrue(video(screen).isPlaying());
        started.restart().resume();
        control(screen, R.id.controller_top_background_play_btn);
        assertFalse(SpHelper.INSTANCE.isVideoBackgroundPlay());
        started.pause().stop();
        assertFalse(video(screen).isPlaying());
    }

    @Test
    public void trialEndsOnAnUnboughtCourseWithTheBuyButton() throws Exception {
        AppTestSupport.login("13200000009");
        VideoPlayActivity screen = open("v2001", "v2001e1");
        waitPlaying(screen, "v2001e1");
        assertFalse(screen.findViewById(R.id.controller_play_previous).isEnabled());
        control(screen, R.id.controller_play_next);
        waitPlaying(screen, "v2001e2");
        control(screen, R.id.controller_play_next);
        AppTestSupport.waitFor(() -> status(screen).contains("试看结束"));
        assertTrue(status(screen).contains("立即购买"));
        String rows = catalogue(screen);
        assertTrue(rows, rows.contains("已暂停") && !rows.contains("播放中"));
        AppTestSupport.touch(screen, R.id.kt_player_status_error_btn);
        PopupWindow pay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(AppTestSupport.shown(pay.getContentView()).contains("购买摄影十讲"));
    }

    @Test
    public void errorStateRetriesOnceTheServerIsBack() throws Exception {
        AppTestSupport.server();
        VideoPlayActivity screen = open("v2002", "v2002e3");
        waitPlaying(screen, "v2002e3");
        AppTestSupport.serverDown();
        try {
            control(screen, R.id.controller_play_previous);
            AppTestSupport.waitFor(() -> status(screen).contains("重试"));
            assertFalse(video(screen).isPlaying());
        } finally {
            AppTestSupport.serverUp();
        }
        AppTestSupport.touch(screen, R.id.kt_player_status_error_btn);
        waitPlaying(screen, "v2002e2");
    }
}
