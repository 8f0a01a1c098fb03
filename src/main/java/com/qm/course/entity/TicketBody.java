/*
 * Coupon list payload; list starts as null, not as an empty list.
 */
package com.qm.course.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketBody implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<TicketEntity> list;
}
