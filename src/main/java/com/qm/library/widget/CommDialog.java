/*
 * The constructor builds the AlertDialog and inflates its two-button layout, so the chained
 * setters only change views until show() attaches that layout to the window. show() also sizes the
 * window relative to the screen width. A click on either button dismisses the dialog first and
 * then forwards to the ClickListener, if one is set. The dialog, its view and the context are held
 * for the lifetime of the wrapper.
 */
package com.qm.library.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qm.library.R;
import com.qm.library.utils.ScreenUtils;

/**
 * Wraps an AlertDialog with a custom two-button layout. The setters return this, so calls can be
 * chained before show().
 */
public class CommDialog implements View.OnClickListener {
    AlertDialog dialog;
    View dialogView;
    private Context context;
    private TextView leftButton;
    private TextView rightButton;
    private View divider;
    private TextView contentText;

    private ClickListener clickListener;

    /**
     * The dialog is built here, so every setter may be called right after construction and before
     * show().
     */
    public CommDialog(Context context) {
        this.context = context;
        initDialog();
    }

    /**
     * Calling this again replaces the dialog and all view references, which discards text set on
     * the old views. The ClickListener field survives because it lives on this object.
     */
    public void initDialog() {
        // The custom theme is applied only from API 23 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        } else {
            dialog = new AlertDialog.Builder(context).create();
        }
        // The layout is inflated with no parent, so its root size from XML is not applied; show()
        // sets the window width instead.
        dialogView = LayoutInflater.from(context).inflate(R.layout.ys_common_dialog_layout, null);
        leftButton = dialogView.findViewById(R.id.common_dlg_left_btn);
        rightButton = dialogView.findViewById(R.id.common_dlg_right_btn);
        contentText = dialogView.findViewById(R.id.common_dlg_content);
        divider = dialogView.findViewById(R.id.common_dlg_ver_line);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        dialog.setCancelable(false); //防止点击返回键使Dialog消失

    }

    public CommDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public CommDialog setLeftText(String text) {
        leftButton.setText(text);
        return this;
    }

    public CommDialog setRightText(String text) {
        rightButton.setText(text);
        return this;
    }

    /**
     * The divider is hidden as well, leaving the left button as the only action;
     * hideRightButtonAndDivider has the same effect.
     */
    public CommDialog hideRightButton() {
        divider.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        return this;
    }

    public CommDialog setRightTextColor(int colorRes) {
        // Takes a colour resource id, not a colour value.
        rightButton.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }


    public CommDialog hideRightButtonAndDivider() {
        divider.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        return this;
    }

    /**
     * A null listener is allowed; clicks then only dismiss the dialog.
     */
    public CommDialog setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            // Exceptions from dismiss(), for example when the window is already gone, are printed
            // rather than thrown.
            try {
                dialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }


    public void show() {
        // Only a null context is checked here; other failures are handled by the catch below.
        if (context != null) {
            try {
                dialog.show();
                // The content is set after show(), because AlertDialog installs its own layout on
                // first show and would replace content set earlier. Window attributes are likewise
                // set after show().
                dialog.setContentView(dialogView);

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                // Width is the screen width less ScreenUtils.dipToPx(context, 56). Height wraps
                // the content.
                lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(context, 56);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                dialogWindow.setAttributes(lp);
            } catch (Exception e) {
                // Failures here, for example showing from a finishing Activity, are printed and
                // not rethrown.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Both branches compare view ids, so any other view given this listener is ignored.
        int id = v.getId();
        if (id == R.id.common_dlg_left_btn) {
            // The dialog is dismissed before the callback runs, so the callback sees it closed and
            // may show it again.
            dismiss();
            if (clickListener != null) {
                clickListener.onLeftClick();
            }
        } else if (id == R.id.common_dlg_right_btn) {
            dismiss();
            if (clickListener != null) {
                clickListener.onRightClick();
            }
        }
    }


    public interface ClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
