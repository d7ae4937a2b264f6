/*
 * A row with a text label, a switch and a status label reading "Enabled" or "Disabled".
 * PowerInflater fills the @PIView fields and wires the @PIMethod members. onCheckedChangedSwitcher
 * updates the status text and then passes the change on to the listener stored by
 * setOnCheckedChangeListener, if one is set.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class TextSwitchView extends LinearLayout {

    @PIView
    private TextView text;

    @PIView
    private SwitchMaterial switcher;

    @PIView
    private TextView statusTextView;

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    public TextSwitchView(Context context) {
        super(context);
        setupUI(context);
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public TextSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_text_switch);
    }

    public void setText(String tex) {
        this.text.setText(tex);
    }

    public void setSelected(boolean status) {
        // Sets the switch's selected view state, not its checked state. setChecked is what turns
        // the switch on or off.
        this.switcher.setSelected(status);
    }

    @PIMethod
    private void onCheckedChangedSwitcher(SwitchMaterial switchButton, boolean isChecked) {
        statusTextView.setText(isChecked ? "Enabled" : "Disabled");
        if (mCheckedChangeListener != null) {
            // Tags the switch with this row before notifying. A listener shared by several rows
            // can then read checked_tag to learn which TextSwitchView changed.
            switchButton.setTag(R.id.checked_tag, this);
            mCheckedChangeListener.onCheckedChanged(switchButton, isChecked);
        }
    }

    public void setChecked(boolean isOn) {
        this.switcher.setChecked(isOn);
    }

    @PIMethod
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangedListener) {
        mCheckedChangeListener = onCheckedChangedListener;
    }
}
