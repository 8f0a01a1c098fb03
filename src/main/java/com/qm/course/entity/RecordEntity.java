package com.qm.course.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 单集的播放位置记录
 */
@Entity
public class RecordEntity {
    @Id(autoincrement = true)
    private Long id;
    private String e_code;
    private Long curPos;

    @Generated(hash = 1729522346)
    public RecordEntity() {
    }

    @Generated(hash = 1358950411)
    public RecordEntity(Long id, String e_code, Long curPos) {
        this.id = id;
        this.e_code = e_code;
        this.curPos = curPos;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getE_code() {
        return e_code;
    }

    public void setE_code(String e_code) {
        this.e_code = e_code;
    }

    public Long getCurPos() {
        return curPos;
    }

    public void setCurPos(Long curPos) {
        this.curPos = curPos;
    }
}
