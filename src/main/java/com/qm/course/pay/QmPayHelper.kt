/*
 * Sends a payment to a WeChat or Alipay handler, chosen by the runtime type of the entity, and
 * passes payment results on to registered callbacks. One shared instance is created lazily with
 * double-checked locking and holds the observer list. Each result method calls the matching method
 * on every registered callback, in order of registration.
 */
package com.qm.course.pay

import android.app.Activity
import com.qm.course.entity.AliPayEntity
import com.qm.course.entity.PayEntity
import com.qm.course.entity.WxPayEntity
import com.qm.course.pay.AliPayImpl
import com.qm.course.pay.WxPayImpl
import com.qm.course.pay2.PayHandler
import com.qm.course.`interface`.QmPayCallBack

class QmPayHelper {

    companion object {
        /**
         * Volatile makes the write inside the lock visible to threads doing the unlocked null
         * check.
         */
        @Volatile
        private var mInstance: QmPayHelper? = null

        fun getInstance(): QmPayHelper {
            if (mInstance == null) {
                synchronized(QmPayHelper::class.java) {
                    // Checked again under the lock so two threads that both passed the first check
                    // create only one instance.
                    if (mInstance == null) {
                        mInstance = QmPayHelper()
                    }
                }
            }
            return mInstance!!
        }
    }

    val mObservers: ArrayList<QmPayCallBack> = ArrayList()

    fun pay(activity: Activity, payEntity: PayEntity) {
        var payHandler: PayHandler? = null
        // An entity that is neither type leaves the handler null, so pay does nothing and reports
        // nothing.
        if (payEntity is WxPayEntity) {//wx
            payHandler = WxPayImpl(activity, payEntity)
        } else if (payEntity is AliPayEntity) {
            payHandler = AliPayImpl(activity, payEntity)
        }
        payHandler?.pay()
    }


    /**
     * Duplicates are not filtered, so a callback registered twice is notified twice per result.
     */
    fun register(payCallBack: QmPayCallBack) {
        mObservers.add(payCallBack)
    }

    fun unRegister(payCallBack: QmPayCallBack) {
        if (!mObservers.contains(payCallBack)) return
        // ArrayList.remove drops only the first matching entry.
        mObservers.remove(payCallBack)
    }

    fun payAliFailed() {
        for (observer in mObservers)
            observer.payAliFailed()
    }

    fun payAliSuccess() {
        for (observer in mObservers)
            observer.payAliSuccess()
    }

    fun payWxCancel() {
        for (observer in mObservers)
            observer.payWxCancel()
    }

    fun payWxFailed() {
        for (observer in mObservers)
            observer.payWxFailed()
    }

    fun payWxSuccess() {
        for (observer in mObservers)
            observer.payWxSuccess()
    }
}
