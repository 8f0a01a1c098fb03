/*
 * Implemented by the screen that picks photos. PhotoResultHandler reads its crop settings, starts
 * the crop through it and reports the outcome to it.
 */
package com.qm.library.widget.photo;

import android.content.Intent;
import android.net.Uri;

public interface TakePhotoCallback {
    CropParams getCropParams();

    void onPickUri(Uri uri);

    void onCropUri(Uri uri);

    void startActivityForResultIntent(Intent intent, int requestCode);

    void onFailed(String message);

    void onCancel();
}
