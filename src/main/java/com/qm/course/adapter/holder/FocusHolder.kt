/*
 * Shows focus items in a BannerView that is sized once, at construction, to the full screen width
 * at a 2.4:1 ratio. Data arrives either as an explicit list with a start position or as the focus
 * list of a CourseEntity.
 */
package com.qm.course.adapter.holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.qm.course.R
import com.qm.course.adapter.FocusBannerAdapter
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.Focu
import com.qm.library.utils.ScreenUtils
import com.qm.library.widget.BannerView

class FocusHolder(context: Context, override val view: View) :
    BaseHolder<CourseEntity>(context, view) {

    private var bannerView: BannerView = view.findViewById<BannerView>(R.id.main_list_banner)!!

    init {
        // The cast requires the holder to be created with an Activity context; any other Context
        // throws ClassCastException.
        val activity = context as Activity
        val width = ScreenUtils.getScreenWidth(activity)
        bannerView = view.findViewById<BannerView>(R.id.main_list_banner)
        // Banner spans the screen width with a 2.4:1 aspect ratio
        val height = (width / 2.4).toInt()
        // The banner's parent must be a RelativeLayout for this cast to succeed. On a 1080 px wide
        // screen the height becomes 450 px.
        val params = bannerView.layoutParams as RelativeLayout.LayoutParams
        params.width = width
        params.height = height
        bannerView.layoutParams = params
        bannerView.setAdapter(FocusBannerAdapter(activity))
    }

    fun bindData(data: List<Focu>, pos: Int) {
        // The position is applied before the data is supplied.
        bannerView.setPosition(pos)
        bannerView.setData(data)
    }

    override fun bindData(course: CourseEntity) {
        val focu = course.focus
        bannerView.setData(focu)
    }
}
