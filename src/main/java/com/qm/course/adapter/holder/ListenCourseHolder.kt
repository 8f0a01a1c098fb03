/*
 * Binds one course entry to a list row: cover image, title, intro, author, recommendation tag,
 * price or update text, media-type tag and a click handler. The constructor sizes the cover once.
 * bindData then runs fillData each time the row is bound, setting text and visibility from the
 * entity so a reused row drops most of the previous course's content. A click first checks the
 * network, then opens an audio, video or web screen depending on form and type, and finally
 * notifies the item click listener.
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
import com.qm.course.entity.CourseEntity
import com.qm.course.helper.checkNet
import com.qm.course.helper.showOriginPrice
import com.qm.course.helper.showRecTag
import com.qm.course.helper.getQmString
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toVideoPlayActivity
import com.qm.library.cache.ImageLoader
import com.qm.library.utils.ScreenUtils

class ListenCourseHolder(val context: Context, override val view: View) : BaseHolder<CourseEntity>(context, view) {

    private val logoIv: ImageView = view.findViewById(R.id.main_list_item_listen_course_logo)
    private val titleTv: TextView = view.findViewById(R.id.main_list_item_listen_course_title)
    private val descTv: TextView = view.findViewById(R.id.main_list_item_listen_course_desc)
    private val authorTv: TextView = view.findViewById(R.id.main_list_item_listen_course_author)
    private val updateTv: TextView = view.findViewById(R.id.main_list_item_listen_course_update)
    private val originPriceTv: TextView = view.findViewById(R.id.main_list_item_listen_ori_price)
    private val tagTv: TextView = view.findViewById(R.id.main_list_item_listen_course_tag)
    private val recTagTv: TextView = view.findViewById(R.id.main_list_item_listen_course_tag_tv)

    init {
        // two columns with a 16:9 cover
        val param = logoIv.layoutParams as RelativeLayout.LayoutParams
        // Cover height is half of the screen width minus 36dp, at a 16:9 ratio. Integer division
        // happens before the multiply, so the result truncates. Example: 1080px wide, 36dp = 108px
        // at density 3; (1080 - 108) / 2 = 486, 486 / 16 = 30, 30 * 9 = 270px.
        param.height = (ScreenUtils.getScreenWidth(logoIv.context) - ScreenUtils.dipToPx(logoIv.context, 36)) / 2 / 16 * 9
        logoIv.layoutParams = param
    }

    override fun bindData(entity: CourseEntity) {
        fillData(entity)
    }

    @SuppressLint("SetTextI18n")
    private fun fillData(courseEntity: CourseEntity) {

        // logo
        if (!TextUtils.isEmpty(courseEntity.img)
                && courseEntity.img != logoIv.getTag(R.id.main_list_item_listen_course_logo)) {
            //加载小封面
            ImageLoader.loadImage(context, courseEntity.img, logoIv, R.drawable.qm_image_default)
            // The tag holds the last loaded URL, so a recycled view bound to the same image skips
            // reloading it. An empty img shows the default image.
            logoIv.setTag(R.id.main_list_item_listen_course_logo, courseEntity.img)
        } else if (TextUtils.isEmpty(courseEntity.img)) {
            // Clearing the tag here means the next non-empty URL bound to this view always loads.
            logoIv.setImageResource(R.drawable.qm_image_default)
            logoIv.setTag(R.id.main_list_item_listen_course_logo, null)
        }

        //title
        if (!TextUtils.isEmpty(courseEntity.title)) {
            // Each optional text follows the same rule: empty or null hides the view. The old text
            // stays set but is not visible on a reused row.
            titleTv.text = courseEntity.title
            titleTv.visibility = View.VISIBLE
        } else {
            titleTv.visibility = View.GONE
        }

        //简介
        if (!TextUtils.isEmpty(courseEntity.intro)) {
            descTv.text = courseEntity.intro
            descTv.visibility = View.VISIBLE
        } else {
            descTv.visibility = View.GONE
        }

        //作者
        if (!TextUtils.isEmpty(courseEntity.author)) {
            authorTv.text = courseEntity.author
            authorTv.visibility = View.VISIBLE
        } else {
            authorTv.visibility = View.GONE
        }

        // 推荐标签
        try {
            // Any exception thrown while showing the recommendation tag is printed and swallowed,
            // so the remaining fields are still bound.
            val mark = courseEntity.mark
            val markText = courseEntity.mark_text
            showRecTag(mark, markText, recTagTv, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //更新信息和价格
        if (courseEntity.isHidePrice) {
            // With isHidePrice, both price views are hidden and the price logic below is skipped
            // entirely.
            updateTv.visibility = View.GONE
            originPriceTv.visibility = View.GONE
        } else {
            if (courseEntity.isBuy) {
                // Precedence is bought, then free, then paid. A bought course shows only the
                // purchased text, whatever its prices are.
                updateTv.text = getQmString(R.string.user_has_buy)
                updateTv.visibility = View.VISIBLE
            } else if (courseEntity.isFree) {
                if (TextUtils.isEmpty(courseEntity.update_info)) {
                    updateTv.text = getQmString(R.string.free_text)
                } else {
                    // For a free course, update info comes first. For example, "Lesson 12" becomes
                    // "Lesson 12/" followed by the free text.
                    updateTv.text = courseEntity.update_info + "/" + getQmString(R.string.free_text)
                }
                updateTv.visibility = View.VISIBLE
            } else {
                // For a paid course, update info and sale price are joined. "10 lessons" with "99"
                // gives "10 lessons/￥99". Either one alone is shown on its own, and when both are
                // empty the view is hidden.
                if (TextUtils.isEmpty(courseEntity.update_info) && TextUtils.isEmpty(courseEntity.sale_price)) {
                    updateTv.visibility = View.GONE
                } else if (TextUtils.isEmpty(courseEntity.update_info)) {
                    updateTv.text = "￥" + courseEntity.sale_price
                    updateTv.visibility = View.VISIBLE
                } else if (TextUtils.isEmpty(courseEntity.sale_price)) {
                    updateTv.text = courseEntity.update_info
                    updateTv.visibility = View.VISIBLE
                } else {
                    updateTv.text = courseEntity.update_info + "/￥" + courseEntity.sale_price
                    updateTv.visibility = View.VISIBLE
                }
            }

            //原件事，如果与售价一致，则不显示
            if (!courseEntity.isBuy && !TextUtils.isEmpty(courseEntity.ori_price) && !TextUtils.equals(courseEntity.ori_price, courseEntity.sale_price)) {
                // The original price shows only when the course is not bought, the price is
                // non-empty and it differs from the sale price as a string. For example, ori 199
                // with sale 99 shows ￥199, while 99 with 99 hides it.
                originPriceTv.visibility = View.VISIBLE
                "￥${courseEntity.ori_price}".trim().also { originPriceTv.text = it }
                showOriginPrice(originPriceTv, true)
            } else {
                originPriceTv.visibility = View.GONE
            }
        }

        //标签
        if (!TextUtils.isEmpty(courseEntity.type)) {
            tagTv.visibility = View.VISIBLE
            // Only type "1" (audio) and "2" (video) show a tag. Any other non-empty value hides
            // it.
            when (courseEntity.type) {
                "1" -> {
                    tagTv.text = context.getString(R.string.audio_text)
                }
                "2" -> {
                    tagTv.text = context.getString(R.string.video_text)
                }
                else -> {
                    tagTv.visibility = View.GONE
                }
            }
        } else {
            tagTv.visibility = View.GONE
        }

        //点击
        view.setOnClickListener {
            // Without network the click is dropped completely, so neither navigation nor the
            // listener callback runs.
            if (!checkNet()) {
                return@setOnClickListener
            }
            // Form "1" navigates inside the app by type. Any other type there opens nothing. Other
            // forms open the link only when it is non-empty. In every case that passed the network
            // check, the listener callback still fires afterwards.
            when (courseEntity.form) {
                "1" -> {
                    //内部跳转
                    when (courseEntity.type) {
                        "1" -> {
                            //音频
                            toAudioDetailsActivity(context, courseEntity.c_code, courseEntity.isBuy)
                        }
                        "2" -> {
                            //视频
                            toVideoPlayActivity(context, courseEntity.c_code)
                        }
                    }
                }
                else -> {
                    //外部跳转
                    if (!TextUtils.isEmpty(courseEntity.link)) {
                        toWebViewActivity(context, courseEntity.link)
                    }
                }
            }

            //回调
            mOnItemClickListener?.onCourseClick(courseEntity)
        }
    }
}
