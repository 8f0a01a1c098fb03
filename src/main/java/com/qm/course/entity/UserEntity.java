package com.qm.course.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * 登录用户，保存在数据库中
 */
@Entity
public class UserEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    private String uid;
    private String token;
    private String nickName;
    private String avatar;
    private String phone;
    private String sex;
    private String birthday;
    /** 是否绑定微信："1" 已绑定 */
    private String wx_bind;

    @Generated(hash = 1433178141)
    public UserEntity() {
    }

    @Generated(hash = 1120154236)
    public UserEntity(Long id, String uid, String token, String nickName, String avatar, String phone,
            String sex, String birthday, String wx_bind) {
        this.id = id;
        this.uid = uid;
        this.token = token;
        this.nickName = nickName;
        this.avatar = avatar;
        this.phone = phone;
        this.sex = sex;
        this.birthday = birthday;
        this.wx_bind = wx_bind;
    }

    public boolean isWxBind() {
        return "1".equals(wx_bind);
    }

    public void bindWx() {
        wx_bind = "1";
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getWx_bind() {
        return wx_bind;
    }

    public void setWx_bind(String wx_bind) {
        this.wx_bind = wx_bind;
    }
}
