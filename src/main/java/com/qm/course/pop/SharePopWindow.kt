/*
 * Shows a share sheet and forwards the picked platform item to QmShareHelper; its layout switches
 * between a bottom-anchored portrait style and a centered landscape style. setShareData supplies
 * the content copied into each clicked item, and setItemCallBack supplies a listener that is both
 * passed to the helper and notified afterwards. updateStyle restyles views bound in initView, so
 * it can only run after initView, which applies the current style once itself.
 */
package com.qm.course.pop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.km.video.share.KmShareHorizontalView
import com.km.video.share.item.ShareItem
import com.qm.course.R
import com.qm.course.entity.ShareData
import com.qm.course.helper.QmShareHelper
import com.qm.course.helper.getQmColor
import com.qm.library.utils.ScreenUtils
import com.qm.library.widget.BasePopupWindow
import com.umeng.socialize.bean.SHARE_MEDIA

class SharePopWindow(context: Context, width: Int, height: Int) : BasePopupWindow(context, width, height) {

    /**
     * These are the values updateStyle accepts; any other value matches neither branch and leaves
     * the views as they were.
     */
    companion object {
        const val STYLE_PORTRAIT = 0x01
        const val STYLE_LANDSCAPE = 0x02
    }

    private lateinit var mShareView: KmShareHorizontalView
    private lateinit var mShareLine: View
    private lateinit var mCloseTv: TextView
    private lateinit var mShareTitle: TextView
    private var mShareData: ShareData? = null

    private var mCallBack: OnSharePopCallBack? = null
    /**
     * Starts as portrait, which initView applies once the views are bound.
     */
    private var mCurStyle = STYLE_PORTRAIT

    override fun initView(contentView: View) {
        mShareView = contentView.findViewById<KmShareHorizontalView>(R.id.shareView)
        mShareLine = contentView.findViewById<View>(R.id.shareLine)
        mCloseTv = contentView.findViewById<TextView>(R.id.sharePopClose)
        mShareTitle = contentView.findViewById<TextView>(R.id.shareTitleLay)

        updateStyle(mCurStyle)

        // 内容延伸到状态栏下方
        contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        contentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        mShareView.setOnItemClickCallBack(object : KmShareHorizontalView.OnItemClickListener {
            override fun onItemClick(shareEntity: ShareItem) {
                // If no share data has been set, the tap is ignored: nothing is shared, no
                // callback fires and the popup stays open.
                mShareData?.let { data ->
                    shareEntity.linkUrl = data.title
                    shareEntity.targetUrl = data.link
                    shareEntity.subtitle = data.img
                    shareEntity.text = data.desc
                    // The share is started first, then the listener is told which item was picked,
                    // then the popup closes.
                    QmShareHelper.shareToPlatForm(mActivity, shareEntity, mCallBack)

                    mCallBack?.onItemClick(shareEntity)
                    dismiss()
                }
            }

            override fun onItemReplay(shareEntity: ShareItem?) {
            }

        })
    }

    override fun initCreateData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.qm_pop_share
    }

    fun setItemCallBack(callback: OnSharePopCallBack) {
        mCallBack = callback
    }


    fun setShareData(data: ShareData?) {
        mShareData = data
    }

    fun updateStyle(style: Int) {
        mCurStyle = style
        when(mCurStyle) {
            STYLE_PORTRAIT -> {
                (mShareView.parent as LinearLayout).gravity = Gravity.BOTTOM
                mShareView.setBackgroundColor(getQmColor(R.color.color_FFFFFF))
                mShareView.setTextColor(getQmColor(R.color.color_666666))
                mCloseTv.visibility = View.VISIBLE
                mShareLine.visibility = View.VISIBLE
                mShareTitle.visibility = View.GONE
                // Portrait stretches the share row to the parent's full width, shows the close
                // button and divider, and hides the title.
                val shareLayoutParam = mShareView.layoutParams as LinearLayout.LayoutParams
                shareLayoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT
                mShareView.layoutParams = shareLayoutParam
            }
            STYLE_LANDSCAPE -> {
                (mShareView.parent as LinearLayout).gravity = Gravity.CENTER
                mShareView.setBackgroundColor(getQmColor(R.color.color_translate))
                mShareView.setTextColor(getQmColor(R.color.color_FFFFFF))
                mCloseTv.visibility = View.GONE
                mShareLine.visibility = View.GONE
                mShareTitle.visibility = View.VISIBLE
                val shareLayoutParam = mShareView.layoutParams as LinearLayout.LayoutParams
                // Landscape fixes the row at 144 dp converted to pixels and centers it over a
                // transparent background with white text.
                shareLayoutParam.width = ScreenUtils.dipToPx(mContext, 144)
                mShareView.layoutParams = shareLayoutParam
            }
        }
        // update() runs on every call, including unrecognized styles, after the stored style is
        // replaced.
        update()
    }

    /**
     * Implemented by the caller; the same instance also goes to QmShareHelper.shareToPlatForm.
     */
    interface OnSharePopCallBack {
        fun onItemClick(shareEntity: ShareItem)
        fun onShareSuccess(platform: SHARE_MEDIA)
    }
}
