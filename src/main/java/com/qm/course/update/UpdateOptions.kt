/*
 * Integer codes for the update dialog's three confirm-button states.
 */
package com.qm.course.update

const val OPTION_UPDATE_INSTALL = 1 // 去安装
const val OPTION_UPDATE_DOWNLOADING = 2 // 下载中
const val OPTION_UPDATE_NEED_UPDATE = 3  // 需要更新
