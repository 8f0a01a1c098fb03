/*
 * Plain holder for the picker and crop settings. It also holds the request codes
 * PhotoResultHandler uses to tell a pick result from a crop result.
 */
package com.qm.library.widget.photo;

import android.net.Uri;

/**
 * 选图与裁剪参数
 */
public class CropParams {
    public static final int REQUEST_PICK = 0x3101;
    public static final int REQUEST_CROP = 0x3102;

    public boolean crop;
    public int outputX;
    public int outputY;
    public int aspectX;
    public int aspectY;
    /** 裁剪结果写到这里 */
    public Uri outputUri;
}
