/*
 * Feeds a looping banner pager with Focu items. Each pager position is mapped onto the list by
 * remainder, so two or more items repeat endlessly. The holder draws the item image and wires a
 * click that checks the network, opens audio details, video playback or a web page by the item's
 * form and type, and then logs a tracking event.
 */
package com.qm.course.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.qm.course.R
import com.qm.course.entity.Focu
import com.qm.course.helper.checkNet
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toVideoPlayActivity
import com.qm.course.helper.tjEvent
import com.qm.library.adapter.BaseViewHolder
import com.qm.library.adapter.BaseVpAdapter
import com.qm.library.cache.ImageLoader

class FocusBannerAdapter(context: Context) : BaseVpAdapter<Focu, FocusBannerAdapter.FocusBannerHolder>(context) {
    // With more than one item the count is made huge so the banner can scroll endlessly;
    // positions wrap around in onBindViewHolder
    override fun getCount(): Int {
        // Example: one item gives a count of 1, so the single page does not repeat, while three
        // items give MAX_VALUE.
        return if (mList.size <= 1) mList.size
        else Integer.MAX_VALUE
    }

    override fun createViewHolder(group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.qm_focus_banner_adapter_item, null)
        return FocusBannerHolder(view)
    }

    override fun onBindViewHolder(holder: FocusBannerHolder?, i: Int) {
        // Example: with three items, position 7 gives 7 % 3 = 1, so the second item is shown.
        val curPosition = i % mList.size
        holder?.bindData(mList[curPosition], curPosition)
    }

    inner class FocusBannerHolder(private val view: View) : BaseViewHolder<Focu>(view) {

        private val logoImage = view.findViewById<ImageView>(R.id.focus_banner_item_logo)

        fun getView(): View {
            return view
        }

        override fun bindData(focu: Focu, position: Int) {

            super.bindData(focu, position)
            // Without an image URL the default picture is set directly instead of being loaded.
            if (!TextUtils.isEmpty(focu.img)) {
                ImageLoader.loadImage(mContext, focu.img, logoImage, R.drawable.qm_image_default_big)
            } else {
                logoImage.setImageResource(R.drawable.qm_image_default_big)
            }
            // The crop scale type is applied after both branches, so the loaded image and the
            // default picture are scaled the same way.
            logoImage.scaleType = ImageView.ScaleType.CENTER_CROP

            view.setOnClickListener {

                // With no network the click does nothing at all, not even the tracking event
                // below.
                if (!checkNet()) return@setOnClickListener

                // Form "1" opens audio details for type "1" or video playback for type "2", and
                // any other type opens nothing; any other form opens the link only when it is not
                // empty.
                when (focu.form) {
                    "1" -> when (focu.type) {
                        "1" -> toAudioDetailsActivity(mContext, focu.c_code, focu.isBuy)
                        "2" -> toVideoPlayActivity(mContext, focu.c_code)
                    }
                    else -> if (!TextUtils.isEmpty(focu.link)) toWebViewActivity(mContext, focu.link)
                }

                // The event carries the link when one exists, otherwise the course code, whichever
                // branch ran above.
                if (TextUtils.isEmpty(focu.link))
                    tjEvent(R.string.tj_click_main_rec_focus, focu.title, focu.c_code)
                else
                    tjEvent(R.string.tj_click_main_rec_focus, focu.title, focu.link)

            }
        }


    }
}
