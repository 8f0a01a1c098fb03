/*
 * Shows a course's cover image, title, intro and update note over the player, with back and share
 * buttons that forward their taps to the listener. bind fills the fields from a DetailsEntity,
 * bindHolder replaces only the cover, and show, hide and isShowing toggle the whole view through
 * baseView.
 */
package com.qm.course.player

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.DetailsEntity
import com.qm.library.cache.ImageLoader

class HolderView(val context: Context) : QmBaseView(context) {
    private val backIv = findViewById<ImageView>(R.id.video_play_back_btn)
    private val shareIv = findViewById<ImageView>(R.id.video_play_share_btn)

    private val holderIv = findViewById<ImageView>(R.id.video_play_course_holder)
    private val titleTv = findViewById<TextView>(R.id.video_play_course_title)
    private val briefTv = findViewById<TextView>(R.id.video_play_course_brief)
    private val updateTv = findViewById<TextView>(R.id.video_play_course_update)


    /**
     * The listener may be null, so taps made before one is set are dropped.
     */
    init {
        backIv.setOnClickListener {
            listener?.onBackClick()
        }
        shareIv.setOnClickListener {
            listener?.onShareClick()
        }
    }

    override fun layoutId(): Int = R.layout.qm_widget_video_course_info_layout


    /**
     * A null entity changes nothing, and each empty string field is skipped, so the earlier text
     * or image stays in place.
     */
    fun bind(entity: DetailsEntity?) {
        entity?.let { entity ->
            if (!TextUtils.isEmpty(entity.img_h)) {
                ImageLoader.loadImage(context, entity.img_h, holderIv, R.drawable.qm_detail_default_bg)
            }
            if (!TextUtils.isEmpty(entity.title)) {
                titleTv.text = entity.title
            }
            if (!TextUtils.isEmpty(entity.intro)) {
                briefTv.text = entity.intro
            }

            entity.updateInfo?.let { updateInfo ->
                if (!TextUtils.isEmpty(updateInfo.updateInfoUp)) {
                    updateTv.text = updateInfo.updateInfoUp
                }
            }

            // This runs whenever entity is non-null, so the update line shows even when updateInfo
            // is null or its text is empty.
            updateTv.visibility = View.VISIBLE
        }
    }

    fun bindHolder(pic: String) {
        if (!TextUtils.isEmpty(pic)) {
            ImageLoader.loadImage(context, pic, holderIv, R.drawable.qm_detail_default_bg)
        }
    }

    /**
     * Hides only the two top buttons; the course info fields stay visible.
     */
    fun hideTop() {
        backIv.visibility = View.GONE
        shareIv.visibility = View.GONE
    }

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
