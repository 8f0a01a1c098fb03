/*
 * Wraps an AlertDialog that lets the user edit a nickname and confirm or cancel it. A caller
 * chains setNickName and setActionListener, then calls show. show opens the dialog, installs the
 * inflated view, sizes the window, focuses the EditText and asks for the soft keyboard. Each
 * button click goes through onClick to the listener and then closes the dialog.
 */
package com.qm.course.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.qm.course.R
import com.qm.library.utils.ScreenUtils

class NickNameDialog(val context: Context) : View.OnClickListener {

    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.qm_dialog_nickname_layout, null)
    private val nickEdit = contentView.findViewById<EditText>(R.id.nickname_et)
    private val sureView = contentView.findViewById<TextView>(R.id.nickname_sure_tv)
    private val cancelView = contentView.findViewById<TextView>(R.id.nickname_cancel_tv)

    /**
     * From API 23 up the dialog uses the R.style.dialog theme; below that it gets the default
     * AlertDialog theme.
     */
    private val dialog: AlertDialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        AlertDialog.Builder(context, R.style.dialog).create()
    } else {
        AlertDialog.Builder(context).create()
    }
    /**
     * Stays null until setActionListener is called; while it is null, onClick ignores every click
     * and the dialog stays open.
     */
    private var actionListener: OnActionListener? = null

    init {
        dialog.setCancelable(true)
        sureView.setOnClickListener(this)
        cancelView.setOnClickListener(this)
    }

    fun setActionListener(actionListener: OnActionListener): NickNameDialog {
        this.actionListener = actionListener
        return this
    }

    override fun onClick(v: View?) {
        actionListener?.let {
            when (v?.id) {
                R.id.nickname_sure_tv -> {
                    // Passes the raw text, untrimmed and possibly empty.
                    it.onSure(nickEdit.text.toString())
                }
                R.id.nickname_cancel_tv -> {
                    it.cancel()
                }
            }
            // Runs after the listener callback, so the listener sees the text while the dialog is
            // still open.
            dismiss()
        }
    }

    private fun dismiss() {
        dialog.dismiss()
    }

    fun setNickName(nickname: String): NickNameDialog {
        // An empty string is ignored, so the field keeps whatever text it already has.
        if (!TextUtils.isEmpty(nickname)) {
            nickEdit.setText(nickname)
        }
        return this
    }

    fun show() {
        try {
            dialog.show()
            // AlertDialog installs its own layout when first shown, so the custom view is set
            // after show() to replace it.
            dialog.setContentView(contentView)
            // If window is null, !! throws and the catch below swallows it.
            val window = dialog.window!!
            val lp = window.attributes
            // The width is the screen width minus the pixel value ScreenUtils gives for 56 dip;
            // the height follows the content.
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(context, 56)
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
            // AlertDialog can set this flag, which blocks the soft keyboard; clearing it lets the
            // keyboard appear for the EditText.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            nickEdit.isFocusable = true
            nickEdit.isFocusableInTouchMode = true
            nickEdit.requestFocus()
            // Puts the caret after any prefilled nickname, for example at index 3 for "Tom".
            nickEdit.setSelection(nickEdit.text.length)
            // Posting defers the keyboard request until the current main-thread work finishes, by
            // which time the focused view is attached.
            Handler(Looper.getMainLooper()).post {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(nickEdit, InputMethodManager.SHOW_IMPLICIT)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnActionListener {
        fun cancel()
        fun onSure(nickname: String)
    }
}
