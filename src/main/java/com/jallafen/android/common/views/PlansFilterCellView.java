/*
 * A list cell showing a labelled checkbox whose state the owner sets and reads through setChecked,
 * setText and isChecked. setupUI inflates the layout, stops the checkbox from taking focus or
 * clicks, then pads it, with a different left inset on older API levels.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlansFilterCellView extends LinearLayout {

    @PIView
    private CheckBox checkboxView;

    public PlansFilterCellView(Context context) {
        super(context);
        setupUI(context);
    }

    public PlansFilterCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlansFilterCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(
            this,
            context,
            R.layout.view_plans_filter_cell
        );

        // With the checkbox neither focusable nor clickable, touches reach the containing cell
        // instead. A tap therefore does not toggle the box by itself, and the owner must call
        // setChecked.
        checkboxView.setFocusable(false);
        checkboxView.setClickable(false);

        int padding = DeviceInfo.dip(10, checkboxView.getContext());
        // older platforms need extra left padding next to the checkbox button
        int leftPadding = padding;
        // Below JELLY_BEAN_MR1 only the left padding is replaced, by DeviceInfo.dip(30) taken from
        // the application instance; top, right and bottom keep the value for 10.
        if(!DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            leftPadding = DeviceInfo.dip(30, Application.getInstance());
        }

        checkboxView.setPadding(leftPadding, padding, padding, padding);
    }

    public void setChecked(boolean checked) {
        checkboxView.setChecked(checked);
    }

    public void setText(String text) {
        checkboxView.setText(text);
    }

    public boolean isChecked() {
        return checkboxView.isChecked();
    }

}
