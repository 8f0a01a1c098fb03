/*
 * Shows a course the user has not bought: title, intro, price label, cover and catalogue. One
 * bottom button logs the user in, claims a free course or opens the purchase popup. Details passed
 * in the intent are drawn at once and then reloaded. Retry and every refresh go through
 * loadDetails, and each result lands in updateUI, which subclasses extend after calling it.
 */
package com.qm.course.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.checkNet
import com.qm.course.helper.toLoginActivity
import com.qm.course.widget.CatalogView
import com.qm.course.widget.QmTitleBar
import com.qm.library.cache.ImageLoader
import com.qm.library.widget.CommErrorView

/**
 * 课程详情（未购买）：标题、价格、简介、目录；免费课可领取，其余可购买
 */
open class AudioDetailsActivity : BaseCourseDetailsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_course_details)
        findViewById<QmTitleBar>(R.id.detailsTitleBar).setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                closePlay()
            }
        })
        findViewById<CatalogView>(R.id.detailsCatalogView).setOptionListener(this)
        findViewById<CommErrorView>(R.id.detailsErrorView).setOnRetryListener(object : CommErrorView.OnRetryListener {
            override fun onRetry() {
                loadDetails()
            }
        })
        findViewById<View>(R.id.detailsCatalogBtn).setOnClickListener {
            val intent = Intent(this, AudioCatalogActivity::class.java)
            intent.putExtra("params_id", getCourseCodeParam())
            intent.putExtra("params_entity", getDetailsEntity())
            startActivity(intent)
        }
        findViewById<View>(R.id.detailsBuyBtn).setOnClickListener { onBottomAction() }
        // Drawing the intent's details first keeps the error view hidden if the reload fails,
        // because onError shows it only while no details exist.
        getDetailsEntity()?.let { updateUI(it, 1) }
        loadDetails()
    }

    /**
     * 底部按钮：未登录先登录；免费课领取；其余购买
     */
    open fun onBottomAction() {
        // Nothing happens until details are known, either from the intent or from a load.
        val details = getDetailsEntity() ?: return
        if (!UserManager.isLogin()) {
            toLoginActivity(this)
        } else if (details.isFree) {
            if (checkNet()) mPresent.getFreeCourse(getCourseCodeParam())
        } else {
            buyCourse()
        }
    }


    override fun updateUI(entity: DetailsEntity, loadType: Int) {
        super.updateUI(entity, loadType)
        findViewById<CommErrorView>(R.id.detailsErrorView).hideError()
        findViewById<QmTitleBar>(R.id.detailsTitleBar).setTitle(entity.title)
        findViewById<TextView>(R.id.detailsTitle).text = entity.title
        findViewById<TextView>(R.id.detailsIntro).text = entity.intro
        // isBuy is checked first, so a bought free course shows the bought label. A paid course
        // with no salePrice shows only the currency sign.
        findViewById<TextView>(R.id.detailsPrice).text = when {
            entity.isBuy -> getString(R.string.user_has_buy)
            entity.isFree -> getString(R.string.free_text)
            else -> "￥" + (entity.salePrice ?: "")
        }
        findViewById<TextView>(R.id.detailsBuyBtn).text = when {
            entity.isBuy -> getString(R.string.user_has_buy)
            entity.isFree -> "免费领取"
            else -> getString(R.string.video_player_status_buy_text)
        }
        // Disabled once bought; the purchased subclass turns it back on after this call.
        findViewById<View>(R.id.detailsBuyBtn).isEnabled = !entity.isBuy
        // img_h is used, falling back to img when it is null.
        ImageLoader.loadImage(this, entity.img_h ?: entity.img, findViewById<ImageView>(R.id.detailsCover), R.drawable.qm_detail_default_bg)
        findViewById<CatalogView>(R.id.detailsCatalogView).setData(entity)
    }

    override fun onError(errorType: Int, loadType: Int) {
        super.onError(errorType, loadType)
        if (getDetailsEntity() == null) findViewById<CommErrorView>(R.id.detailsErrorView).showError(errorType)
    }

    override fun onPlaying(data: PlayerEntity) {
        super.onPlaying(data)
        findViewById<CatalogView>(R.id.detailsCatalogView).choiceMe(data)
    }
}
