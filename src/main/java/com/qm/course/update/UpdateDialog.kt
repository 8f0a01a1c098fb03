/*
 * Shows an app update prompt in an AlertDialog and moves it through three states: needs update,
 * downloading, and ready to install. The caller sets the text and a callback through
 * showUpdateDialog, then reports download progress with updateProgress and finally calls
 * toInstall. On each confirm tap, onClick reads the current state to decide whether to request a
 * download, show a toast or request installation. Calling forceUpdate before showing hides the
 * cancel control and makes the dialog non-cancellable; in that mode the dialog stays open after
 * confirm and shows the progress bar instead of the description.
 */
package com.qm.course.update

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import com.qm.course.R
import com.qm.library.utils.ScreenUtils
import com.qm.library.utils.ToastUtils
import com.qm.library.widget.NetworkUtils

/**
 * Handles clicks for both buttons; init assigns every lateinit view field before any other method
 * can run.
 */
class UpdateDialog(private val context: Context) : View.OnClickListener {
    private lateinit var dialog: AlertDialog
    private lateinit var view: View
    private lateinit var updateTv: TextView
    private lateinit var cancelTv: TextView
    private lateinit var updateDescTv: TextView
    private lateinit var versionTv: TextView
    private lateinit var progressBar: ProgressBar
    private var updateClickInterface: UpdateClickInterface? = null
    /**
     * Only forceUpdate sets this; once it is true, confirm no longer dismisses the dialog and
     * cancel is ignored.
     */
    private var forceUpdate = false
    /**
     * Holds one of the OPTION_UPDATE_* values, which selects what the confirm button does.
     */
    private var state: Int = 0

    init {
        init(context)
        // A new dialog starts in the needs-update state, so the first confirm tap requests a
        // download.
        state = OPTION_UPDATE_NEED_UPDATE
    }

