/*
 * Defines string keys that screens use for intent extras and returned results; a value is found
 * only under the exact same string, so sender and receiver must share the constant.
 */
package com.qm.course.helper

const val PARAM_FROM_NOTIFY: String = "params_from_notify"
const val PARAM_AUTO_TO_HAS_BUY: String = "params_auto_to_has_buy"

const val PARAM_ID: String = "params_id"
const val PARAM_E_CODE: String = "params_e_code"
const val PARAM_ENTITY: String = "params_entity"

/*web页面的url*/
const val PARAM_WEB_URL: String = "params_web_url"


const val PARAM_VERIFY_PHONE: String = "params_verify_phone"

const val PARAM_VERIFY_IMG_CODE: String = "params_img_code"

/**
 * The string differs from the constant name, so match on the constant and not on the literal.
 */
const val PARAMS_LOGIN_RESULT: String = "login_success"


const val PARAMS_PHONE_LOGIN: String = "phone_login"


const val PARAM_LOGOUT_SUCCESS: String = "is_logout_success"

const val PARAM_CAN_LOGOUT: String = "is_can_logout"

const val PARAM_OPTION_TYPE = "option_type"

/**
 * 绑定手机号码结果
 */
const val KEY_RESULT_BIND_PHONE: String = "result_bind_phone"
/**
 * 注销手机号码结果
 */
const val KEY_RESULT_LOGOUT_PHONE: String = "result_logout"

/**
 * 检查验证码结果
 */
const val KEY_RESULT_CHECK_PHONE: String = "result_check_phone"
