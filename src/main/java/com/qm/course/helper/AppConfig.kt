/*
 * Collects app-wide string constants read elsewhere: preference file names, the database name, a
 * currency symbol for prices, and keys for third-party sign-in, analytics and update checks.
 */
package com.qm.course.helper

const val SP_CONFIG = "APP_CONFIG"
const val SP_APP_CACHE = "APP_CACHE_CONFIG"
const val UM_APP_KEY = "YOUR_UM_APP_KEY"
const val WX_APP_ID = "YOUR_WX_APP_ID"
const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"
const val QQ_APP_ID = "YOUR_QQ_APP_ID"
const val QQ_APP_KEY = "YOUR_QQ_APP_KEY"
const val DB_DATABASE_NAME = "QmCourse"
const val RMB_SYMBOL = "￥"
const val UPDATE_APP_KEY = "YOUR_UPDATE_APP_KEY"
const val UPDATE_AUTH_KEY = "YOUR_UPDATE_AUTH_KEY"
const val UPDATE_MD5_KEY = "YOUR_UPDATE_MD5_KEY"
const val UPDATE_ACTION_TYPE = "update"
const val UPDATE_STRCODE_KEY = "QmCourseMd5"
const val QQ_GROUP_JOIN_KEY = "QmCourseAuth"
