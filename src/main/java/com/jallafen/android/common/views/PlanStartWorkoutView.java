/*
 * Lets the user pick one workout of a plan from a spinner and reports its id. The Plan constructor
 * stores the plan before setupUI inflates the layout. setupSpinnerView then flattens every week,
 * day and workout of the plan into an adapter of maps holding an id and label text, takes the
 * first entry as the default and registers this view as the selection listener. onItemSelected
 * keeps selectedWorkout in step with the spinner, and getSelectedWorkoutId reads the id from it,
 * falling back to 0 when nothing is selected.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.PlanWorkout;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanStartWorkoutView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "PlanStartWorkoutsView";
    protected Plan mPlan;

    @PIView
    private Spinner spinnerView;

    // Current selected workout
    protected Map selectedWorkout;

    public PlanStartWorkoutView(Context context, Plan plan) {

        super(context);

        // store plan
        this.mPlan = plan;

        setupUI(context);

    }

    /**
     * The XML constructors leave mPlan null, so the spinner gets no adapter.
     */
    public PlanStartWorkoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartWorkoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {

        PowerInflater.inflate(
            this,
            context,
            R.layout.view_plan_start_workout
        );

    }

    @PIMethod
    private void setupSpinnerView(Spinner spinnerView) {

        if (mPlan == null) {
            return;
        }

        // set adapter
        PlanStartWorkoutsAdapter planStartWorkoutsAdapter = new PlanStartWorkoutsAdapter(
            mPlan,
            getContext()
        );
        // The adapter is set before the listener and the default selection. The default of item 0
        // matches the spinner's initial position, so getSelectedWorkoutId is already correct
        // before onItemSelected has fired.
        spinnerView.setAdapter(planStartWorkoutsAdapter);

        // set listener
        spinnerView.setOnItemSelectedListener(this);

        // set default selected workout
        selectedWorkout = (
            (Map) planStartWorkoutsAdapter.getItem(0)
        );

    }

    /**
     * Reads from the spinner's adapter, where position indexes the flattened list in week, day,
     * workout order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

        // set currently selected workout
        selectedWorkout = (
            (Map) ((PlanStartWorkoutsAdapter) spinnerView.getAdapter()).getItem(position)
        );

    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
        // intentionally unimplemented
    }

    /**
     * Gives 0L when no plan was set; otherwise the id the adapter stored from getPlanWorkoutId,
     * cast to Long.
     */
    public Long getSelectedWorkoutId() {
        if(selectedWorkout == null) {
            return 0L;
        }
        return (Long) selectedWorkout.get("id");
    }

    /**
     * Flattens a plan's nested lists (weeks holding days, each day holding one or more workouts)
     * into a single list of maps in display order.
     */
    private class PlanStartWorkoutsAdapter extends BaseAdapter {

        /**
         * Each entry is a map with the keys id and text.
         */
        protected List items = new ArrayList();

        public PlanStartWorkoutsAdapter(Plan plan, Context context) {

            /*
            Sample Display:

            Week 1, Day 1: [workout.name]
            Week 1, Day 2: [workout.name]
            Week 1, Day 3a: [workout.name]
            Week 1, Day 3b: [workout.name]
            Week 1, Day 4: [workout.name]
            Week 1, Day 5: [workout.name]
            Week 1, Day 6: [workout.name]
            Week 1, Day 7: [workout.name]
            ...

            */

            for(int i = 0; i < plan.getWeeks().size(); i++) {

                // The raw cast treats each week element as a list of days, where each day is a
                // list of PlanWorkout.
                List<List<PlanWorkout>> week = (List) plan.getWeeks().get(i);
                for(int planDayIndex = 0; planDayIndex < week.size(); planDayIndex++) {

                    List<PlanWorkout> workouts = week.get(planDayIndex);
                    for(int j = 0; j < workouts.size(); j++) {

                        final PlanWorkout planWorkout = workouts.get(j);

                        // determine label for the days
                        String days = "" + (planDayIndex + 1);
                        // A letter suffix appears only when a day has more than one workout. Two
                        // workouts on the third day of week 1 give Day 3a and Day 3b, since
                        // (char)(97 + j) is a for j = 0 and b for j = 1; a single workout stays
                        // Day 3.
                        if(workouts.size() > 1) {
                            days += Character.toString((char) (97 + j));
                        }

                        // determine text
                        final String text = (
                            "Week " + (i + 1) + ", Day " + days + ": " + planWorkout.getName()
                        );

                        // The double-brace HashMap is an anonymous subclass whose initializer
                        // reads planWorkout and text, which is why both are final locals.
                        items.add(
                            new HashMap() {{
                                put(
                                    "id", planWorkout.getPlanWorkoutId()
                                );
                                put(
                                    "text", text
                                );
                            }}
                        );

                    }

                }

            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Every position reports id 0; this class looks items up through getItem and the map's id
         * key instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Reuses convertView when the spinner passes one back and inflates the platform
            // dropdown row only when it is null.
            if(view == null){
                view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                        android.R.layout.simple_spinner_dropdown_item,
                        parent,
                        false
                    );
            }
            String text = (String) ((Map) getItem(position)).get("text");
            ((TextView) view).setText(text);
            return view;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new platform spinner row on each call instead of reusing convertView.
            TextView textView = (TextView) View.inflate(
                parent.getContext(),
                android.R.layout.simple_spinner_item,
                null
            );
            textView.setText(
                (String) ((Map) getItem(position)).get("text")
            );
            return textView;
        }

    }

}
