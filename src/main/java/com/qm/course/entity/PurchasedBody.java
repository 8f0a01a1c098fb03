/*
 * Purchased-courses payload; list has no initializer, so it stays null when it is not set.
 */
package com.qm.course.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchasedBody implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<PurchasedEntity> list;
}
