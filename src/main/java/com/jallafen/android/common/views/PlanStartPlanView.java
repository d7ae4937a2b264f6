/*
 * Shows one user plan as a row with its name, its abbreviated workout days and a switch that
 * starts on. Turning the switch either way sends ("toggle", "plan", the user plan id as text) to
 * the selection delegate. The delegate is held through a WeakReference, so this view does not keep
 * it alive. The name line is built once in setupUI from the plans passed to the first constructor,
 * which stores them before calling setupUI.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.UserPlan;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.common.base.Joiner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanStartPlanView extends LinearLayout {

    // region Constants

    static final private String TAG = "PlanStartPlanView";

    // endregion Constants


    // region Private Properties

    private WeakReference<LegacyScreenDataSourceAdapter.SelectionDelegate> selectionDelegateRef;
    private UserPlan userPlan;
    private Plan workoutPlan;

    // endregion Private Properties


    // region Views

    @PIView private TextView nameTextView;
    @PIView private SwitchMaterial switchView;

    // endregion Views


    // region Lifecycle

    public PlanStartPlanView(Context context, UserPlan lUserPlan, Plan plan, LegacyScreenDataSourceAdapter.SelectionDelegate lSelectionDelegate) {
        super(context);
        // Only a weak reference is kept, so the caller must hold the delegate elsewhere for
        // toggles to be reported.
        selectionDelegateRef = new WeakReference<>(lSelectionDelegate);
        userPlan = lUserPlan;
        workoutPlan = plan;
        setupUI(context);
    }

    public PlanStartPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor leaves both plans null, so setupUI leaves the name text unset.
        setupUI(context);
    }

    public PlanStartPlanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_plan);

        if (userPlan != null && workoutPlan != null) {
            String workoutDays = this.workoutDaysForUserPlan(userPlan);

            // A plan named Core with workout days monday and friday reads "Core - M, F".
            nameTextView.setText(workoutPlan.getName() + " - " + workoutDays);
        }
        // The switch is set before the listener is attached, so this initial check does not notify
        // the delegate.
        switchView.setChecked(true);

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The delegate may have been garbage-collected, in which case get returns null and
                // the toggle is not reported.
                if (getSelectionDelegate() != null) {
                  getSelectionDelegate().selected("toggle", "plan", userPlan.getUserPlanId()+"");
                }
            }
        });
    }

    // endregion Lifecycle


    // region Accessors

    protected LegacyScreenDataSourceAdapter.SelectionDelegate getSelectionDelegate() {
        return this.selectionDelegateRef.get();
    }

    // endregion Accessors

    // region Helpers

    private String workoutDaysForUserPlan(UserPlan userPlan) {
        // Maps lowercase full day names to short labels. Names not in the map, such as a
        // capitalized Monday, are skipped.
        final HashMap<String, String> workoutDayAbbreviations = new HashMap<String, String>() {{
            put("monday", "M");
            put("tuesday", "T");
            put("wednesday", "W");
            put("thursday", "Th");
            put("friday", "F");
            put("saturday", "Sa");
            put("sunday", "Su");
        }};
        List<String> abbreviatedWorkoutDays = new ArrayList<>();
        // The output keeps the order of the user plan's list, not calendar order, and an empty
        // list gives an empty string.
        for (String workoutDay : userPlan.getWorkoutDays()) {
            if (workoutDayAbbreviations.get(workoutDay) != null) {
                abbreviatedWorkoutDays.add(workoutDayAbbreviations.get(workoutDay));
            }
        }
        return Joiner.on(", ").join(abbreviatedWorkoutDays);
    }

    // endregion Helpers
}
