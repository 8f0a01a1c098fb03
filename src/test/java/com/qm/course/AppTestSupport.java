/*
 * Shared helpers for the Robolectric tests. server() runs before each test: it resets process-wide
 * singletons whenever Robolectric hands out a new application, starts the course server once per
 * JVM, points the network client at it and binds the music service. post and login talk to the
 * server directly. layOut, text, shown and findText read views, tap, finger and touch send clicks
 * and touches, and waitFor runs the main looper while background replies arrive. All state sits in
 * static fields, so every call shares one server and one record of the last application.
 */
package com.qm.course;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qm.course.activity.MainActivity;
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
    /**
     * Created once and kept for the whole JVM, so accounts from earlier tests stay on it; tests
     * use fresh phone numbers for that reason.
     */
    private static CourseServer server;
    /**
     * The application seen last. A different one means Robolectric started a new test and the
     * singletons must be reset.
     */
    private static Object lastApp;

    private AppTestSupport() {
    }

    /**
     * Each test is a fresh start of the app: the process-wide singletons from earlier tests
     * (their event bus subscribers, helpers bound to an earlier application) are dropped.
     */
    private static void freshProcess() throws Exception {
        // Nulling works only while each named field exists. A renamed field throws
        // NoSuchFieldException, which fails setup for every test.
        resetStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        resetStatic(com.qm.course.helper.UserLearnTimeHelper.class, "mInstance");
        resetStatic(com.qm.course.pay.QmPayHelper.class, "mInstance");
        resetStatic(com.talrabex.util.PrefsHelper.class, "sharedPrefs");
        resetStatic(com.b.c.db.StatsDatabaseHelper.class, "instance");
        // the downloader's result handler belongs to the looper of the app that created it
        Object downloads = com.qm.library.download.DownloadManager.getInstance();
        // The manager instance is kept and only its handler field is replaced. The new handler is
        // built through the handler type's constructor that takes the manager, on the current test
        // thread.
        java.lang.reflect.Field handler = downloads.getClass().getDeclaredField("handler");
        handler.setAccessible(true);
        java.lang.reflect.Constructor<?> make = handler.getType().getDeclaredConstructor(downloads.getClass());
        make.setAccessible(true);
        handler.set(downloads, make.newInstance(downloads));
    }

    private static void resetStatic(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The first argument is null because the field is static.
        f.set(null, null);
    }

    public static synchronized CourseServer server() throws Exception {
        // Compares by identity, so the reset runs once per application, however often server() is
        // called.
        if (RuntimeEnvironment.getApplication() != lastApp) {
            lastApp = RuntimeEnvironment.getApplication();
            freshProcess();
        }
        // Port 0 lets the system choose a free port; the address actually used comes from baseUrl.
        if (server == null) {
            server = new CourseServer(new File(CourseServer.DEFAULT_DATA));
            server.start(0);
        }
        // Set on every call, so the app's network client always targets the current server
        // address.
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // A fresh service on each call. Its binder is registered, so any screen's bindService for
        // it connects to this instance.
        QmMusicService service = Robolectric.setupService(QmMusicService.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, QmMusicService.class), service.onBind(new Intent(app, QmMusicService.class)));
        // Resets to Wi-Fi on every call, undoing any mobile-data setting an earlier test made.
        onNetwork(android.net.ConnectivityManager.TYPE_WIFI);
        return server;
    }

    /** This machine's network, as the app sees it: Wi-Fi, or mobile data for its warnings. */
    public static void onNetwork(int type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The given type goes into a connected, available NetworkInfo, for example
        // ConnectivityManager.TYPE_MOBILE to trigger mobile-data warnings.
        Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** Takes the server down; it comes back on the same address with restart(). */
    public static void serverDown() throws Exception {
        // Stops the server but keeps the object, so serverUp can start it again.
        server().stop();
    }

    public static void serverUp() throws Exception {
        CourseServer s = server();
        s.start(Integer.parseInt(s.host().substring(s.host().lastIndexOf(':') + 1)));
    }

    /** Calls the server as the app does (a form POST), returning its JSON reply. */
    public static com.google.gson.JsonObject post(String api, String form, String token) throws Exception {
        // api is appended to the base URL, for example v1/user/login.
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + api).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A null token sends no Authorization header, as with send-code and login.
        if (token != null) {
            conn.setRequestProperty("Authorization", " Bearer " + token);
        }
        // The form must already be URL-encoded; the digit-only phone values used here need no
        // encoding.
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        // getInputStream throws an IOException on an HTTP error status, so only successful replies
        // reach the parser, and each must be a JSON object.
        try (java.io.Reader reader = new java.io.InputStreamReader(conn.getInputStream(), "UTF-8")) {
            return new com.google.gson.JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /**
     * Signs a phone in on the server with the SMS code it sends, and keeps the user in the app
     * as the login screen does.
     */
    public static com.qm.course.entity.UserEntity login(String phone) throws Exception {
        post("v1/user/send-code", "phone=" + phone, null);
        // Reads the code the server just generated and logs in with it, the way the verify screen
        // would.
        com.google.gson.JsonObject reply = post("v1/user/login", "phone=" + phone + "&sms_code=" + server().smsCode(phone), null);
        // The reply's data object is mapped onto UserEntity, which includes the token used by
        // later calls.
        com.qm.course.entity.UserEntity user = new com.google.gson.Gson().fromJson(reply.get("data"), com.qm.course.entity.UserEntity.class);
        // Saving through LoginManager makes the app see a logged-in user without opening any
        // screen.
        com.qm.course.greendao.UserManager.LoginManager.saveUser(user);
        return user;
    }

    /** Lays a list out on a tall screen so all its rows exist as views. */
    public static void layOut(android.view.View view) {
        // EXACTLY 1080 by 20000 px is tall enough for a RecyclerView to bind a view for every row.
        // findText and shown only see rows that exist as views.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The text of a screen's TextView. */
    public static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible text under a view, one line per TextView. */
    public static String shown(android.view.View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(android.view.View view, StringBuilder out) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            // Buttons and EditTexts extend TextView, so their text is collected too.
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /** The first visible TextView under a view showing exactly this text. */
    public static android.widget.TextView findText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        // Depth-first, parent before children. contentEquals compares any CharSequence, such as
        // styled text, by its characters.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the nearest view holding the given one that reacts to clicks, as a finger would. */
    public static void tap(android.view.View view) {
        android.view.View target = view;
        // Climbs to the first view with a click listener. At the top the parent is no longer a
        // View, so the root gets clicked even without a listener.
        while (!target.hasOnClickListeners() && target.getParent() instanceof android.view.View) {
            target = (android.view.View) target.getParent();
        }
        target.performClick();
    }

    /** A finger moving through these points of the window: down at the first, up at the last. */
    public static void finger(android.app.Activity screen, float[]... points) {
        android.view.View window = screen.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Three points give DOWN, MOVE, UP. Two give DOWN, UP. A single point sends only DOWN.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Every event shares down time t, with event times 20 ms apart. Coordinates are
            // relative to the window's decor view.
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0));
        }
        // Runs what the touches posted, such as click callbacks, before returning.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the window out as a 1080×1920 phone screen. */
    public static void phone(android.app.Activity screen) {
        android.view.View window = screen.getWindow().getDecorView();
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        // Until the window is laid out, views have no size or position, so on() calls this first.
        window.layout(0, 0, 1080, 1920);
    }

    /** Where a view is in the window laid out at 1080×1920, at this fraction of its width and half its height. */
    public static float[] on(android.app.Activity screen, int id, float across) {
        phone(screen);
        // Lays the window out first, so the position is the one a 1080×1920 screen would have.
        return at(screen.findViewById(id), across);
    }

    /** Where a view is in the window as it is laid out now, at this fraction of its width and half its height. */
    public static float[] at(android.view.View view, float across) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at x 100, y 300, 200 wide and 80 tall, with across 0.5, gives (200, 340).
        return new float[]{at[0] + view.getWidth() * across, at[1] + view.getHeight() / 2f};
    }

    /** A finger's tap on the middle of the view, through the window. */
    public static void touch(android.app.Activity screen, int id) {
        // The same point twice makes a DOWN and an UP on the same spot, which is a tap.
        finger(screen, on(screen, id, 0.5f), on(screen, id, 0.5f));
    }

    /** Navigations behind ClickGuard take one tap per half second. */
    public static void nextTap() throws InterruptedException {
        // 520 ms is just past the half second, so the next guarded tap is accepted.
        Thread.sleep(520);
    }

    /** The intent as the system hands it to the screen it starts: its extras are copies. */
    public static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            // The round trip through a Parcel gives a new Intent whose extras are copies. The
            // parcel is recycled in finally even if reading it back throws.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent for the app's own package, the one a home-screen tap would send.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Runs the main looper until the condition holds, letting network threads post back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from the call. Passing it throws AssertionError, which fails
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Running the looper handles work already posted, and the sleep gives worker threads
            // time to post their replies.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more run after the condition holds, so follow-up posts are handled too. A condition
        // that is true at once costs a single run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home tab's list once the feed from the server fills it. */
    public static RecyclerView homeFeed(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.mainRecycleView);
        // The list counts as filled once it has more than five items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5);
        return list;
    }
}
