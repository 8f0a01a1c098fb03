/*
 * Shows a captcha image from the server together with an input field, and confirm passes the
 * trimmed text to CaptchaListener. Tapping the image reloads it. Every load skips Glide's memory
 * and disk caches and carries a new timestamp, so a fresh image is fetched each time.
 */
package com.qm.course.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.qm.course.R
import com.qm.course.app.QmApp
import com.qm.library.net.NetworkClient
import com.qm.library.utils.AppUtils

/**
 * 图形验证码：图片来自服务端 site/captcha（按设备号出题），点图片换一张
 */
class CaptchaDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private var listener: CaptchaListener? = null

    interface CaptchaListener {
        fun onConfirm(captcha: String)

        /**
         * These optional callbacks default to doing nothing, so callers need to implement only
         * onConfirm.
         */
        fun onCancel() {}

        fun onClose() {}

        fun onDismiss() {}
    }

    fun setOnCaptchaListener(listener: CaptchaListener): CaptchaDialog {
        this.listener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_dialog_captcha)
        val image = findViewById<ImageView>(R.id.captcha_image)
        val input = findViewById<EditText>(R.id.captcha_input)
        loadImage(image)
        image.setOnClickListener { loadImage(image) }
        // Cancel reports onCancel first; then dismiss fires the dismiss listener, so onDismiss
        // follows.
        findViewById<TextView>(R.id.captcha_cancel).setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.captcha_confirm).setOnClickListener {
            val code = input.text.toString().trim()
            // An empty or all-blank entry is ignored and the dialog stays open.
            if (code.isNotEmpty()) {
                listener?.onConfirm(code)
                dismiss()
            }
        }
        setOnDismissListener { listener?.onDismiss() }
        // Back or an outside touch reports onClose; Android then dismisses the dialog, so
        // onDismiss comes after it.
        setOnCancelListener { listener?.onClose() }
    }

    private fun loadImage(view: ImageView) {
        Glide.with(context).load(captchaUrl())
                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(view)
    }

    companion object {
        /** 与接口同站的 site/captcha */
        fun captchaUrl(): String = NetworkClient.baseUrl().replace(Regex("api/?$"), "") + "site/captcha?deviceNumber=" +
                AppUtils.getDeviceId(QmApp.app) + "&t=" + System.currentTimeMillis()
    }
}
