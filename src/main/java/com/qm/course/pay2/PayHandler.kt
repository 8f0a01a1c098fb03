/*
 * Base for payment handlers; startPay tells every registered observer that payment is starting.
 */
package com.qm.course.pay2

import com.qm.course.pay.QmPayHelper

abstract class PayHandler {
    fun startPay() {
        for (statusListener in QmPayHelper.getInstance().mObservers) {
            statusListener.onPayStart()
        }
    }

    abstract fun pay()
}
