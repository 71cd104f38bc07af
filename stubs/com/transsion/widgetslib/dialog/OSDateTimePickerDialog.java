// Stand-in for the OS widget library's date picker dialog builder (com.transsion.widgetslib): a DatePicker in a PromptDialog.
package com.transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OSDateTimePickerDialog implements DatePicker.OnDateChangedListener, DialogInterface.OnClickListener {
    public final PromptDialog.Builder builder;
    public final DatePicker picker;
    public DialogInterface.OnClickListener positiveListener;
    public OnChangeListener changeListener;
    public String format = "yyyy-MM-dd";
    public Dialog dialog;

    public OSDateTimePickerDialog(Context context, int year, int month, int day) {
        builder = new PromptDialog.Builder(context, 0);
        picker = new DatePicker(context);
        picker.init(year, month, day, this);
        builder.view = picker;
    }

    public OSDateTimePickerDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public OSDateTimePickerDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        builder.setPositiveButton(text, this);
        return this;
    }

    public OSDateTimePickerDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public OSDateTimePickerDialog setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
        return this;
    }

    public void setYearDuration(int startYear, int endYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(startYear, Calendar.JANUARY, 1);
        picker.setMinDate(calendar.getTimeInMillis());
        calendar.set(endYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(calendar.getTimeInMillis());
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Dialog create() {
        return dialog = builder.create();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        if (changeListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            changeListener.onChange(new SimpleDateFormat(format, Locale.ENGLISH).format(calendar.getTime()));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onDateChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        if (positiveListener != null) {
            positiveListener.onClick(dialog, which);
        }
    }

    public interface OnChangeListener {
        void onChange(String date);
    }
}
