/*
 * Extends Glide's RequestManager without adding behaviour. It takes the same Glide instance,
 * lifecycle, tree node and context, so its requests follow that lifecycle exactly as a plain
 * RequestManager's would.
 */
package com.qm.library.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The request manager that {@link ImageLoader#with} hands out.
 */
public class ImageRequests extends RequestManager {
    public ImageRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
