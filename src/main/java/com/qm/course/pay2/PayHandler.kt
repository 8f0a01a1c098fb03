package com.qm.course.pay2

import com.qm.course.pay3.PayHelper

abstract class PayHandler {
    fun startPay() {
        for (statusListener in PayHelper.instance.observers) {
            statusListener.onStart()
        }
    }

    abstract fun pay()
}
