/*
 * A more-options panel with share, speed and background-play buttons. Each button forwards its tap
 * to the listener and then closes the panel, and tapping the panel's base view also closes it.
 */
package com.qm.course.player

import android.content.Context
import android.view.View
import com.qm.course.R

class MoreView(val context: Context) : QmBaseView(context) {

    private val shareBtn = findViewById<View>(R.id.player_more_share_btn)
    private val speedBtn = findViewById<View>(R.id.player_more_speed_btn)
    private val backgroundPlayBtn =
        findViewById<View>(R.id.player_more_play_background_btn)

    init {
        shareBtn.setOnClickListener {
            listener?.onShareClick()
            hide()
        }
        speedBtn.setOnClickListener {
            listener?.onSpeedClick()
            hide()
        }
        backgroundPlayBtn.setOnClickListener {
            listener?.onBackgroundPlayClick()
            hide()
        }

        baseView.setOnClickListener {
            hide()
        }

        // The panel starts hidden, so it appears only after show is called.
        hide()
    }

    override fun layoutId(): Int = R.layout.qm_widget_player_more_layout

    fun isShowing(): Boolean {
        return baseView.visibility == View.VISIBLE
    }

    fun show() {
        baseView.visibility = View.VISIBLE
    }

    fun hide() {
        baseView.visibility = View.GONE
    }
}
