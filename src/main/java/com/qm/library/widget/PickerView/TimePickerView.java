/*
 * Date picker dialog created through its Builder. The constructor inflates the caller's layout,
 * sets the DatePicker's initial date and range, and lets a CustomListener bind the layout's
 * buttons. It then wraps the view in a bottom-aligned, full-width dialog. Nothing is reported
 * until returnData() reads the picker and passes the date to the OnTimeSelectListener, and that
 * call does not close the dialog.
 */
package com.qm.library.widget.PickerView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.qm.library.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择弹窗：自定义布局中的 DatePicker（id timepicker）选年月日
 */
public class TimePickerView {
    private final Dialog dialog;
    private final View root;
    private final DatePicker picker;
    private final OnTimeSelectListener listener;

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /**
     * Requires setLayoutRes with a layout that contains a DatePicker of id timepicker; otherwise
     * layoutRes stays 0.
     */
    private TimePickerView(Builder builder) {
        listener = builder.listener;
        root = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        picker = root.findViewById(R.id.timepicker);
        // Without setDate, the picker opens on the current day.
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        // Calendar months are zero-based, as DatePicker expects, so the month passes through
        // unchanged. No change listener is attached.
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        // Either bound may be set alone; a null bound leaves that side open.
        if (builder.start != null) {
            picker.setMinDate(builder.start.getTimeInMillis());
        }
        if (builder.end != null) {
            picker.setMaxDate(builder.end.getTimeInMillis());
        }
        // Runs after the picker is set up but before the dialog exists. Button handlers bound here
        // run later, so they can call returnData() or dismiss().
        if (builder.customListener != null) {
            builder.customListener.customLayout(root);
        }
        dialog = new Dialog(builder.context);
        // Must come before setContentView, which the platform requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** 把当前选中的日期交给 OnTimeSelectListener */
    public void returnData() {
        // clear() zeroes every field first, so the Date is local midnight of the picked day with
        // no time carried over from now.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        if (listener != null) {
            listener.onTimeSelect(c.getTime(), root);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar start;
        private Calendar end;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The Calendar is read once, in build(), so changes made to it afterwards have no effect.
         */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangeDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener listener) {
            this.layoutRes = layoutRes;
            this.customListener = listener;
            return this;
        }

        /** 仅年月日可选，其余列不显示 */
        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        /**
         * Inflates the layout and creates the dialog immediately; show() then displays it.
         */
        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
