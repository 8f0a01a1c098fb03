package com.qm.course.helper

/**
 * 常用的API链接
 */
object ApiUrls {

  /**
   * API 链接地址
   */
  const val apiBaseUrl = "https://course.example/api/"

  /**
   * 网站地址
   */
  const val siteUrl = "https://course.example/"

  /**
   * 课程详情地址
   */
  const val ownCourseDetailUrl = siteUrl + "appweb/detail/puuglc8p"

  /**
   * 我的课程
   */
  const val myCourseUrl = siteUrl + "appweb/mine/course"

  /**
   * 我的优惠券
   */
  const val myCouponUrl = siteUrl + "appweb/mine/coupon"

  /**
   * 用户购买协议
   */
  const val userPayAgreementUrl = siteUrl + "appweb/article/user-pay-agreement"

  /**
   * 用户服务的协议
   */
  const val userServiceAgreementUrl = siteUrl + "appweb/article/user-service-agreement"

  /**
   * 课程版权的协议
   */
  const val copyrightUrl = siteUrl + "appweb/article/copyright"

  /**
   * 隐私政策的协议
   */
  const val privacyPolicyUrl = siteUrl + "appweb/article/privacy-policy"

  /**
   * 验证码生成
   */
  const val captchaUrl = siteUrl + "site/captcha"
}
