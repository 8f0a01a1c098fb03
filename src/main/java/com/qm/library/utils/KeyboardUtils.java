/*
 * Hides the soft keyboard for a field's window, or toggles it after a 200 ms delay posted to the
 * main looper.
 */
package com.qm.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Only the EditText's window token is used, so the field need not hold focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 使用Handler 延迟200毫秒后切换键盘显示
     *
     * @param context context
     */
    public static void showKeyboardDelayed(final Context context) {
        // The Handler is bound to the main looper, so the toggle runs on the UI thread whichever
        // thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current state, so if the keyboard is already showing
                // when the delay ends, this hides it.
                inputMethodManager.toggleSoftInput(
                        0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }


}
