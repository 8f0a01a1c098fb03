/*
 * Plain serializable fields for one home category entry, with no checks or defaults; any field may
 * be null.
 */
package com.qm.course.entity;

import java.io.Serializable;

/**
 * 首页分类入口
 */
public class MainTabEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String intro;
    public String img;
    public String form;
    public String cate;
    public String link;
}
