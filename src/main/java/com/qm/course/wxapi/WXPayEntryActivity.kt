/*
 * Receives the WeChat SDK's callback intent and lets the SDK parse it. A pay response is passed to
 * QmPayHelper as success, cancel or failure. The activity finishes after every response, and at
 * once when the SDK cannot handle the intent.
 */
package com.qm.course.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.qm.course.helper.WX_APP_ID
import com.qm.course.pay.QmPayHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果：微信支付完成后启动本页，结果交给 QmPayHelper 的观察者
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent() in line with the intent just handled when the
        // activity is reused.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Responses of any other type are ignored, but the activity still finishes below.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> QmPayHelper.getInstance().payWxSuccess()
                BaseResp.ErrCode.ERR_USER_CANCEL -> QmPayHelper.getInstance().payWxCancel()
                else -> QmPayHelper.getInstance().payWxFailed()
            }
        }
        finish()
    }
}
