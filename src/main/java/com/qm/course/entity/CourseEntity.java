/*
 * Home-list row model. One type serves both plain courses and rows that carry focus images, tabs,
 * a nested course, or a left and a right course. Its list fields start as empty lists rather than
 * null.
 */
package com.qm.course.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程（或首页的一个栏目）；首页列表中按 viewType 决定样式
 */
public class CourseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read by MainListAdapter.getItemViewType to choose this row's layout and holder.
     */
    public int viewType;
    public CourseEntity courseEntity;
    public ArrayList<Focu> focus = new ArrayList<>();
    public ArrayList<MainTabEntity> tabs = new ArrayList<>();
    public String register_coupon_tips;
    public ArrayList<ArrayList<TagEntity>> channelTags = new ArrayList<>();
    public CourseEntity leftEntity;
    public CourseEntity rightEntity;
    public ArrayList<CourseEntity> list = new ArrayList<>();
    public String style;
    public String title_visible;
    public String title;
    public String img;
    public String intro;
    public String author;
    public String type;
    public String form;
    public String c_code;
    public String link;
    public String cate;
    public String buy_status;
    public String is_free;
    public String hide_price;
    public String editor_rec;
    public String update_info;
    public String sale_price;
    public String ori_price;
    public String mark;
    public String mark_text;
    public ArrayList<PlayerEntity> free_list = new ArrayList<>();
    public int freeCount;

    /**
     * Each flag check is true only for the exact string "1"; null or any other value gives false.
     */
    public boolean isBuy() {
        return TextUtils.equals(buy_status, "1");
    }

    public boolean isFree() {
        return TextUtils.equals(is_free, "1");
    }

    public boolean isHidePrice() {
        return TextUtils.equals(hide_price, "1");
    }

    public boolean isEditorRec() {
        return TextUtils.equals(editor_rec, "1");
    }
}
