/*
 * One coupon; UserTicketAdapter prefixes price with ￥ and skips a null condition or expiry.
 */
package com.qm.course.entity;

import java.io.Serializable;

/**
 * 优惠券
 */
public class TicketEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String price;
    public String condition;
    public String expire_time;
}
