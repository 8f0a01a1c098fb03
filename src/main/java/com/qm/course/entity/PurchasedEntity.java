/*
 * One purchased course; MainPurchasedFragment opens the video page for type "2" and audio details
 * for any other type.
 */
package com.qm.course.entity;

import java.io.Serializable;

/**
 * 已购课程
 */
public class PurchasedEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String c_code;
    public String title;
    public String img;
    public String type;
    public String author;
    public String update_info;
}
