/*
 * Plain mutable holder for an update-check result, in which only downloadUrl may be null.
 */
package com.qm.course.retrofit.entity

/**
 * 升级检查的结果
 */
class UpdateInfo {
    var hasNewVersion: Boolean = false
    var isForce: Boolean = false
    var apkMd5: String = ""
    var versionName: String = ""
    var updateContent: String = ""
    var downloadUrl: String? = null
}
