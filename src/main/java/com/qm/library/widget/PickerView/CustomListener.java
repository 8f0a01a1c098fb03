/*
 * Callback that receives the inflated custom picker layout, so its buttons can be bound while the
 * picker is built.
 */
package com.qm.library.widget.PickerView;

import android.view.View;

/**
 * 自定义选择器布局加载后回调，用来绑定按钮
 */
public interface CustomListener {
    void customLayout(View v);
}
