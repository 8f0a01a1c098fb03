/*
 * Lists purchased courses and opens the matching player or details page when one is tapped. The
 * presenter is a lifecycle observer and calls back into the view methods. loadPurchasedList(1) is
 * used for the first load and for retry; 2 is used for pull-to-refresh, showing the tab again, a
 * home refresh event and logout. Both result callbacks stop the refresh spinner.
 */
package com.qm.course.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.PurchasedEntity
import com.qm.course.event.LogoutEvent
import com.qm.course.event.MainRefreshEvent
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toVideoPlayActivity
import com.qm.course.mvp.present.MainPurchasedPresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.cache.ImageLoader
import com.qm.library.fragment.KmBaseFragment
import com.qm.library.mvp.contract.MainHomeContract
import com.qm.library.widget.AutoRefreshLayout
import com.qm.library.widget.CommErrorView
import com.qm.library.widget.CommLoading
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 已购课程页签
 */
class MainPurchasedFragment : KmBaseFragment(), MainHomeContract.IPurchasedView {
    private val present = MainPurchasedPresent(this)
    private val adapter = PurchasedAdapter()

    override fun getLayout(): Int = R.layout.qm_fragment_purchased

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removal in onDestroy. EventBus throws if the same subscriber registers
        // twice, so registration stays in onCreate, which runs once per instance.
        lifecycle.addObserver(present)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        lifecycle.removeObserver(present)
        super.onDestroy()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Without a root view nothing is wired and no load starts.
        val root = view ?: return
        root.findViewById<QmTitleBar>(R.id.purchasedTitleBar).apply {
            setTitle(getString(R.string.user_has_buy))
            hideBackButton()
        }
        root.findViewById<RecyclerView>(R.id.purchasedRv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MainPurchasedFragment.adapter
        }
        // Pull-to-refresh uses load type 2, while retry and the first load use 1.
        root.findViewById<AutoRefreshLayout>(R.id.purchasedRefresh).setOnRefreshListener { present.loadPurchasedList(2) }
        root.findViewById<CommErrorView>(R.id.purchasedErrorView).setOnRetryListener(object : CommErrorView.OnRetryListener {
            override fun onRetry() {
                present.loadPurchasedList(1)
            }
        })
        present.loadPurchasedList(1)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads every time the fragment becomes visible again through show or hide.
        if (!hidden) present.loadPurchasedList(2)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainRefreshEvent) {
        present.loadPurchasedList(2)
    }

    /**
     * Logout also reloads, so the list is fetched again for the signed-out state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LogoutEvent) {
        present.loadPurchasedList(2)
    }

    /**
     * On failure, rows already shown stay in place; the error view appears only when the list is
     * empty.
     */
    override fun showStateView(errorType: Int, loadType: Int) {
        val root = view ?: return
        root.findViewById<AutoRefreshLayout>(R.id.purchasedRefresh).isRefreshing = false
        if (adapter.itemCount == 0) root.findViewById<CommErrorView>(R.id.purchasedErrorView).showError(errorType)
    }

    override fun showLoading() {
        // The ?. calls make these methods do nothing when the fragment has no view.
        view?.findViewById<CommLoading>(R.id.purchasedLoading)?.show()
    }

    override fun showContentView() {
        view?.findViewById<CommErrorView>(R.id.purchasedErrorView)?.hideError()
    }

    override fun dismissLoading() {
        view?.findViewById<CommLoading>(R.id.purchasedLoading)?.hide()
    }

    /**
     * Replaces all rows. An empty result still clears the old rows, then shows the error view with
     * type 6 and the empty-list text.
     */
    override fun showPurchasedList(list: ArrayList<PurchasedEntity>, loadType: Int) {
        val root = view ?: return
        root.findViewById<AutoRefreshLayout>(R.id.purchasedRefresh).isRefreshing = false
        adapter.setData(list)
        if (list.isEmpty()) {
            root.findViewById<CommErrorView>(R.id.purchasedErrorView).apply {
                showError(6)
                setErrorMsg(getString(R.string.comm_error_empty))
            }
        }
    }

    /**
     * Holds its own copy of the rows, which setData refills in full.
     */
    inner class PurchasedAdapter : RecyclerView.Adapter<PurchasedHolder>() {
        private val items = ArrayList<PurchasedEntity>()

        fun setData(list: List<PurchasedEntity>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchasedHolder =
                PurchasedHolder(LayoutInflater.from(parent.context).inflate(R.layout.qm_adapter_purchased_item, parent, false))

        override fun onBindViewHolder(holder: PurchasedHolder, position: Int) {
            holder.bind(items[position])
        }
    }

    inner class PurchasedHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val logo: ImageView = view.findViewById(R.id.purchased_item_logo)
        private val title: TextView = view.findViewById(R.id.purchased_item_title)
        private val desc: TextView = view.findViewById(R.id.purchased_item_desc)

        fun bind(entity: PurchasedEntity) {
            title.text = entity.title
            // Falls back to the author only when update_info is null, not when it is empty.
            desc.text = entity.update_info ?: entity.author
            ImageLoader.loadImage(itemView.context, entity.img, logo, R.drawable.qm_image_default)
            itemView.setOnClickListener {
                // A course without c_code ignores the tap.
                val code = entity.c_code ?: return@setOnClickListener
                // Type "2" opens the video player; any other type, including null, opens audio
                // details with true as the third argument.
                if (entity.type == "2") toVideoPlayActivity(itemView.context, code) else toAudioDetailsActivity(itemView.context, code, true)
            }
        }
    }
}
