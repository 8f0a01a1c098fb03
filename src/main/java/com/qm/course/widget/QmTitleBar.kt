/*
 * Builds a white title bar in code: a 44dp square back icon pinned to the left and vertically
 * centred, and a one-line title in the middle. Back clicks go to the ActionListener most recently
 * set, and are ignored while none has been set.
 */
package com.qm.course.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.qm.course.R
import com.qm.library.utils.ScreenUtils

/**
 * 标题栏：左侧返回，中间标题
 */
class QmTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private val backButton = ImageView(context)
    private val titleView = TextView(context)
    private var actionListener: ActionListener? = null

    interface ActionListener {
        fun onBackClick()
    }

    init {
        setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
        // One dp-to-px value sets the icon's width and height and the title's height, so the icon
        // and title stay aligned.
        val size = ScreenUtils.dipToPx(context, 44)
        backButton.setImageResource(R.drawable.qm_ic_back)
        backButton.scaleType = ImageView.ScaleType.CENTER
        backButton.contentDescription = context.getString(R.string.back_text)
        addView(backButton, LayoutParams(size, size).apply { addRule(CENTER_VERTICAL) })
        backButton.setOnClickListener { actionListener?.onBackClick() }
        titleView.setTextColor(resources.getColor(R.color.color_333333))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.gravity = Gravity.CENTER
        titleView.maxLines = 1
        // The title is centred against the full bar width rather than the space right of the icon,
        // so it sits at the bar's true centre.
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, size).apply { addRule(CENTER_IN_PARENT) })
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun hideBackButton() {
        backButton.visibility = GONE
    }

    fun setActionListener(listener: ActionListener) {
        actionListener = listener
    }
}
