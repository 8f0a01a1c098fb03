/*
 * Binds one course row for the gifted-course section. It draws the course's first free episode and
 * the course's own title, cover and purchase state. It also wires the row's tap handling. bindData
 * picks the nested courseEntity when there is one and passes it to fillData, which fills the views
 * and sets a click listener. That listener checks the network and then the login state before
 * choosing where to go: doClick opens the course itself, and otherwise the transition screen opens
 * for the free episode. detach clears the listener that fillData set.
 */
package com.qm.course.adapter.holder

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.CourseEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.checkNet
import com.qm.course.helper.getQmString
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toTransitionActivity
import com.qm.course.helper.toLoginActivity
import com.qm.course.helper.toVideoPlayActivity
import com.qm.library.cache.ImageLoader.loadImage
import com.qm.library.utils.TimeUtils

/**
 * 课程赠送部分的页面展示
 */
class PresentCourseHolder(val context: Context, override val view: View) : BaseHolder<CourseEntity>(context, view) {

    /**
     * Looked up once per holder, so each bind only changes their text, visibility or image.
     */
    private val mLogoIv = view.findViewById<ImageView>(R.id.main_list_item_present_logo)
    private val mTitleTv = view.findViewById<TextView>(R.id.main_list_item_present_title)
    private val mStateTv = view.findViewById<TextView>(R.id.main_list_item_present_state_tv)
    private val mDurationTv = view.findViewById<TextView>(R.id.main_list_item_present_duration_tv)
    private val mDescTv = view.findViewById<TextView>(R.id.main_list_item_present_desc_tv)
    private val mBottomTitleTv = view.findViewById<TextView>(R.id.main_list_item_present_bottom_title)

    override fun bindData(it: CourseEntity) {
        // A wrapper item whose courseEntity is set is drawn from that inner entity; otherwise the
        // item itself is used.
        val data = it.courseEntity ?: it
        fillData(data)
    }

    @SuppressLint("SetTextI18n")
    private fun fillData(entity: CourseEntity) {
        // With an empty free_list nothing is rebound and the row takes no taps; the views keep
        // whatever they showed before.
        if (entity.free_list.size > 0) {
            // Only the first free entry is shown.
            val freeEpisode = entity.free_list[0]

            //标题
            if (!TextUtils.isEmpty(freeEpisode.title)) {
                // An empty title leaves the previous text in place rather than clearing it, and
                // the same holds for the bottom title below.
                mTitleTv.text = freeEpisode.title
            }
            //描述
            if (!TextUtils.isEmpty(freeEpisode.intro)) {
                mDescTv.text = freeEpisode.intro
                mDescTv.visibility = View.VISIBLE
            } else {
                mDescTv.visibility = View.GONE
            }

            //时长
            if (freeEpisode.duration_2 > 0) {
                mDurationTv.visibility = View.VISIBLE
                // The duration row shows only for positive values, and duration_2 is converted to
                // Int before it is formatted.
                mDurationTv.text = "时长:" + TimeUtils.formatDurationChinese(freeEpisode.duration_2.toInt())
            } else {
                mDurationTv.visibility = View.GONE
            }

            //bottom title
            if (!TextUtils.isEmpty(entity.title)) {
                mBottomTitleTv.text = entity.title
            }

            //图片Url
            if (!TextUtils.isEmpty(entity.img)) {
                // The 0 is passed through to loadImage unchanged; a missing img falls back to the
                // default drawable instead.
                loadImage(context, entity.img, mLogoIv, 0)
            } else {
                mLogoIv.setImageResource(R.drawable.qm_image_default_middle)
            }

            // A bought course shows the bought label on a green background. Otherwise type "1"
            // shows the free-listen label and any other type shows the free-look label, both on an
            // orange background.
            if (entity.isBuy) {
                mStateTv.text = getQmString(R.string.user_has_buy)
                mStateTv.setBackgroundResource(R.drawable.qm_corner_3_1bbc74_bg)
            } else {
                if (entity.type == "1") {
                    mStateTv.text = getQmString(R.string.main_free_listen_text)
                } else {
                    mStateTv.text = getQmString(R.string.main_free_look_text)
                }
                mStateTv.setBackgroundResource(R.drawable.qm_corner_3_ffa318_bg)
            }

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // With no network the tap does nothing further.
                    if (!checkNet()) {
                        return
                    }

                    if (UserManager.isLogin()) {
                        // Bought courses, and courses whose freeCount is zero or negative, open
                        // directly. A course that still has free uses goes to the transition
                        // screen with the course code plus the first free episode's code and
                        // document link.
                        if (entity.isBuy || entity.freeCount <= 0) {
                            doClick(entity)
                        } else {
                            toTransitionActivity(context, entity.c_code, freeEpisode.e_code, freeEpisode.document_link)
                        }
                    } else {
                        toLoginActivity(context)
                    }
                }

            })
        } else {
            view.setOnClickListener(null)
        }
    }

    private fun doClick(entity: CourseEntity) {
        // Form "1" routes by type: "1" opens audio details and "2" opens video play, while any
        // other type does nothing. Any other form opens the link in a web view, but only if the
        // link is non-empty.
        when (entity.form) {
            "1" -> {
                when (entity.type) {
                    "1" -> {
                        toAudioDetailsActivity(context, entity.c_code, entity.isBuy)
                    }
                    "2" -> {
                        toVideoPlayActivity(context, entity.c_code)
                    }
                    else -> {

                    }
                }
            }
            else -> {
                if (!TextUtils.isEmpty(entity.link)) {
                    toWebViewActivity(context, entity.link)
                }
            }
        }

    }

    override fun detach() {
        super.detach()
        // Dropping the listener stops a detached row from acting on the entity captured when it
        // was last bound.
        view.setOnClickListener(null)
    }
}
