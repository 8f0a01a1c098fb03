/*
 * Shows a course as a list row with a cover image, a title, a media-type label and up to five
 * free-episode entries, and sets up their clicks. bindData uses the nested courseEntity when it is
 * present and otherwise the course itself. fillData fills the views and installs the listeners.
 * Tapping a free entry stores its e_code in mPlayingCode and copies course fields onto that
 * PlayerEntity. It then posts a PlayTaskEvent for audio or opens the video player for any other
 * type, and detach clears the listeners.
 */
package com.qm.course.adapter.holder

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.qm.course.R
import com.qm.course.event.PlayTaskEvent
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toVideoPlayActivity
import com.qm.library.cache.ImageLoader
import com.qm.library.utils.log.Logger
import org.greenrobot.eventbus.EventBus

class FreeTipsHolder(val context: Context, override val view: View) : BaseHolder<CourseEntity>(context, view) {

    private val mTopLay = view.findViewById<RelativeLayout>(R.id.main_list_item_free_tips_top_lay)
    private val mLogoIv = view.findViewById<ImageView>(R.id.main_list_item_free_tips_logo)
    private val mCoverTitleTv = view.findViewById<TextView>(R.id.main_list_item_free_tips_cover_title)
    private val mToDetailsTv = view.findViewById<TextView>(R.id.main_list_item_free_tips_to_details)
    private val mTypeTv = view.findViewById<TextView>(R.id.main_list_item_free_tips_type)
    /**
     * Position in this list is the index into free_list, so the first five free entries map to
     * these views in order.
     */
    private val mTipsTvList: ArrayList<TextView> = arrayListOf<TextView>(
        view.findViewById(R.id.main_list_item_free_tips_one_tv),
        view.findViewById(R.id.main_list_item_free_tips_two_tv),
        view.findViewById(R.id.main_list_item_free_tips_three_tv),
        view.findViewById(R.id.main_list_item_free_tips_four_tv),
        view.findViewById(R.id.main_list_item_free_tips_five_tv)
    )

    override fun bindData(course: CourseEntity) {
        course.courseEntity?.run { fillData(this) } ?: fillData(course)
    }

    @SuppressLint("SetTextI18n")
    private fun fillData(entity: CourseEntity) {

        if (!TextUtils.isEmpty(entity.img)) {
            ImageLoader.loadImage(context, entity.img, mLogoIv, R.drawable.qm_tabbar_image_default)
        } else {
            mLogoIv.setImageResource(R.drawable.qm_tabbar_image_default)
        }

        mCoverTitleTv.text = entity.title
        when (entity.type) {
            "1" -> mTypeTv.text = context.getString(R.string.audio_text)
            "2" -> mTypeTv.text = context.getString(R.string.video_text)
            else -> mTypeTv.text = ""
        }

        // With three free entries, views 0 to 2 are shown and clickable and views 3 and 4 are
        // hidden. Entries past the fifth are never shown.
        for (i in 0 until mTipsTvList.size) {
            val view = mTipsTvList[i]
            if (i < entity.free_list.size) {
                view.text = entity.free_list[i].title
                // The highlight depends on mPlayingCode, which changes only when an entry is
                // tapped, so it updates on the next bind.
                view.isSelected = TextUtils.equals(entity.free_list[i].e_code, mPlayingCode)
                view.visibility = View.VISIBLE

                if (view.isSelected) {
                    Logger.errorDefaultTag("freeTipsHolder: $i")
                }

                view.setOnClickListener {
                    // The PlayerEntity is built at click time. buildPlayerEntity changes the
                    // free_list item itself rather than a new object.
                    clickPlay(entity, buildPlayerEntity(entity, entity.free_list[i]))
                }
            } else {
                view.visibility = View.GONE
            }
        }

        // 查看详情
        mToDetailsTv.setOnClickListener {
            // Form "1" routes by type: "1" opens audio details, "2" opens the video player, and
            // any other type does nothing. Other forms open the web view only when the link is
            // non-empty.
            when (entity.form) {
                "1" -> {
                    when (entity.type) {
                        "1" -> toAudioDetailsActivity(context, entity.c_code, true)
                        "2" -> toVideoPlayActivity(context, entity.c_code)
                    }
                }
                else -> {
                    if (!TextUtils.isEmpty(entity.link)) {
                        toWebViewActivity(context, entity.link)
                    }
                }
            }
        }

        mTopLay.setOnClickListener {
            // Reusing the details listener keeps both tap targets on the same route.
            mToDetailsTv.performClick()
        }
    }

    private fun clickPlay(entity: CourseEntity, playerEntity: PlayerEntity) {
        // Only type "1" is handled as audio. Every other value, including an empty one, opens the
        // video player at the tapped episode.
        if (entity.type == "1") {
            EventBus.getDefault().post(PlayTaskEvent(playerEntity))
        } else {
            toVideoPlayActivity(context, entity.c_code, playerEntity.e_code, false)
        }
    }

    private fun buildPlayerEntity(courseEntity: CourseEntity, playerEntity: PlayerEntity): PlayerEntity {

        // Set before the course fields are copied. Later binds compare each entry's e_code against
        // it to choose the selected one.
        mPlayingCode = playerEntity.e_code
        playerEntity.apply {

            c_code = courseEntity.c_code
            img = courseEntity.img
            buy_status = courseEntity.buy_status
            author = courseEntity.author
            intro = courseEntity.intro
            type = courseEntity.type
        }
        return playerEntity
    }

    override fun detach() {
        super.detach()

        // Clearing these listeners drops the closures that captured the last bound entity.
        view.setOnClickListener(null)
        mToDetailsTv.setOnClickListener(null)
        mTopLay.setOnClickListener(null)

        mTipsTvList.forEach { it.setOnClickListener(null) }
    }
}
