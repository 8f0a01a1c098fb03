/*
 * Serializable type with no fields besides its fixed serialVersionUID.
 */
package com.qm.course.entity;

import java.io.Serializable;

public class CourseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
