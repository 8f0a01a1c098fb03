/*
 * Activity base on AppCompatActivity; subclasses override the flag per screen, and it is on by
 * default.
 */
package com.qm.library.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 可侧滑返回的页面基类；enableSliding() 为 false 时不侧滑
 */
public class SwipeBackActivity extends AppCompatActivity {

    public boolean enableSliding() {
        return true;
    }
}
