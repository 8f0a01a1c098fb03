/*
 * Loads the user's ticket list through UserTicketModel with an empty parameter map. The returned
 * TicketBody goes to the view's updateUI together with the load type, and replies are dropped once
 * the view is detached.
 */
package com.qm.course.mvp.present

import com.qm.course.entity.TicketBody
import com.qm.course.helper.KtParams
import com.qm.course.helper.checkNet
import com.qm.course.mvp.UserTicketContract
import com.qm.course.mvp.model.UserTicketModel

class UserTicketPresent(var view: UserTicketContract.ITicketView?) : UserTicketContract.ITicketPresent() {

    var mModel: UserTicketModel = UserTicketModel()

    override fun getTicketList(loadType: Int) {

        // Unlike the loading path below, going offline dismisses loading and shows state 5 for
        // every load type, not only type 1.
        if (!checkNet()) {
            view?.dismissLoading()
            view?.showStateView(5, loadType)
            return
        }
        if (loadType == 1) {
            view?.showLoading()
            view?.showContentView()
        }

        val param: LinkedHashMap<String, String> = KtParams().build()

        mModel.requestTicketList(param, object : UserTicketContract.ITicketCallBack {
            override fun onSuccess(body: TicketBody) {
                if (isViewDetached()) return
                view?.showContentView()
                view?.dismissLoading()
                view?.updateUI(loadType, body)
            }

            override fun onError(tips: String) {
                if (isViewDetached()) return
                // Errors show state 1 and also pass tips to onUpdateFailed.
                view?.showStateView(1, loadType)
                view?.dismissLoading()
                view?.onUpdateFailed(tips)
            }
        })
    }
}
