/*
 * A switch cell in the score row that shows a stored boolean inverted and reports each user flip.
 * setData supplies a map with propName and value, and updateMainUi puts the inverse of value on
 * the switch. When the switch changes, the listener inverts the state back and sends an
 * updatedToggleValue message. That message carries the propName held at the time of the flip and
 * the new stored value.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;

@SuppressWarnings("CanBeFinal")
public class LogWorkoutScoreToggleView extends LogWorkoutScoreValueView
{
    private static final String TAG = LogWorkoutScoreToggleView.class.getSimpleName();

    @PIView
    private SwitchMaterial switchView;

    /**
     * Giving this field an initializer is harmless, but adding one to switchView would not be:
     * setupUI runs inside the superclass constructor, before this class's field initializers, so
     * an initializer would overwrite whatever setupUI assigned.
     */
    private String propName = "";

    public LogWorkoutScoreToggleView(Context context)
    {
        super(context);
    }

    public LogWorkoutScoreToggleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LogWorkoutScoreToggleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context)
    {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_score_toggle);

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The switch shows the inverse of the stored value
                final Boolean newValue = !isChecked;

                class ToggleValueMap extends HashMap<String, Object>
                {
                    ToggleValueMap()
                    {
                        put("propName", propName);
                        put("newValue", newValue);
                    }
                }
                ToggleValueMap values = new ToggleValueMap();

                notifyMessageDelegate("updatedToggleValue", values);
            }
        });
    }

    @Override
    protected void updateMainUi()
    {
        // propName is kept so that later flips report against the property this data described.
        propName = (String) data.get("propName");
        Boolean value = (Boolean) data.get("value");

        // A null value leaves the switch in its current state.
        if (value != null)
        {
            // setChecked runs the change listener when the state changes. LogWorkoutScoreView
            // calls setData before setMessageDelegate, so this first sync sends nothing.
            switchView.setChecked(! value);
        }
    }
}
