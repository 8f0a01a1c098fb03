/*
 * Response envelope that Retrofit fills; isSuccess and isError are exact complements, so every
 * code but 200, including 401, counts as an error.
 */
package com.qm.course.retrofit.entity;

import java.io.Serializable;

/**
 * 接口统一返回：code 200 为成功，否则 message 说明原因
 */
public class BaseEntity<T> implements Serializable {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TOKEN_INVALID = 401;

    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isError() {
        return code != CODE_SUCCESS;
    }
}
