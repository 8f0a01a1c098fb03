/*
 * Maps video definition keys to Chinese display labels.
 */
package com.qm.course.helper

/**
 * 视频清晰度帮助类
 */
object QmDefinitionHelper {

    const val NORMAL = "normal"

    const val HIGH = "high"

    const val SUPER = "super"



    /**
     * 默认高清，如果设置了高清，则回显高清，如果不是高清，则看设置了是否超清
     */
    fun getName(definition: String): String {
        // Any key other than normal or super, including an empty string, shows as high definition.
        return when (definition) {
            NORMAL -> "标清"
            SUPER -> "超清"
            else -> "高清"
        }
    }

}
