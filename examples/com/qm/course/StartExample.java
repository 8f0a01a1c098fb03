/*
 * Runs the app's launcher activity under Robolectric with native graphics on a 360x640 dp xxhdpi
 * screen. It waits until the main list holds more than one row, then lays the window out at a
 * fixed pixel size. The visible text of the first screen is printed by walking the view tree, and
 * the same laid-out tree is drawn into a bitmap and saved as a PNG. Drawing failures are caught,
 * so the printed text still counts as a passing run.
 */
package com.qm.course;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qm.course.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The run example: Robolectric plays the host. It starts the course server stand-in, creates QmApp
 * and the manifest's launcher activity, prints what the first screen shows and saves a screenshot
 * to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartExample {

    @Test
    public void run() throws Exception {
        System.out.println("course server at " + AppTestSupport.server().baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.mainRecycleView);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Twenty pauses of 50 ms add about one second before drawing; each waitFor call gets a
        // condition that already holds.
        for (int i = 0; i < 20; i++) {
            // the covers arrive from the course server
            Thread.sleep(50);
            AppTestSupport.waitFor(() -> true);
        }
        View root = activity.getWindow().getDecorView();
        // 1080x1920 pixels equals the configured 360x640 dp at xxhdpi, which is three pixels per
        // dp. Both measure and layout must run before draw, so that every view has a size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("---- first screen: " + activity.getClass().getSimpleName());
        print(root);
        // Any Throwable is reported and swallowed, including native graphics errors and a missing
        // target folder when the file is opened.
        try {
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("no screenshot on this machine: " + e);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree, so only text a user
        // could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
