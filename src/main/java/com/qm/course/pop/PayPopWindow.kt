/*
 * Shows a payment confirmation popup for a DetailsEntity and reports the chosen price to a
 * registered OnPayPopCallBack. initView binds the views and click handlers, setData fills the
 * texts from the entity, and the pay button hands the stored sale price to the callback before
 * closing. setData writes to views bound in initView, so it has to run after initView.
 */
package com.qm.course.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.DetailsEntity
import com.qm.library.widget.BasePopupWindow

class PayPopWindow(context: Context, width: Int, height: Int) : BasePopupWindow(context, width, height) {
    private lateinit var mCloseTv: ImageView
    private lateinit var mContentTv: TextView
    private lateinit var mTotalTv: TextView
    private lateinit var mPayBtn: TextView

    private var mEntity: DetailsEntity? = null
    private var mCallBack: OnPayPopCallBack? = null
    override fun initView(contentView: View) {
        mCloseTv = contentView.findViewById(R.id.pop_pay_close)
        mContentTv = contentView.findViewById(R.id.pop_pay_tips)
        mTotalTv = contentView.findViewById(R.id.pop_pay_course_total)
        mPayBtn = contentView.findViewById(R.id.pop_pay_btn)
        mPayBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mCallBack != null) {
                    // With no entity set, the callback receives an empty string; the popup closes
                    // whether or not a callback is registered.
                    val payPrice = mEntity?.salePrice ?: ""
                    mCallBack!!.onPay(payPrice)
                }
                dismiss()
            }
        })
        mCloseTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        // Tapping anywhere on the root view, not only the close icon, dismisses the popup.
        contentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun initCreateData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.qm_pop_user_pay_layout
    }

    fun setPayCallback(callback: OnPayPopCallBack) {
        mCallBack = callback
    }

    /**
     * A null entity clears mEntity but leaves the previously shown texts in place, so a later tap
     * on the pay button passes an empty price.
     */
    fun setData(entity: DetailsEntity?) {
        mEntity = entity
        if (mEntity != null) {
            mPayBtn.text = "\uffe5" + entity!!.salePrice + " 确认支付"
            mContentTv.text = "购买" + entity.title
            mTotalTv.text = "共" + entity.episodeTotal + "讲"
        }
    }

    interface OnPayPopCallBack {
        fun onPay(price: String)
    }
}
