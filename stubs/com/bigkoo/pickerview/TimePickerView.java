// Stand-in for Android-PickerView's TimePickerView (old 3.x API, obfuscated builder members as
// the app calls them): hands on to Android's DatePickerDialog for year/month/day picking.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private Calendar date;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        this.date = builder.date;
    }

    /** The date the picker opens on. */
    public void setDate(Calendar date) {
        this.date = date;
    }

    /** Shows the picker; a confirmed date goes to the OnTimeSelectListener. */
    public void f() {
        Calendar start = date != null ? date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (DatePicker view, int year, int month, int day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            if (builder.listener != null) builder.listener.onTimeSelect(picked.getTime(), view);
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (builder.rangeStart != null) {
            dialog.getDatePicker().setMinDate(builder.rangeStart.getTimeInMillis());
        }
        if (builder.rangeEnd != null) {
            dialog.getDatePicker().setMaxDate(builder.rangeEnd.getTimeInMillis());
        }
        // The dialog is its own button listener: it reports the date on the positive button.
        if (builder.submitText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.submitText, dialog);
        }
        if (builder.cancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.cancelText, dialog);
        }
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        dialog.show();
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (submit != null && builder.submitColor != 0) submit.setTextColor(builder.submitColor);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null && builder.cancelColor != 0) cancel.setTextColor(builder.cancelColor);
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar rangeStart;
        private Calendar rangeEnd;
        private String submitText;
        private String cancelText;
        private int submitColor;
        private int cancelColor;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second to pick; the dialog picks a date. */
        public Builder setType(boolean[] type) {
            return this;
        }

        /** Unit labels; the dialog shows its own. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        /** Whether a tap outside the dialog cancels it. */
        public Builder e(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        /** Title colour; the dialog has no title. */
        public Builder j(int color) {
            return this;
        }

        /** Submit button text. */
        public Builder a(String text) {
            this.submitText = text;
            return this;
        }

        /** Cancel button text. */
        public Builder b(String text) {
            this.cancelText = text;
            return this;
        }

        /** Submit button colour. */
        public Builder c(int color) {
            this.submitColor = color;
            return this;
        }

        /** Cancel button colour. */
        public Builder b(int color) {
            this.cancelColor = color;
            return this;
        }

        /** Wheel text size; the dialog uses the platform's. */
        public Builder i(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.rangeStart = start;
            this.rangeEnd = end;
            return this;
        }

        /** The view the picker is added to; the dialog has its own window. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        /** Builds the picker. */
        public TimePickerView a() {
            return new TimePickerView(this);
        }
    }
}
