/*
 * Thin static facade over Glide that cannot be instantiated. Cache directory lookups, global init,
 * setGlide and tearDown pass straight through to Glide's process-wide singleton. The with
 * overloads return a request manager bound to the lifecycle of the given context, activity,
 * fragment or view. loadImage builds on the context overload to start a one-shot URL load with an
 * optional placeholder.
 */
package com.qm.library.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class ImageLoader{

	private ImageLoader() {}

	@Nullable
    public static File getCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getDiskCacheDir(@NonNull Context context, @NonNull String dirName) {
        return Glide.getPhotoCacheDir(context, dirName);
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @Deprecated
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void setGlide(Glide glide) {
        Glide.init(glide);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        Glide.tearDown();
    }

    /**
     * The cast requires Glide to hand out ImageRequests instances as its request managers; any
     * other request manager type makes each with overload throw ClassCastException.
     */
    @NonNull
    public static ImageRequests with(@NonNull Context context) {
        return (ImageRequests) Glide.with(context);
    }

    @NonNull
    public static ImageRequests with(@NonNull Activity activity) {
        return (ImageRequests) Glide.with(activity);
    }

    @NonNull
    public static ImageRequests with(@NonNull FragmentActivity activity) {
        return (ImageRequests) Glide.with(activity);
    }

    @NonNull
    public static ImageRequests with(@NonNull Fragment fragment) {
        return (ImageRequests) Glide.with(fragment);
    }

    @Deprecated
    @NonNull
    public static ImageRequests with(@NonNull android.app.Fragment fragment) {
        return (ImageRequests) Glide.with(fragment);
    }

    @NonNull
    public static ImageRequests with(@NonNull View view) {
        return (ImageRequests) Glide.with(view);
    }

    /**
     * Loads url into the view, showing placeholder (0 for none) while loading and when url is
     * empty or fails.
     */
    public static void loadImage(@NonNull Context context, @Nullable String url, @NonNull ImageView view, int placeholder) {
        // A null or empty url never reaches Glide: the view gets the placeholder directly, or
        // keeps whatever image it had when placeholder is 0.
        if (url == null || url.isEmpty()) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            return;
        }
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = with(context).load(url);
        // One resource serves as both the loading and the error drawable, so a failed load such as
        // a 404 leaves the placeholder visible.
        if (placeholder != 0) {
            request = request.apply(new com.bumptech.glide.request.RequestOptions().placeholder(placeholder).error(placeholder));
        }
        // into binds the request to the view, replacing any earlier Glide request on that same
        // view.
        request.into(view);
    }
}
