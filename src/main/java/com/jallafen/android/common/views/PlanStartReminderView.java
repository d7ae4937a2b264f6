/*
 * Shows a switch with a status label beside it: turning the switch on or off rewrites the label to
 * Enabled or Disabled, and getSelection reports the switch state to the caller. Each constructor
 * routes through setupUI, which inflates the layout before any field is touched.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class PlanStartReminderView extends LinearLayout {

    private static final String TAG = PlanStartReminderView.class.getSimpleName();

    @PIView
    private SwitchMaterial reminderSwitchView;
    @PIView
    private TextView reminderStatusTextView;

    /**
     * The plan argument is not stored; this constructor builds the same UI as the XML
     * constructors.
     */
    public PlanStartReminderView(Context context, Plan plan) {
        super(context);
        setupUI(context);
    }

    public PlanStartReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartReminderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {

        PowerInflater.inflate(
            this,
            context,
            R.layout.view_plan_start_reminder
        );

        // Must run after inflate, because reminderSwitchView is only used once PowerInflater has
        // run. The label changes only when the checked state changes, so it keeps whatever text
        // the layout gives it until the user first toggles the switch.
        reminderSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reminderStatusTextView.setText(
                    isChecked ? "Enabled" : "Disabled"
                );
            }
        });
    }

    /**
     * The primitive isChecked result is autoboxed, so the returned Boolean is never null.
     */
    public Boolean getSelection() {
        return reminderSwitchView.isChecked();
    }

}
