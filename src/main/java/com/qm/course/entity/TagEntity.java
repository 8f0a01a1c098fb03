/*
 * A filter tag's name and value strings, both nullable.
 */
package com.qm.course.entity;

import java.io.Serializable;

/**
 * 栏目页的筛选标签
 */
public class TagEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String value;
}
