package com.qm.course;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qm.course.service.QmMusicService;
import com.qm.library.net.NetworkClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.function.BooleanSupplier;

import courseserver.CourseServer;

/**
 * The host's part: starts the course server stand-in on a free port and points the app at it,
 * and hands bound screens the music service's binder as the system would.
 */
public final class AppTestSupport {
    private static CourseServer server;

    private AppTestSupport() {
    }

    public static synchronized CourseServer server() throws Exception {
        if (server == null) {
            server = new CourseServer(new File(CourseServer.DEFAULT_DATA));
            server.start(0);
        }
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        QmMusicService service = Robolectric.setupService(QmMusicService.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, QmMusicService.class), service.onBind(new Intent(app, QmMusicService.class)));
        return server;
    }

    /** A server that refuses connections: the app is pointed at a closed port. */
    public static void pointAtClosedPort() {
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, "http://127.0.0.1:9/api/");
    }

    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Runs the main looper until the condition holds, letting network threads post back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
