package com.qm.course.activity

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qm.course.R
import com.qm.course.entity.DetailsEntity
import com.qm.course.player.HolderView
import com.qm.course.player.QmBaseView
import com.qm.course.pop.SharePopWindow
import com.qm.course.widget.CatalogView

/**
 * 视频课程页：读取课程与目录（params_id），显示课程信息；params_e_code 为要播放的一集
 */
class VideoPlayActivity : BaseCourseDetailsActivity() {
    private var episodeCode = ""
    private var holderView: HolderView? = null

    override fun initIntent() {
        super.initIntent()
        episodeCode = intent?.getStringExtra("params_e_code") ?: ""
    }

    override fun enableFloatPlayer(): Boolean = false

    override fun getCourseCode(): String = getCourseCodeParam()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_video_play)
        holderView = HolderView(this).also {
            findViewById<FrameLayout>(R.id.videoControllerContainer).addView(it.baseView)
            it.listener = object : QmBaseView.KtBaseViewOptionListener {
                override fun onBackClick() = closePlay()

                override fun onShareClick() {
                    SharePopWindow(this@VideoPlayActivity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        setShareData(getDetailsEntity()?.share)
                        showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
                    }
                }
            }
        }
        findViewById<CatalogView>(R.id.videoCatalogView).setOptionListener(this)
        loadDetails()
    }


    override fun updateUI(entity: DetailsEntity, loadType: Int) {
        super.updateUI(entity, loadType)
        holderView?.bind(entity)
        findViewById<CatalogView>(R.id.videoCatalogView).setData(entity)
    }
}
