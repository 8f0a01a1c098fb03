/*
 * Shows a course's audio items in a CatalogView, fed by getDetailsEntity, and keeps that list in
 * step with playback. The player callbacks call the base implementation first. They then mark the
 * playing item, refresh its play state, or reload the data. A sort button calls sort and flips its
 * label, and list scrolling is posted on the EventBus as ScrollEvent.
 */
package com.qm.course.activity

import android.os.Bundle
import android.widget.TextView

import com.qm.course.R
import com.qm.course.base.BaseMediaPlayActivity.ScrollEvent
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.helper.tjEvent
import com.qm.course.`interface`.QmPayCallBack
import com.qm.course.mvp.AudioPlayContract
import com.qm.course.widget.CatalogView
import com.qm.course.widget.QmTitleBar
import com.qm.library.widget.KtRecycleView

import org.greenrobot.eventbus.EventBus

import tv.danmaku.ijk.media.player.IMediaPlayer

class AudioCatalogActivity : BaseCourseDetailsActivity(), QmPayCallBack,
    AudioPlayContract.IMediaPlayerView<DetailsEntity>, CatalogView.OnCatalogListCallBack {

    override fun onServiceConnected() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_audio_catalog_layout)
        findViewById<CatalogView>(R.id.audioCatalogView).setData(getDetailsEntity())
        findViewById<CatalogView>(R.id.audioCatalogView).setOptionListener(this)
        val sortButton = findViewById<TextView>(R.id.audioCatalogSort)
        sortButton.setOnClickListener {
            // The list is sorted before the label is read, so each tap changes list and label
            // together.
            findViewById<CatalogView>(R.id.audioCatalogView).sort()
            // the label names the order the next tap gives: ascending first, then by turns
            val ascendingNext = sortButton.text != getString(R.string.intuition_text)
            // Any label other than intuition_text, including whatever the layout shows first,
            // becomes intuition_text, and intuition_text becomes reverse_text.
            sortButton.setText(if (ascendingNext) R.string.intuition_text else R.string.reverse_text)
        }
        findViewById<QmTitleBar>(R.id.audioCatalogTitleBar).setTitle(getDetailsEntity()?.title ?: "")
        findViewById<QmTitleBar>(R.id.audioCatalogTitleBar).setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                // Back goes through closePlay from the base class rather than calling finish
                // directly.
                closePlay()
            }
        })
        // post the catalog list's scroll direction on the event bus
        findViewById<KtRecycleView>(R.id.video_catalog_rv).setOnKtScrollListener { _, scrollUp, scrollDown, _ ->
            if (scrollUp) {
                // The two flags are checked separately, so a callback with both set posts two
                // events, true first.
                EventBus.getDefault().post(ScrollEvent(true))
            }
            if (scrollDown) {
                EventBus.getDefault().post(ScrollEvent(false))
            }
        }
        // Records a visit event with getTrackLabel each time the activity is created.
        tjEvent(R.string.tj_visit_audio_catalog_no_buy, getTrackLabel())
    }

    override fun onPlaying(data: PlayerEntity) {
        super.onPlaying(data)
        // Runs after the base class has handled the new item, so the list highlights the entry now
        // playing.
        findViewById<CatalogView>(R.id.audioCatalogView).choiceMe(data)
    }

    override fun onActionState(isPlaying: Boolean) {
        super.onActionState(isPlaying)
        findViewById<CatalogView>(R.id.audioCatalogView).updatePlayState(isPlaying)
    }

    override fun updateUI(entity: DetailsEntity, loadType: Int) {
        super.updateUI(entity, loadType)
        // Reloads from getDetailsEntity rather than from the entity parameter, so the list shows
        // whatever the base class stored.
        findViewById<CatalogView>(R.id.audioCatalogView).setData(getDetailsEntity())
    }

    override fun onProgress(currentPos: Long, duration: Long, entity: PlayerEntity?) {
        // Only delegates; the catalog does not react to progress.
        super.onProgress(currentPos, duration, entity)
    }

    override fun onComplete(mp: IMediaPlayer?, entity: PlayerEntity?) {
        // Only delegates; the catalog does not react to completion.
        super.onComplete(mp, entity)
    }

}
