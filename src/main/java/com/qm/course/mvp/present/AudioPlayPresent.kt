/*
 * Drives an audio course screen by turning view requests into calls on AudioPlayModel and routing
 * each asynchronous result back to the view. Every request first calls checkNet(); when it returns
 * false, the two loaders report error code 5 only for loadType 1, and the other requests do
 * nothing at all. The loaders pass the generic result T straight to onDataLoaded along with the
 * caller's loadType. The purchase-related calls use fixed entity types and report success through
 * onOperationSuccess with codes 1, 2 and 3. onDestroy nulls view, so results that arrive later
 * reach no view through the safe calls.
 */
package com.qm.course.mvp.present

import com.qm.course.R
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.EmptyEntity
import com.qm.course.entity.WxPayEntity
import com.qm.course.helper.KtParams
import com.qm.course.helper.checkNet
import com.qm.course.helper.getQmString
import com.qm.course.mvp.AudioPlayContract
import com.qm.course.mvp.model.AudioPlayModel

class AudioPlayPresent<T>(var view: AudioPlayContract.IMediaPlayerView<T>?) : AudioPlayContract.IMediaPlayPresent() {
    private val model = AudioPlayModel()
    override fun loadAudioList(loadType: Int, cCode: String, eCode: String) {
        if (!checkNet()) {
            // Code 5 is reported only for loadType 1; other load types return silently, without
            // showing loading.
            if (loadType == 1) view?.onError(5, loadType)
            return
        }
        view?.showLoading()
        model.loadAudioList(KtParams().add("c_code", cCode).add("e_code", eCode).build(), object : AudioPlayContract.AudioPlayCallback<T> {
            override fun onSuccess(data: T) {
                // Returns before touching the view when isViewDetached() is true, so loading is
                // neither dismissed nor updated.
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onRequestSuccess()
                view?.onDataLoaded(data, loadType)
            }

            override fun onFailure(tips: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                // The tips text is dropped here; the view only gets code 1 together with the
                // original loadType.
                view?.onError(1, loadType)
            }
        })
    }

    override fun loadDetailsInfo(loadType: Int, cCode: String) {
        if (!checkNet()) {
            if (loadType == 1) view?.onError(5, loadType)
            return
        }
        // Unlike loadAudioList, loading is shown only for loadType 1, yet both result paths still
        // call dismissLoading.
        if (loadType == 1) view?.showLoading()
        model.loadDetails(KtParams().add("c_code", cCode).build(), object : AudioPlayContract.AudioPlayCallback<T> {
            override fun onSuccess(data: T) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onRequestSuccess()
                view?.onDataLoaded(data, loadType)
            }

            override fun onFailure(tips: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onError(1, loadType)
            }
        })
    }

    override fun getFreeCourse(cCode: String) {
        if (checkNet()) {
            view?.showToast(getQmString(R.string.user_is_receiving))
            // The three operations report success with distinct onOperationSuccess codes (1 here,
            // 2 for cancelPay, 3 for finishPay) so one view method can tell them apart. Their
            // callbacks skip isViewDetached and rely on view being null after onDestroy.
            model.freeCourse(KtParams().add("c_code", cCode).build(), object : AudioPlayContract.AudioPlayCallback<EmptyEntity> {
                override fun onSuccess(data: EmptyEntity) {
                    view?.dismissLoading()
                    view?.onOperationSuccess(1)
                }

                override fun onFailure(tips: String) {
                    view?.dismissLoading()
                    view?.onLoadFailed(tips)
                }
            })
        }
    }

    override fun cancelPay(cCode: String) {
        if (checkNet()) {
            view?.showLoading()
            // The payment calls send the course code under c_code_arr, not under c_code as the
            // loaders do.
            model.cancelPay(KtParams().add("c_code_arr", cCode).build(), object : AudioPlayContract.AudioPlayCallback<EmptyEntity> {
                override fun onSuccess(data: EmptyEntity) {
                    view?.dismissLoading()
                    view?.onOperationSuccess(2)
                }

                override fun onFailure(tips: String) {
                    view?.onLoadFailed(tips)
                    view?.onError(1,1)
                }
            })
        }
    }

    override fun finishPay(cCode: String) {
        if (checkNet()) {
            view?.showLoading()
            model.finishPay(KtParams().add("c_code_arr", cCode).build(), object : AudioPlayContract.AudioPlayCallback<EmptyEntity> {
                override fun onSuccess(data: EmptyEntity) {
                    view?.dismissLoading()
                    view?.onOperationSuccess(3)
                }

                override fun onFailure(tips: String) {
                    view?.dismissLoading()
                    view?.onLoadFailed(tips)
                }
            })
        }
    }

    override fun buildPayOrder(cCode: String, price: String) {
        if (checkNet()) {
            view?.showToast(getQmString(R.string.pulling_up_pay_sdk_text))
            // Sends the code and price exactly as given; the returned WxPayEntity is handed
            // unchanged to onPayOrderLoaded.
            model.buildPayOrder(KtParams().add("c_code_arr", cCode).add("sale_price", price).build(),
                    object : AudioPlayContract.AudioPlayCallback<WxPayEntity> {
                        override fun onSuccess(data: WxPayEntity) {
                            view?.dismissLoading()
                            view?.onPayOrderLoaded(data)
                        }

                        override fun onFailure(tips: String) {
                            view?.dismissLoading()
                            view?.onLoadFailed(tips)
                        }
                    })
        }
    }

    override fun getCatalog(cCode: String, page: Int) {
        if (checkNet()) {
            // The page goes out as its decimal string, so 2 becomes "2". No loading indicator is
            // shown or dismissed for catalog pages.
            model.loadCatalog(KtParams().add("c_code", cCode).add("page", page.toString()).build(), object : AudioPlayContract.AudioPlayCallback<DetailsEntity> {
                override fun onSuccess(data: DetailsEntity) {
                    view?.onDetailsLoaded(data)
                }

                override fun onFailure(tips: String) {
                    view?.onLoadFailed(tips)
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference after super.onDestroy() turns every later view?. call in pending
        // callbacks into a no-op.
        view = null
    }
}