    private fun init(context: Context) {
        // On API 23 and above the dialog uses the custom theme; lower levels use the builder's
        // default theme.
        dialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlertDialog.Builder(context, R.style.dialog).create()
        } else {
            AlertDialog.Builder(context).create()
        }
        // The layout is inflated once, with no parent; show later attaches it as the dialog
        // content.
        view = View.inflate(context, R.layout.qm_dialog_update, null)
        updateDescTv = view.findViewById(R.id.update_description)
        updateTv = view.findViewById(R.id.update_ok)
        cancelTv = view.findViewById(R.id.update_cancel)
        versionTv = view.findViewById(R.id.update_version)
        progressBar = view.findViewById(R.id.updateProgress)
        updateTv.setOnClickListener(this)
        cancelTv.setOnClickListener(this)

    }

    private fun setUpdateClickInterfaceListener(listener: UpdateClickInterface): UpdateDialog {
        this.updateClickInterface = listener
        return this
    }

    /**
     * Gives true once progress reaches max, for example 100 of 100 after toInstall; a max of 0 or
     * less always gives false.
     */
    fun isForceDownComplete(): Boolean =
        if (progressBar.max > 0) progressBar.progress >= progressBar.max else false

    /**
     * 强制更新
     *
     */
    fun forceUpdate(): UpdateDialog {
        // Resets the state so a forced prompt always begins by requesting the download.
        this.state = OPTION_UPDATE_NEED_UPDATE
        forceUpdate = true
        // Blocks both back-key cancel and outside-touch dismissal.
        setOutsideCancelEnable(false)
        view.findViewById<View>(R.id.update_dlg_ver_line).visibility = View.GONE
        cancelTv.visibility = View.GONE
        // The bar stays hidden until the user confirms; onClick then shows it in place of the
        // description.
        this.progressBar.visibility = View.GONE
        return this
    }

    /**
     * 是否可以点击外部关闭
     *
     * @param isCancel
     */
    private fun setOutsideCancelEnable(isCancel: Boolean) {
        dialog.setCanceledOnTouchOutside(isCancel)
        dialog.setCancelable(isCancel)
    }

    /**
     * 展示更新进度
     *
     * @param progress
     * @param max
     */
    fun updateProgress(progress: Long, max: Long) {
        this.state = OPTION_UPDATE_DOWNLOADING
        // Both Long values are narrowed with toInt; for example, progress 50 with max 200 shows a
        // quarter-filled bar.
        this.progressBar.progress = progress.toInt()
        this.progressBar.max = max.toInt()
        updateTv.text = context.getString(R.string.update_downloaing)
    }

    /**
     * 展示下载完毕更新
     */
    fun toInstall() {
        // A fixed 100 of 100 fills the bar and makes isForceDownComplete return true.
        this.state = OPTION_UPDATE_INSTALL
        this.progressBar.progress = 100
        this.progressBar.max = 100
        updateTv.text = context.getString(R.string.update_to_install)
    }

    /**
     * 展示更新弹框
     */
    fun show() {
        if (context != null) {
            try {
                // The content view and window size are applied after show, onto the window the
                // dialog has already created.
                dialog.show()
                dialog.setContentView(view)
                val window: Window = dialog.window!!
                val lp: WindowManager.LayoutParams = window.attributes
                // The width is fixed at 280 dp converted to pixels, and the height follows the
                // content.
                lp.width = ScreenUtils.dipToPx(context, 280)
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = lp
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 并关闭弹框
     */
    fun dismiss() {
        // Any exception from dismissing is printed and not rethrown.
        try {
            dialog.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun isShowing(): Boolean = dialog.isShowing

    override fun onClick(v: View) {
        when (v.id) {
            R.id.update_ok -> {
                when (this.state) {
                    OPTION_UPDATE_INSTALL -> {
                        updateClickInterface?.doInstall()
                    }
                    OPTION_UPDATE_DOWNLOADING -> {
                        ToastUtils.showToast(
                            context,
                            context.getString(R.string.update_downloaing_toast)
                        )
                    }
                    OPTION_UPDATE_NEED_UPDATE -> {
                        // Without a network connection nothing is requested, though a non-forced
                        // dialog still closes below.
                        if (NetworkUtils.checkNetwork(context)) {
                            // In forced mode the progress bar replaces the description, and
                            // updateProgress fills it later.
                            if (forceUpdate) {
                                updateDescTv.visibility = View.GONE
                                progressBar.visibility = View.VISIBLE
                            }
                            updateClickInterface?.doUpdate()
                        }
                    }
                }
                // A non-forced dialog closes after any confirm tap, while a forced one stays open
                // to show progress.
                if (!forceUpdate) {
                    dismiss()
                }
            }
            // Only notifies the callback and does not dismiss the dialog; in forced mode the
            // button is hidden and ignored.
            R.id.update_cancel -> if (!forceUpdate) {
                updateClickInterface?.cancel()
            }
        }

    }

    /**
     * 展示更新框架 并且添加点击了接口
     *
     * @param message
     * @param versionName
     * @param clickInterface
     */
    fun showUpdateDialog(
        message: String,
        versionName: String,
        clickInterface: UpdateClickInterface
    ) {
        //富文本显示
        updateDescTv.text = Html.fromHtml(message)
        //版本
        val ver: String = String.format(context.getString(R.string.update_version_title), versionName)
        versionTv.text = ver
        // The callback is stored before show, so taps on the visible dialog can reach it.
        setUpdateClickInterfaceListener(clickInterface)
        show()
    }

    /**
     * doUpdate runs on confirm in the needs-update state when a network is present, doInstall runs
     * on confirm in the install state, and cancel runs on the cancel button when not forced.
     */
    interface UpdateClickInterface {
        /**
         * 点击更新
         */
        fun doUpdate()

        /**
         * 去安装
         */
        fun doInstall()

        /**
         * 取消
         */
        fun cancel()
    }
}
