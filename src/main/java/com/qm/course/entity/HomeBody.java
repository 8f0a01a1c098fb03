/*
 * Home endpoint payload. focus, tabs and list start as empty lists rather than null, and list
 * holds the home rows as CourseEntity.
 */
package com.qm.course.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页接口的数据：焦点图、分类入口、各栏目
 */
public class HomeBody implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<Focu> focus = new ArrayList<>();
    public ArrayList<MainTabEntity> tabs = new ArrayList<>();
    public String register_coupon_tips;
    public ArrayList<CourseEntity> list = new ArrayList<>();
    public String c_code;
}
