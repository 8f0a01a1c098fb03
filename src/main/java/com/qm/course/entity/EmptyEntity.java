/*
 * Fieldless data type for API calls whose result declares no fields.
 */
package com.qm.course.entity;

import java.io.Serializable;

public class EmptyEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
