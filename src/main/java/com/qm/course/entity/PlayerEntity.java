/*
 * One episode. The flag methods match exactly "1", so null gives false. recordLearn sets is_learn
 * so hasLearn becomes true, and VideoCatalogAdapter then shows 已试听 for this episode unless it is
 * playing or free.
 */
package com.qm.course.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 课程的一集（音频或视频）
 */
public class PlayerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** "1" 音频，"2" 视频 */
    public String type;
    public String title;
    public String img;
    public String c_code;
    public String e_code;
    public String intro;
    public String author;
    public String buy_status;
    /** 时长（秒） */
    public long duration_2;
    /** 上次播放到的位置（秒） */
    public long curPos;
    public String document_link;
    /** 是否免费试听："1" 免费 */
    public String is_free;
    /** 是否已学过："1" 已学 */
    public String is_learn;
    public int sort;
    /** 播放地址，由服务端按 e_code 给出 */
    public String url;
    /** 本次实际播放的秒数 */
    public long real_learn_duration;

    public boolean isBuy() {
        return TextUtils.equals(buy_status, "1");
    }

    public boolean isFree() {
        return TextUtils.equals(is_free, "1");
    }

    public boolean hasLearn() {
        return TextUtils.equals(is_learn, "1");
    }

    /** 记为已学（已试听） */
    public void recordLearn() {
        is_learn = "1";
    }
}
