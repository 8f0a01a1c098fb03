/*
 * Course details plus one catalog page in list. The flag methods compare strings to exactly "1",
 * so null counts as false.
 */
package com.qm.course.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程详情及其目录
 */
public class DetailsEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String c_code;
    public String title;
    public String img;
    public String img_h;
    public String intro;
    public String author;
    /** "1" 音频，"2" 视频 */
    public String type;
    public String buy_status;
    public String is_free;
    /** 未登录能否播放："1" 可以 */
    public String play_no_login;
    public String salePrice;
    public String oriPrice;
    public int episodeTotal;
    public UpdateInfo updateInfo;
    /** 可免费试听的集数 */
    public int freeCount;
    /** 已试听的集数 */
    public int learnCount;
    /** 上次播放的一集 */
    public PlayerEntity playRecord;
    public int pageTotal;
    /** 目录已读进 list 的页数 */
    public int pageLoaded = 1;
    public ArrayList<PlayerEntity> list = new ArrayList<>();
    public ShareData share;
    public String order_link;

    /**
     * Needs both a record and a non-empty e_code; a record with an empty e_code counts as no
     * record.
     */
    public boolean hasPlayRecord() {
        return playRecord != null && !TextUtils.isEmpty(playRecord.e_code);
    }

    public boolean isBuy() {
        return TextUtils.equals(buy_status, "1");
    }

    public boolean isFree() {
        return TextUtils.equals(is_free, "1");
    }

    public boolean isCanPlayNoLogin() {
        return TextUtils.equals(play_no_login, "1");
    }

    public static class UpdateInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String updateInfoUp;
    }
}
