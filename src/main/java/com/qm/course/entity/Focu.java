/*
 * Home focus image entry. isBuy is true only when buy_status is exactly "1"; null or any other
 * value gives false.
 */
package com.qm.course.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 首页焦点图
 */
public class Focu implements Serializable {
    private static final long serialVersionUID = 1L;

    public String img;
    public String form;
    public String type;
    public String c_code;
    public String buy_status;
    public String link;
    public String title;

    public boolean isBuy() {
        return TextUtils.equals(buy_status, "1");
    }
}
