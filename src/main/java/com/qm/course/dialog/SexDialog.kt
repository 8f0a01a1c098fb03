/*
 * Shows a bottom-anchored gender picker that slides in and reports the choice as a string code.
 * setSex marks the current value by revealing a check icon. show pins the window full-width to the
 * bottom of the screen and plays a slide-in animation. A click on either row calls onSex with
 * SEX_MAN or SEX_WOMAN, and cancel calls cancel(). After a click, a slide-out animation runs and
 * the dialog is dismissed only when that animation ends.
 */
package com.qm.course.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.qm.course.R

class SexDialog(val context: Context) : View.OnClickListener {

    /**
     * These string codes are what onSex receives; onClick never sends SEX_UNKNOWN, and setSex
     * treats it like any unmatched value.
     */
    companion object {
        const val SEX_UNKNOWN = "0"
        const val SEX_MAN = "1"
        const val SEX_WOMAN = "2"
    }

    @SuppressLint("InflateParams")
    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.qm_dialog_user_sex, null)
    private val rlMan = contentView.findViewById<RelativeLayout>(R.id.rl_sex_man)
    private val rlWoman = contentView.findViewById<RelativeLayout>(R.id.rl_sex_woman)
    private val ivMan = contentView.findViewById<ImageView>(R.id.iv_sex_man)
    private val ivWoman = contentView.findViewById<ImageView>(R.id.iv_sex_woman)
    private val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
    /**
     * Unlike NickNameDialog, this always uses R.style.dialog regardless of API level.
     */
    private var dialog: AlertDialog = AlertDialog.Builder(context, R.style.dialog).create()
    private var actionListener: OnActionListener? = null

    init {
        rlMan.setOnClickListener(this)
        rlMan.setOnClickListener(this)
        rlWoman.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    /**
     * Only shows an icon and never hides one; "0" or any unmatched value leaves both icons as the
     * layout defines them.
     */
    fun setSex(sex: String): SexDialog {
        when (sex) {
            SEX_MAN -> ivMan.visibility = View.VISIBLE
            SEX_WOMAN -> ivWoman.visibility = View.VISIBLE
            else -> { }
        }

        return this
    }

    fun setActionListener(actionListener: OnActionListener): SexDialog {
        this.actionListener = actionListener
        return this
    }

    override fun onClick(v: View?) {
        val action = actionListener
        // Without a listener, clicks do nothing and the dialog stays open.
        if (action != null) {
            when (v?.id) {
                R.id.rl_sex_man -> action.onSex(SEX_MAN)
                R.id.rl_sex_woman -> action.onSex(SEX_WOMAN)
                R.id.tv_cancel -> action.cancel()
            }
            // Closes through the slide-out animation rather than at once.
            dismissAnimated()
        }
    }

    /**
     * dialog.dismiss is called in onAnimationEnd so the sheet visibly slides out first. Setting
     * the view GONE stops it snapping back into place before the window closes.
     */
    private fun dismissAnimated() {
        contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_bottom_out).apply {
            this.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    contentView.visibility = View.GONE
                    dialog.dismiss()
                }

                override fun onAnimationStart(animation: Animation?) { }

                override fun onAnimationRepeat(animation: Animation?) { }

            })
        })
    }


    fun show() {
        try {
            dialog.show()
            dialog.setContentView(contentView)
            val window = dialog.window!!
            val lp = window.attributes
            // Bottom gravity, zero decor padding and MATCH_PARENT width together make the sheet
            // span edge to edge; the theme's decor padding would otherwise leave side gaps.
            window.setGravity(Gravity.BOTTOM)
            window.decorView.setPadding(0, 0, 0, 0)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp

            // Started after setContentView so the animation runs on the attached content view.
            val animation = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_in)
            contentView.startAnimation(animation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnActionListener {
        fun cancel()
        fun onSex(sex: String)
    }
}
