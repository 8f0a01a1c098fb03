package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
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

/** The video screen: playing an episode, the controls, gestures, speed, definition and states. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /** Opens the screen as the app does and gives the video view its surface, as the display would. */
    private static VideoPlayActivity open(String cCode, String eCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("params_id", cCode).putExtra("params_e_code", eCode).putExtra("params_from_notify", false);
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ((TextureView.SurfaceTextureListener) screen.findViewById(R.id.videoTextureView)).onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 608);
        return screen;
    }

    private static VideoTextureView video(VideoPlayActivity screen) {
        return screen.findViewById(R.id.videoTextureView);
    }

    /** The address the video view plays: the episode's media file on the course server. */
    private static String source(VideoPlayActivity screen) {
        try {
            java.lang.reflect.Field path = VideoTextureView.class.getDeclaredField("videoPath");
            path.setAccessible(true);
            return String.valueOf(path.get(video(screen)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitPlaying(VideoPlayActivity screen, String eCode) throws InterruptedException {
        AppTestSupport.waitFor(() -> video(screen).isPlaying() && source(screen).endsWith("/" + eCode + ".wav"));
    }

    private static String status(VideoPlayActivity screen) {
        return AppTestSupport.shown(screen.findViewById(R.id.kt_player_status_error_layout));
    }

    @Test
    public void opensAVideoEpisodeAndPlaysIt() throws Exception {
        VideoPlayActivity screen = open("v2002", "v2002e2");
        waitPlaying(screen, "v2002e2");
        assertEquals("人像构图", ((TextView) screen.findViewById(R.id.controller_title)).getText().toString());
        assertTrue(video(screen).getDuration() >= 12000);
    }

    @Test
    public void pausesAndResumes() throws Exception {
        VideoPlayActivity screen = open("v2002", "v2002e1");
        waitPlaying(screen, "v2002e1");
        screen.findViewById(R.id.controller_play).performClick();
        assertFalse(video(screen).isPlaying());
        screen.findViewById(R.id.controller_play).performClick();
        assertTrue(video(screen).isPlaying());
    }

    @Test
    public void seeksByGesture() throws Exception {
        VideoPlayActivity screen = open("v2002", "v2002e1");
        waitPlaying(screen, "v2002e1");
        View touch = screen.findViewById(R.id.videoTouchView);
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int x = 150; x <= 900; x += 50) {
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 302, 0));
        }
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 900, 302, 0));
        assertTrue(String.valueOf(video(screen).getCurrentPosition()), video(screen).getCurrentPosition() > 2000);
    }

    private static void choose(VideoPlayActivity screen, int control, String option) {
        screen.findViewById(control).performClick();
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppTestSupport.layOut(pop.getContentView());
        TextView row = AppTestSupport.findText(pop.getContentView(), option);
        assertNotNull(option, row);
        AppTestSupport.tap(row);
    }

    @Test
    public void changesSpeedAndDefinition() throws Exception {
        VideoPlayActivity screen = open("v2002", "v2002e1");
        waitPlaying(screen, "v2002e1");
        choose(screen, R.id.controller_speed, "1.5倍速");
        assertEquals(1.5f, SpHelper.INSTANCE.getVideoPlaySpeed(), 0f);
        choose(screen, R.id.controller_definition, "超清");
        assertEquals("super", SpHelper.INSTANCE.getVideoDefinition());
        assertEquals("超清", ((TextView) screen.findViewById(R.id.controller_definition)).getText().toString());
        waitPlaying(screen, "v2002e1");
    }

    @Test
    public void trialEndsOnAnUnboughtCourseWithTheBuyButton() throws Exception {
        AppTestSupport.login("13200000009");
        VideoPlayActivity screen = open("v2001", "v2001e1");
        waitPlaying(screen, "v2001e1");
        screen.findViewById(R.id.controller_play_next).performClick();
        waitPlaying(screen, "v2001e2");
        screen.findViewById(R.id.controller_play_next).performClick();
        AppTestSupport.waitFor(() -> status(screen).contains("试看结束"));
        assertTrue(status(screen).contains("立即购买"));
        screen.findViewById(R.id.kt_player_status_error_btn).performClick();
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
            screen.findViewById(R.id.controller_play_previous).performClick();
            AppTestSupport.waitFor(() -> status(screen).contains("重试"));
            assertFalse(video(screen).isPlaying());
        } finally {
            AppTestSupport.serverUp();
        }
        screen.findViewById(R.id.kt_player_status_error_btn).performClick();
        waitPlaying(screen, "v2002e2");
    }
}
