/*
 * Plain share title, link, image and description strings, with no defaults, so each may be null.
 */
package com.qm.course.entity;

import java.io.Serializable;

/**
 * 课程的分享内容
 */
public class ShareData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String link;
    public String img;
    public String desc;
}
