/*
 * Drives a floating mini-player bar: bindData stores the current PlayerEntity, writes a
 * type-prefixed title, decides whether the play button shows, reloads the logo only when the image
 * changes, then tries to show the bar. Taps go to OnFloatPlayerOptionListener: close drops the
 * entity, a tap on the bar opens audio or video by type, and the play button flips its selected
 * state and reports the entity. Playback code then feeds setProgress, setPlayingState and
 * showLoading/hideLoading. showFloatPlayer decides visibility from the stored entity, the current
 * visibility and a user-closed flag in SpHelper.
 */
package com.qm.course.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.PlayerEntity
import com.qm.course.helper.SpHelper
import com.qm.course.helper.getQmString
import com.qm.library.cache.ImageLoader
import com.qm.library.widget.KmCircleProgressBar
import com.qm.library.widget.MaterialCircleView

class FloatPlayerHolder(val context: Context, val view: View) {

    private val closeIv: ImageView = view.findViewById(R.id.float_player_close)
    private val logoIv: ImageView = view.findViewById(R.id.float_player_logo)
    private val titleTv: TextView = view.findViewById(R.id.float_player_title)
    private val playerBtn: FrameLayout = view.findViewById(R.id.float_player_play_lay)
    private val loadingView: MaterialCircleView = view.findViewById(R.id.float_player_loading)
    private val progressBar: KmCircleProgressBar = view.findViewById(R.id.float_player_progress)

    private var entity: PlayerEntity? = null

    /**
     * The last image loaded into logoIv; it starts empty so the first non-empty image always
     * loads, and reset empties it so the same image loads again afterwards.
     */
    private var preImg: String? = ""


    init {
        closeIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The bar stays visible here; because entity is now null, the next showFloatPlayer
                // call hides it, and bar or play taps do nothing until bindData runs again.
                entity = null
                optionListener?.onClose()
            }
        })
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (entity != null) {
                    // "1" opens audio and "2" opens video; a tap on any other type does nothing.
                    when (entity!!.type) {
                        "1" -> optionListener?.onOpenAudio(entity!!.c_code)
                        "2" -> optionListener?.onOpenVideo(entity!!.c_code)
                    }
                }
            }
        })
        playerBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The toggle lets the button react to the tap at once; setPlayingState later
                // overwrites it with the real state.
                playerBtn.isSelected = !playerBtn.isSelected
                if (entity != null) {
                    optionListener?.onPlayOrPause(entity!!)
                }
            }

        })
    }


    @SuppressLint("SetTextI18n")
    fun bindData(entity: PlayerEntity, hasTaskPlay: Boolean) {
        this.entity = entity
        when (entity.type) {
            "1" -> {
                titleTv.text = "[" + getQmString(R.string.audio_text) + "]" + entity.title
                playerBtn.visibility = View.VISIBLE
            }
            "2" -> {
                titleTv.text = "[" + getQmString(R.string.video_text) + "]" + entity.title
                if (hasTaskPlay) {
                    playerBtn.visibility = View.VISIBLE
                } else {
                    playerBtn.visibility = View.GONE
                }
            }
            else -> {
                titleTv.text = entity.title
                playerBtn.visibility = View.VISIBLE
            }
        }
        // Binding the same image again skips the loader, so frequent rebinds do not reload the
        // logo.
        if (!TextUtils.isEmpty(entity.img) && !TextUtils.equals(entity.img, preImg)) {
            preImg = entity.img
            ImageLoader.loadImage(context, entity.img, logoIv, 0)
        }
        showFloatPlayer()
    }

    /**
     * While loading is shown the progress stays where showLoading left it (0); the max is updated
     * either way, with both values narrowed from Long to Int.
     */
    fun setProgress(currentPos: Long, duration: Long) {
        if (loadingView.visibility == View.GONE) {
            progressBar.setProgress(currentPos.toInt())
        }
        progressBar.setMax(duration.toInt())
    }

    /**
     * Reporting that playback is playing also ends the loading state, so progress updates resume.
     */
    fun setPlayingState(isPlaying: Boolean) {
        playerBtn.isSelected = isPlaying
        if (isPlaying) {
            hideLoading()
        }
    }

    /**
     * Clears progress and logo but keeps the entity and visibility as they are.
     */
    fun reset() {
        progressBar.setMax(0)
        progressBar.setProgress(0)
        logoIv.setImageResource(R.drawable.qm_tabbar_image_default)
        preImg = ""
    }

    fun hideFloatPlayer() {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.clearAnimation()
            view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.anim_bottom_alpha_out))//播放动画
        }
    }

    fun showLoading() {
        loadingView.visibility = View.VISIBLE
        progressBar.setProgress(0)
    }

    fun hideLoading() {
        loadingView.visibility = View.GONE
        progressBar.setVisibility(View.VISIBLE)
    }

    /**
     * Only two cases change anything: visible with no entity hides at once with no animation, and
     * hidden with an entity fades in unless the user closed the player; every other combination
     * leaves the bar as it is.
     */
    fun showFloatPlayer() {
        if (view.visibility == View.VISIBLE && entity == null) {
            hide()
            return
        }

        if (view.visibility == View.GONE && entity != null) {
            if (!SpHelper.isFloatPlayerClosedByUser()) {
                view.visibility = View.VISIBLE
                view.clearAnimation()
                view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.anim_bottom_alpha_in))//播放动画
            }
        }
    }

    /**
     * Hides at once with no animation, unlike hideFloatPlayer.
     */
    fun hide() {
        view.visibility = View.GONE
    }


    private var optionListener: OnFloatPlayerOptionListener? = null

    fun setOptionListener(listener: OnFloatPlayerOptionListener?) {
        optionListener = listener
    }

    /**
     * The holder only forwards taps through this listener; with none set, taps change only local
     * state.
     */
    interface OnFloatPlayerOptionListener {
        fun onClose()

        fun onPlayOrPause(entity: PlayerEntity)

        fun onOpenAudio(code: String)

        fun onOpenVideo(code: String)
    }
}
