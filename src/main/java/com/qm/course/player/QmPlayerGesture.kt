/*
 * Turns touches on a player view into playback controls. Double taps toggle the controller and
 * confirmed single taps hide its centre part. A horizontal drag previews a seek position. A
 * vertical drag changes screen brightness on the left half or volume on the right half. A
 * GestureDetector fed by the view's touch listener calls back into this class: onDown snapshots
 * duration, position and volume, and onScroll picks a gesture type once and routes each step to a
 * preview or adjust method. The touch listener hides the overlays and performs the seek on
 * release.
 */
package com.qm.course.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.qm.course.R
import com.qm.course.player.audio.AudioManagerHelper
import com.qm.library.utils.ScreenUtils
import com.qm.library.utils.TimeUtils
import kotlin.math.abs

class QmPlayerGesture(
    private val mContext: Context,
    private val touchView: View
) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Stays null until attach is called; every use is a safe call, so before then gestures move no
     * playback and onDown reads duration and position as zero.
     */
    private var player: QmPlayerController.QmMediaPlayerController? = null
    private var mMaxVolume = 0

    private val TYPE_HORIZONTAL = 1
    private val TYPE_VERTICAL = 2
    private val TYPE_UN_KNOW = 3

    private val MIN_SCROLL_HORIZONTAL_DISTANCE = 20
    private val MIN_SCROLL_VERTICAL_DISTANCE = 10

    private val mVideoSeekView: RelativeLayout =
        touchView.findViewById(R.id.player_touch_video_time_lay)
    private val mVideoSeekTv: TextView = touchView.findViewById(R.id.player_touch_video_time)
    private val mVideoSeekArrow: ImageView =
        touchView.findViewById(R.id.player_touch_video_time_arrow)
    private val mVideoSeekPro: ProgressBar =
        touchView.findViewById(R.id.player_touch_video_time_progress)
    private val mVolumeBrightnessProgress: ProgressBar =
        touchView.findViewById(R.id.player_touch_device_progress)
    private val mVolumeBrightnessLogo: ImageView =
        touchView.findViewById(R.id.player_touch_device_logo)
    private val mVolumeBrightnessLayout: RelativeLayout =
        touchView.findViewById(R.id.player_touch_device_layout)

    /**
     * Set by the first scroll step that passes a threshold and kept until the finger lifts or the
     * gesture is cancelled, so a drag cannot switch between seeking and adjusting midway.
     */
    private var gestureType = TYPE_UN_KNOW
    private var startX = 0f
    private var divideX = 0

    /**
     * Read once at construction; sizeChanged copies these into the oriented fields, swapped for
     * full screen.
     */
    private var screenHeight = ScreenUtils.getScreenHeight(mContext)
    private var screenWidth = ScreenUtils.getScreenWidth(mContext)
    private var mOrientedWidth = screenWidth
    private var mOrientedHeight = screenHeight
    /**
     * Vertical drags that start within this top strip, measured in raw screen pixels, are ignored.
     */
    private var mVerticalRange = ScreenUtils.dipToPx(mContext, 45)
    var isEnable = true
    private var progress = 0L
    private var duration = 0L
    private var seekToPos = 0L
    /**
     * Dividing the scaled drag by this makes a full-width drag move about 53 percent of the
     * duration rather than all of it.
     */
    private val factor = 1.88f
    private var mVolume = -1
    private var mBrightnessValue = ScreenUtils.getBrightness(mContext)


    private val smallPm =
        RelativeLayout.LayoutParams(
            ScreenUtils.dipToPx(mContext, 153),
            ScreenUtils.dipToPx(mContext, 115)
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }

    private val fullPm =
        RelativeLayout.LayoutParams(
            ScreenUtils.dipToPx(mContext, 90),
            ScreenUtils.dipToPx(mContext, 69)
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }

    init {
        initListener()
    }

    fun attach(player: QmPlayerController.QmMediaPlayerController){
        this.player = player
    }

    private fun initListener() {
        // onDown returns true, which keeps the detector delivering scroll and tap events for the
        // rest of the gesture.
        val gestureDetector = GestureDetector(mContext, this)
        touchView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mVideoSeekView.visibility = View.GONE
                        mVolumeBrightnessLayout.visibility = View.GONE
                        // Scrolling only previews the position; the seek happens once, on release,
                        // and only for a horizontal gesture. A cancelled gesture seeks nowhere.
                        if (event.action == MotionEvent.ACTION_UP && gestureType == TYPE_HORIZONTAL && isEnable) {
                            player?.seekTo(progress)
                        }
                        // Reset here because a type is only chosen while it is unknown.
                        gestureType = TYPE_UN_KNOW
                    }
                }
                // The detector still receives the up event, so tap callbacks fire as usual.
                return gestureDetector.onTouchEvent(event)
            }
        })
    }

    override fun onDown(e: MotionEvent): Boolean {
        duration = player?.getDuration() ?: 0L
        seekToPos = player?.getCurrentPos() ?: 0
        progress = seekToPos
        // The brightness-or-volume split compares the view-relative touch x against half the
        // oriented width.
        divideX = mOrientedWidth / 2
        startX = e.x
        mVolume = -1
        // Volume changes in a drag are computed from the volume captured here, not from the
        // previous step.
        mMaxVolume = AudioManagerHelper.getInstance(mContext.applicationContext)
            .maxVolume
        mVolume = AudioManagerHelper.getInstance(mContext.applicationContext)
            .currentVolume
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        player?.showOrHideCtl()
        return super.onDoubleTap(e)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        player?.hideCenterCtl()
        return super.onSingleTapConfirmed(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return super.onSingleTapUp(e)
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (!isEnable) return false
        if (gestureType == TYPE_UN_KNOW) {
            // distanceX and distanceY are the change since the previous scroll event, so the
            // thresholds apply to a single step rather than the whole drag.
            if (abs(distanceX) > MIN_SCROLL_HORIZONTAL_DISTANCE && abs(distanceX) > abs(distanceY)) {
                gestureType = TYPE_HORIZONTAL
            } else if (abs(distanceY) > MIN_SCROLL_VERTICAL_DISTANCE && abs(distanceY) > abs(distanceX)) {
                gestureType = TYPE_VERTICAL
            }
        }

        when (gestureType) {
            TYPE_HORIZONTAL -> {
                // Distances are previous minus current, so dragging right gives a negative
                // distanceX and a later position. Example: duration 600000 ms and width 1920 give
                // a divisor of 3609.6, so a 10-pixel step right adds 6000000 / 3609.6 ≈ 1662 ms.
                progress += (-distanceX * duration / (mOrientedWidth * factor)).toInt()
                updateVideoProgress(distanceX.let { it > 0 }, progress)
            }
            TYPE_VERTICAL -> {
                // Returning here also skips adjustment whenever the player reports portrait.
                if (e1.rawY < mVerticalRange || player?.isPortrait() == true) return false
                if (startX < divideX) {
                    updateLight(distanceY)
                } else {
                    try {
                        // Unlike brightness, volume uses the total rise since the gesture began.
                        updateVolume(e1.rawY - e2.rawY)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return false
    }

    private fun updateLight(distance: Float) {
        // Upward drags give a positive distance and raise brightness in proportion to the oriented
        // height. Example: stored 128 gives 0.502; a 54-pixel step on a 1080 height adds 0.05, so
        // 0.552 shows as 552 of 1000 and 140 is stored.
        var brightness = mBrightnessValue / 255.0f + distance / mOrientedHeight
        if (brightness < 0.1f) {
            brightness = 0.1f
            mVolumeBrightnessProgress.setProgress((1000 * 0f).toInt())
        } else if (brightness > 1.0f) {
            brightness = 1.0f
            mVolumeBrightnessProgress.setProgress((1000 * 1.0f).toInt())
        } else {
            mVolumeBrightnessProgress.setProgress((1000 * brightness).toInt())
        }
        // Requires the context to be an Activity; any other context fails this cast.
        ScreenUtils.setBrightness((mContext as Activity), (255 * brightness).toInt())
        // Stored so the next step adds to the new level rather than the level at onDown.
        mBrightnessValue = (255 * brightness).toInt()
        mVolumeBrightnessProgress.setMax(1000)
        showLight()
    }

    @SuppressLint("SetTextI18n")
    private fun updateVideoProgress(forward: Boolean, position: Long) {
        var position = position
        // Keeps the preview inside the media; past the end it is set to 5000 ms before the end.
        if (position < 0) {
            position = 0
        } else if (position > duration) {
            position = duration - 5000
        }
        // Release seeks to the position shown.
        progress = position
        player?.updateProgress(position)
        if (mVideoSeekView.visibility == View.GONE) {
            mVideoSeekView.visibility = View.VISIBLE
            player?.showCenterCtl()
        }
        // Position and duration are milliseconds, shown as whole seconds.
        mVideoSeekTv.text =
            TimeUtils.formatDurationColon((position).toInt() / 1000) + "/" + TimeUtils.formatDurationColon(
                this.duration.toInt() / 1000
            )
        mVideoSeekPro.max = this.duration.toInt()
        mVideoSeekPro.progress = position.toInt()

        // Selected when the latest step had a positive distanceX, that is, the finger moved left.
        mVideoSeekArrow.isSelected = forward
    }

    private fun updateVolume(distance: Float) {
        if (mVolumeBrightnessLayout.visibility == View.GONE) {
            mVolumeBrightnessLayout.visibility = View.VISIBLE
            player?.showCenterCtl()
        }

        // Scaled by the unoriented screen height, so a full-height drag spans the whole range.
        // Example: maximum 15, height 1920 and start volume 6; a 640-pixel rise gives 5 + 6 = 11,
        // then clamped to 0 through 15.
        var volume = (distance * mMaxVolume / screenHeight).toInt() + mVolume
        if (volume >= 0) {
            if (volume > mMaxVolume) {
                volume = mMaxVolume
            }
        } else {
            volume = 0
        }
        //调节播放器音量
        AudioManagerHelper.getInstance(mContext)
            .updateVolume(volume)
        //设置进度条数值
        mVolumeBrightnessProgress.progress = volume * 100
        //设置进度条最大值
        mVolumeBrightnessProgress.max = mMaxVolume * 100
        if (volume == 0)//静音图标
        {
            mVolumeBrightnessLogo.setImageResource(R.drawable.qm_player_sound_turndown)
        } else//增大音量图标
        {
            mVolumeBrightnessLogo.setImageResource(R.drawable.qm_player_sound_turnup)
        }
        player?.updateVolume(volume)
    }

    private fun showLight() {
        if (mVolumeBrightnessLayout.visibility == View.GONE) {
            mVolumeBrightnessLayout.visibility = View.VISIBLE
        }
        mVolumeBrightnessLogo.setImageResource(R.drawable.qm_player_light)
    }

    /**
     * Full screen is treated as rotated, so width and height trade places. The drag scale uses the
     * new values on the next scroll step, and the left-right split uses them from the next onDown.
     */
    fun sizeChanged(isSmallScrees: Boolean) {
        if (isSmallScrees) {
            mOrientedWidth = screenWidth
            mOrientedHeight = screenHeight
        } else {
            mOrientedWidth = screenHeight
            mOrientedHeight = screenWidth
        }
    }
}
