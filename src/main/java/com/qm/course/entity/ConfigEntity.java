/*
 * Server config; isShowCaptcha is true only for exactly "1", so null or any other value skips the
 * captcha.
 */
package com.qm.course.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 应用配置
 */
public class ConfigEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 发送短信验证码前是否要图形验证码："1" 需要 */
    public String show_captcha;

    public boolean isShowCaptcha() {
        return TextUtils.equals(show_captcha, "1");
    }
}
