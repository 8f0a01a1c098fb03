/*
 * Binds one CourseEntity to a poster-style list row, filling the cover image, title, author,
 * intro, media-type tag, price area and recommendation tag, then attaching a PosterClickListener.
 * When the item wraps a nested courseEntity, that nested entity drives every view and the click.
 * The cover image is reloaded only when its URL differs from the one stored in the ImageView's
 * tag. The price area is chosen in a fixed order: hidden, bought, free, then whichever of
 * update_info and sale_price are present. The original price is shown separately beside it.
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
import com.qm.course.helper.getQmString
import com.qm.course.helper.showOriginPrice
import com.qm.course.helper.showRecTag
import com.qm.library.cache.ImageLoader

class CourseRightPosterHolder(val context: Context, override val view: View) :
    BaseHolder<CourseEntity>(context, view) {

    private val logoIv = view.findViewById<ImageView>(R.id.main_list_right_poster_logo)
    private val titleTv = view.findViewById<TextView>(R.id.main_list_right_poster_title)
    private val descTv = view.findViewById<TextView>(R.id.main_list_right_poster_desc)
    private val priceTv = view.findViewById<TextView>(R.id.main_list_right_poster_price)
    private val originPriceTv = view.findViewById<TextView>(R.id.main_list_right_poster_origin_price)
    private val authorTv = view.findViewById<TextView>(R.id.main_list_right_poster_author)
    private val tagTv = view.findViewById<TextView>(R.id.main_list_item_course_tag)
    private val recTagTv = view.findViewById<TextView>(R.id.main_list_right_poster_tag)

    override fun bindData(course: CourseEntity) {
        // The nested entity takes precedence over the outer item whenever it is non-null.
        val entity = course.courseEntity
        fillData(entity ?: course)
    }

    @SuppressLint("SetTextI18n")
    private fun fillData(entity: CourseEntity) {
        // The view tag remembers the URL last requested for this ImageView, so rebinding the same
        // course does not restart loading. An empty img leaves the current image as it is.
        if (!TextUtils.isEmpty(entity.img) && entity.img != logoIv.getTag(R.id.main_list_right_poster_logo)) {
            ImageLoader.loadImage(context, entity.img, logoIv, R.drawable.qm_image_default)
            logoIv.setTag(R.id.main_list_right_poster_logo, entity.img)
        }
        if (!TextUtils.isEmpty(entity.title)) {
            titleTv.text = entity.title
        }
        if (!TextUtils.isEmpty(entity.author)) {
            authorTv.text = entity.author
        }
        if (!TextUtils.isEmpty(entity.intro)) {
            descTv.text = entity.intro
        }
        if (!TextUtils.isEmpty(entity.type)) {
            tagTv.visibility = View.VISIBLE
            // Type "1" labels the tag as audio and "2" as video; any other non-empty type makes
            // the tag visible without setting its text.
            when (entity.type) {
                "1" -> {
                    tagTv.text = context.getString(R.string.audio_text)
                }
                "2" -> {
                    tagTv.text = context.getString(R.string.video_text)
                }
            }
        } else {
            tagTv.visibility = View.GONE
        }
        /**
         * 已购买展示“已购”；未购展示降价
         */
        when {
            entity.isHidePrice -> {
                priceTv.visibility = View.GONE
                originPriceTv.visibility = View.GONE
            }
            else -> {
                // Branch order decides precedence: bought beats free, and free beats any price
                // text. For example, update_info "12 lessons" with sale_price "9.9" gives "12
                // lessons/￥9.9", and sale_price alone gives "￥9.9".
                when {
                    entity.isBuy -> {
                        priceTv.text = getQmString(R.string.user_has_buy)
                        priceTv.visibility = View.VISIBLE
                    }
                    entity.isFree -> {
                        // A free course with update_info "Updated to 5" shows that text, a slash,
                        // then the free label.
                        priceTv.text = if (TextUtils.isEmpty(entity.update_info)) {
                            getQmString(R.string.free_text)
                        } else {
                            entity.update_info + "/" + getQmString(R.string.free_text)
                        }
                        priceTv.visibility = View.VISIBLE
                    }
                    // With neither update info nor a sale price, there is nothing to show, so the
                    // price view is hidden.
                    TextUtils.isEmpty(entity.update_info) && TextUtils.isEmpty(entity.sale_price) -> {
                        priceTv.visibility = View.GONE
                    }
                    TextUtils.isEmpty(entity.update_info) -> {
                        priceTv.text = "￥" + entity.sale_price
                        priceTv.visibility = View.VISIBLE
                    }
                    TextUtils.isEmpty(entity.sale_price) -> {
                        priceTv.text = entity.update_info
                        priceTv.visibility = View.VISIBLE
                    }
                    else -> {
                        priceTv.text = entity.update_info + "/￥" + entity.sale_price
                        priceTv.visibility = View.VISIBLE
                    }
                }
                // Shown only for unbought courses whose original price is present and differs from
                // the sale price. Original "99" with sale "49" shows ￥99, while equal prices hide
                // it. This also applies to free courses.
                if (!entity.isBuy && !TextUtils.isEmpty(entity.ori_price) && !TextUtils.equals(entity.ori_price, entity.sale_price)) {
                    originPriceTv.visibility = View.VISIBLE
                    originPriceTv.text = ("￥" + entity.ori_price).trim()
                    showOriginPrice(originPriceTv, true)
                } else {
                    originPriceTv.visibility = View.GONE
                }
            }
        }
        val mark = entity.mark
        val markText = entity.mark_text
        showRecTag(mark, markText, recTagTv, false)
        // The resolved entity is passed for both navigation and the callback, so listeners receive
        // the nested entity rather than the outer wrapper.
        view.setOnClickListener(PosterClickListener(entity, this, entity))
    }

}
