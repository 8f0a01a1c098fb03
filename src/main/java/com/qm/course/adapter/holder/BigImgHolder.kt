/*
 * Binds a course to a list row with a wide banner image and an optional title and price line, and
 * routes taps to an audio, video or web screen. The banner is sized once in init from the screen
 * width. bindData prefers the nested courseEntity when it is present, and fillData then sets the
 * image, the text visibility and a click handler that captures that entity. Calling detach clears
 * the handler.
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
import com.qm.course.helper.getQmString
import com.qm.course.helper.showOriginPrice
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toVideoPlayActivity
import com.qm.library.cache.ImageLoader
import com.qm.library.utils.ScreenUtils

/**
 * Description:  大图样式holder
 */
class BigImgHolder(val context: Context, override val view: View) : BaseHolder<CourseEntity>(context, view) {

    private val mLogoIv: ImageView
    private val mTitleTv: TextView
    private val mUpdateTv: TextView
    private val mOriginPriceTv: TextView

    init {
        mLogoIv = view.findViewById(R.id.main_list_item_big_img)
        mTitleTv = view.findViewById(R.id.main_list_item_big_title)
        mUpdateTv = view.findViewById(R.id.main_list_item_big_update)
        mOriginPriceTv = view.findViewById(R.id.main_list_item_big_origin_price)

        // Banner spans the screen minus 12dp on each side, at a 3.2:1 ratio. If the screen is
        // 1080px wide and dipToPx returns 36, the width is 1008 and the height is 1008 / 3.2 =
        // 315.
        val margin = ScreenUtils.dipToPx(mActivity, 12)
        val logoWidth = mScreenWidth - margin * 2
        val logoHeight = (logoWidth / 3.2).toInt()
        val params = mLogoIv.layoutParams as RelativeLayout.LayoutParams
        params.width = logoWidth
        params.height = logoHeight
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mLogoIv.layoutParams = params
    }

    override fun bindData(course: CourseEntity) {
        // A wrapper entity may carry the real course in courseEntity. Without one, the entity
        // itself is shown.
        val entity = course.courseEntity ?: course
        fillData(entity)
    }

    @SuppressLint("SetTextI18n")
    private fun fillData(entity: CourseEntity) {
        // The last loaded URL is kept in the view tag, so rebinding the same image skips a reload.
        // An empty URL leaves the previous image in place.
        if (!TextUtils.isEmpty(entity.img) && entity.img != mLogoIv.getTag(R.id.main_list_item_big_img)) {
            ImageLoader.loadImage(context, entity.img, mLogoIv, R.drawable.qm_image_default_middle)
            mLogoIv.setTag(R.id.main_list_item_big_img, entity.img)
        }

        // The text block shows only when title_visible is "0". Any other value, including null,
        // hides all three text views.
        if (TextUtils.equals(entity.title_visible, "0")) {
            mTitleTv.visibility = View.VISIBLE
            mTitleTv.text = entity.title

            if(entity.isHidePrice) {
                mUpdateTv.visibility = View.GONE
                mOriginPriceTv.visibility = View.GONE
            }
            else {
                // Bought courses show the bought label instead of any price text.
                if (entity.isBuy) {
                    mUpdateTv.text = getQmString(R.string.user_has_buy)
                    mUpdateTv.visibility = View.VISIBLE
                } else {
                    // Free courses show "free" on its own, or "update_info/free" when update info
                    // is present.
                    if (entity.isFree) {
                        if (TextUtils.isEmpty(entity.update_info)) {
                            mUpdateTv.text = getQmString(R.string.free_text)
                        } else {
                            mUpdateTv.text = entity.update_info + "/" + getQmString(R.string.free_text)
                        }
                        mUpdateTv.visibility = View.VISIBLE
                    } else if (TextUtils.isEmpty(entity.update_info) && TextUtils.isEmpty(entity.sale_price)) {
                        mUpdateTv.visibility = View.GONE
                    } else if (TextUtils.isEmpty(entity.update_info)) {
                        mUpdateTv.text = "￥" + entity.sale_price
                        mUpdateTv.visibility = View.VISIBLE
                    } else if (TextUtils.isEmpty(entity.sale_price)) {
                        mUpdateTv.text = entity.update_info
                        mUpdateTv.visibility = View.VISIBLE
                    } else {
                        mUpdateTv.text = entity.update_info + "/￥" + entity.sale_price
                        mUpdateTv.visibility = View.VISIBLE
                    }
                }
                // The original price shows only when the course is not bought, ori_price is set
                // and it differs from sale_price. For example, ori 99 and sale 49 shows "￥99",
                // while 49 and 49 hides it.
                if (!entity.isBuy && !TextUtils.isEmpty(entity.ori_price) && !TextUtils.equals(entity.ori_price, entity.sale_price)) {
                    mOriginPriceTv.visibility = View.VISIBLE
                    mOriginPriceTv.text = ("￥" + entity.ori_price).trim()
                    showOriginPrice(mOriginPriceTv, true)
                } else {
                    mOriginPriceTv.visibility = View.GONE
                }
            }
        } else {
            mTitleTv.visibility = View.GONE
            mUpdateTv.visibility = View.GONE
            mOriginPriceTv.visibility = View.GONE
        }

        // The listener captures this bind's entity. Each rebind replaces it.
        view.setOnClickListener {
            // Taps do nothing when checkNet returns false.
            if (!checkNet()) return@setOnClickListener

            // A form of "1" opens audio details for type "1" or video play for type "2", and any
            // other type is ignored. Every other form opens the link in a web view if it is not
            // empty.
            when (entity.form) {
                "1" -> {
                    when (entity.type) {
                        "1" -> {
                            toAudioDetailsActivity(context, entity.c_code, entity.isBuy)
                        }
                        "2" -> {
                            toVideoPlayActivity(context, entity.c_code)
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
    }

    override fun detach() {
        super.detach()
        view.setOnClickListener(null)
    }

}
