/*
 * Copies non-empty text to the system clipboard as a plain-text clip labelled "QmCourse". On
 * HONEYCOMB and below it uses the older android.text clipboard instead, and a null context or
 * empty text does nothing.
 */
package com.qm.library.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class ClipboardUtils {
    public static void copyToClipboard(Context context, CharSequence content) {
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }

        // The check is strictly greater, so API 11 itself takes the old-API branch even though
        // ClipData exists there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("QmCourse", content);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        }
    }

}
