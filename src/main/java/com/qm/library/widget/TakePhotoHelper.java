/*
 * Stores the crop settings and starts the system image picker. The result arrives in the
 * Activity's onActivityResult, where PhotoResultHandler reads these settings back through
 * TakePhotoCallback.getCropParams().
 */
package com.qm.library.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qm.library.widget.photo.CropParams;

import java.io.File;

/**
 * 打开系统相册选图，可按比例裁剪到给定大小
 */
public class TakePhotoHelper {
    /**
     * One instance is reused across calls, and each openPicker overwrites all its fields.
     */
    public final CropParams mCropParams = new CropParams();

    /**
     * @param crop     选图后是否裁剪
     * @param camera   预留：拍照入口（相册已含）
     * @param compress 预留：压缩（上传前按大小限制）
     */
    public void openPicker(Activity activity, boolean crop, boolean camera, boolean compress,
                           int outputX, int outputY, int aspectX, int aspectY) {
        mCropParams.crop = crop;
        mCropParams.outputX = outputX;
        mCropParams.outputY = outputY;
        mCropParams.aspectX = aspectX;
        mCropParams.aspectY = aspectY;
        // The file name is fixed, so each crop replaces the previous output.
        mCropParams.outputUri = Uri.fromFile(new File(activity.getExternalCacheDir(), "avatar_crop.jpg"));
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, CropParams.REQUEST_PICK);
    }
}
