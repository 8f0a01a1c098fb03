/*
 * Binds one course record into a list row and turns a tap on the row into navigation. bindData
 * picks the nested course if present and hands it to fillData, which fills the logo, text, type
 * tag, price and recommendation tag. fillData ends by installing a fresh click listener, so a tap
 * acts on whichever course was bound most recently. The listener checks the network, opens an
 * audio, video or web screen, then reports the course to the holder's item click callback.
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
import com.qm.course.helper.checkNet
import com.qm.course.helper.getQmString
import com.qm.course.helper.showOriginPrice
import com.qm.course.helper.showRecTag
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toVideoPlayActivity
import com.qm.library.cache.ImageLoader

/**
 * 课程列表item
 */
class CourseLeftPosterHolder(private val context: Context , override val view: View) : BaseHolder<CourseEntity>(context,view) {

    private val logoView = view.findViewById<ImageView>(R.id.main_list_item_course_logo)

    private val titleView = view.findViewById<TextView>(R.id.main_list_item_course_title)

    private val descView = view.findViewById<TextView>(R.id.main_list_item_course_desc)

    private val priceView = view.findViewById<TextView>(R.id.main_list_item_course_price)

    private val originPriceView = view.findViewById<TextView>(R.id.main_list_item_course_origin_price)

    private val authorView = view.findViewById<TextView>(R.id.main_list_item_course_author)

    private val tagView = view.findViewById<TextView>(R.id.main_list_item_course_tag)

    private val recTagView = view.findViewById<TextView>(R.id.main_list_item_course_tag_tv)

    /**
     * Hands the bound context to the click listener so it can start screens.
     */
    fun getContext(): Context {
        return context
    }

    override fun bindData(bean: CourseEntity) {
        // 优先使用内嵌的课程数据
        fillData(bean.courseEntity ?: bean)
    }

    @SuppressLint("SetTextI18n")
    private fun fillData(bean: CourseEntity) {
        // The URL last loaded is stored as a tag on the logo view, so rebinding the same URL skips
        // a reload. An empty img leaves the previous image and tag in place.
        if (!TextUtils.isEmpty(bean.img) && bean.img != logoView.getTag(R.id.main_list_item_course_logo)){
            ImageLoader.loadImage(context, bean.img, logoView, R.drawable.qm_image_default)
            logoView.setTag(R.id.main_list_item_course_logo, bean.img)
        }

        // Empty title, author or intro leave the view's earlier text unchanged.
        if (!TextUtils.isEmpty(bean.title)){
            titleView.text = bean.title
        }

        if (!TextUtils.isEmpty(bean.author)){
            authorView.text = bean.author
        }

        if (!TextUtils.isEmpty(bean.intro)){
            descView.text = bean.intro
        }

        //类型，1音频、2视频
        if (!TextUtils.isEmpty(bean.type)){
            tagView.visibility = View.VISIBLE
            // A type other than "1" or "2" keeps the tag visible with its previous text.
            when(bean.type){
                "1" -> {
                    tagView.text = context.getString(R.string.audio_text)
                }

                "2" -> {
                    tagView.text = context.getString(R.string.video_text)
                }
            }
        }else{
            tagView.visibility = View.GONE
        }

        //价格
        if (bean.isHidePrice) {
            priceView.visibility = View.GONE
            originPriceView.visibility = View.GONE
        }else{
            // Bought wins over free, and free wins over the sale-price cases.
            if (bean.isBuy){
                priceView.text = getQmString(R.string.user_has_buy)
                priceView.visibility = View.VISIBLE
            }else if (bean.isFree){
                if (TextUtils.isEmpty(bean.update_info)) {
                    priceView.text = getQmString(R.string.free_text)
                } else {
                    // With update_info "12" this shows "12/" followed by the free text.
                    priceView.text = bean.update_info + "/" + getQmString(R.string.free_text)
                }
                priceView.visibility = View.VISIBLE
            }else if (TextUtils.isEmpty(bean.update_info) && TextUtils.isEmpty(bean.sale_price)) {
                priceView.visibility = View.GONE
            } else if (TextUtils.isEmpty(bean.update_info)) {
                priceView.text = "￥" + bean.sale_price
                priceView.visibility = View.VISIBLE
            } else if (TextUtils.isEmpty(bean.sale_price)) {
                priceView.text = bean.update_info
                priceView.visibility = View.VISIBLE
            } else {
                // For update_info "12" and sale_price "9.9" the text is "12/￥9.9".
                priceView.text = bean.update_info + "/" + "￥" + bean.sale_price
                priceView.visibility = View.VISIBLE
            }

            // The prices are compared as strings, so "9.9" against "9.90" still shows the original
            // price.
            if (bean.isBuy || TextUtils.isEmpty(bean.ori_price) || TextUtils.equals(bean.ori_price, bean.sale_price)) {
                originPriceView.visibility = View.GONE
            } else {
                originPriceView.visibility = View.VISIBLE
                originPriceView.text = ("￥" + bean.ori_price).trim()
                showOriginPrice(originPriceView, true)
            }
        }

        //推荐
        val mark = bean.mark
        val markText = bean.mark_text
        showRecTag(mark, markText, recTagView, false)

        // Both listener arguments are the same object: bean chooses the destination and realBean
        // is what the callback receives.
        view.setOnClickListener(CourseClickListener(bean, this, bean))
    }

    private class CourseClickListener(private val bean: CourseEntity, private val holder: CourseLeftPosterHolder,  private val realBean: CourseEntity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Without a network, the tap neither navigates nor reaches the item callback.
            if (!checkNet()) {
                return
            }
            // Form "1" routes by type, and any other type opens nothing. Every other form opens
            // link only when it is non-empty.
            when (bean.form) {
                "1" -> when(bean.type){
                    "1" -> {
                        toAudioDetailsActivity(holder.getContext(), bean.c_code, bean.isBuy)
                    }

                    "2" -> {
                        toVideoPlayActivity(holder.getContext(), bean.c_code)
                    }
                }

                else -> if (!TextUtils.isEmpty(bean.link)) {
                    toWebViewActivity(holder.getContext(), bean.link)
                }
            }
            // This runs after routing even when no screen was opened, as long as the network check
            // passed.
            holder.mOnItemClickListener?.onCourseClick(realBean)
        }
    }
}
