/*
 * Loads the purchased list for an IPurchasedView. It checks the network and shows loading for load
 * type 1, then asks MainHomeModel with an empty parameter map. The list or an error state goes to
 * the view, and replies are ignored once the view is detached.
 */
package com.qm.course.mvp.present

import com.qm.course.entity.PurchasedEntity
import com.qm.course.helper.KtParams
import com.qm.course.helper.checkNet
import com.qm.library.mvp.contract.MainHomeContract
import com.qm.library.mvp.model.MainHomeModel

class MainPurchasedPresent(val view: MainHomeContract.IPurchasedView) : MainHomeContract.IPurchasedPresent() {

    private val model = MainHomeModel()

    override fun loadPurchasedList(loadType: Int) {
        if (!checkNet()) {
            // The return is outside the if, so every offline call stops here; only load type 1
            // also shows state 5.
            if (loadType == 1) view.showStateView(5, loadType); return
        }
        if (loadType == 1) {
            view.showLoading(); view.showContentView()
        }

        val params = KtParams().build()
        model.requestPurchasedList(params, object : MainHomeContract.IPurchasedModel {
            override fun onSuccess(list: ArrayList<PurchasedEntity>) {
                if (isViewDetached()) return
                view.showContentView()
                view.dismissLoading()
                view.showPurchasedList(list, loadType)
            }

            override fun onError(tips: String) {
                if (isViewDetached()) return
                view.showStateView(1, loadType)
                view.dismissLoading()
            }
        })
    }
}
