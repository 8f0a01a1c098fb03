/*
 * Routes activity results for the two request codes. A successful pick either starts a crop or
 * goes straight to the callback. The crop's result comes back through this same method. That
 * result is taken from CropParams.outputUri, not from the returned Intent.
 */
package com.qm.library.widget.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 处理选图、裁剪的返回：选图后按参数裁剪，否则直接交回图片
 */
public class PhotoResultHandler {

    public static void handle(TakePhotoCallback callback, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so this can be called from any onActivityResult.
        if (requestCode != CropParams.REQUEST_PICK && requestCode != CropParams.REQUEST_CROP) {
            return;
        }
        // Any non-OK result for either request ends in onCancel.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        CropParams params = callback.getCropParams();
        if (requestCode == CropParams.REQUEST_PICK) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                callback.onFailed("no image");
            } else if (params != null && params.crop) {
                callback.startActivityForResultIntent(buildCropIntent(uri, params), CropParams.REQUEST_CROP);
            } else {
                callback.onPickUri(uri);
            }
        } else if (params != null && params.outputUri != null) {
            callback.onCropUri(params.outputUri);
        } else {
            callback.onFailed("no crop output");
        }
    }

    private static Intent buildCropIntent(Uri source, CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", params.aspectX);
        intent.putExtra("aspectY", params.aspectY);
        intent.putExtra("outputX", params.outputX);
        intent.putExtra("outputY", params.outputY);
        // The crop returns no bitmap; the image is written to the EXTRA_OUTPUT URI instead.
        intent.putExtra("return-data", false);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, params.outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
