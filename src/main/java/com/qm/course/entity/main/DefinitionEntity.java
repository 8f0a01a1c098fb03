/*
 * Name and value pair for a video quality choice; both start as "", but the setters accept null.
 */
package com.qm.course.entity.main;

/**
 * 清晰度选项
 */
public class DefinitionEntity {
    private String name = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
