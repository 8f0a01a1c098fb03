/*
 * Holds the request and result code pairs that pages exchange when one page opens another for a
 * result.
 */
package com.qm.course.helper

/**
 * 页面之间跳转时的 RequestCode/ResultCode
 */
object RequestCodes {
  const val bindPhoneRequestCode = 102
  const val bindResultCode = 103
  const val loginRequestCode = 104

  const val logoutNoticeRequestCode = 301
  const val logoutResultCode = 302
  const val unbindResultCode = 303
  const val verifyResultCode = 304
}
