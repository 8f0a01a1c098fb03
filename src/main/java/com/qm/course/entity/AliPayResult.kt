/*
 * Reads only resultStatus from the raw result map; a null map or a missing key gives null.
 */
package com.qm.course.entity

/**
 * 支付宝支付结果
 */
class AliPayResult(rawResult: Map<String, String>?) {
    private val resultStatus: String? = rawResult?.get("resultStatus")

    fun getResultStatus(): String? = resultStatus
}
