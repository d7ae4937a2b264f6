/*
 * Builds a small HTML label for a workout with up to two lines, a scoring line and a time-limit
 * line. updateMainUi reads the PlanWorkout from the data map and joins whichever lines apply. The
 * static shouldShow lets a caller decide beforehand whether this cell has anything to display.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.MathUtils;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PlanWorkoutScoringCellView extends ItemView {

	private static final String TAG = PlanWorkoutScoringCellView.class.getSimpleName();

	@PIView private TextView textLabelView;

    public PlanWorkoutScoringCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI( Context context ) {
        PowerInflater.inflate(this, context, R.layout.view_plan_workout_scoring_cell);
    }
  
    public void updateMainUi(){
        PlanWorkout w = (PlanWorkout) data.get("planWorkout");

        List<String> lines = new ArrayList<String>();
        if (w.getScoreType() != null) {
            // The score type is split on underscores and each part is capitalized, with "volume"
            // shown as "load". For example, "time_volume" becomes "<b>Scoring</b>: Time, Load".
            List<String> scoreValues = Arrays.asList(w.getScoreType().split("_"));
            // Collections2.transform returns a lazy view, and copying it into an ArrayList applies
            // the function once to each element.
            scoreValues = new ArrayList<String>(Collections2.transform(scoreValues, new Function<String, String>() {
                @Override
                public String apply(String input) {
                    return org.apache.commons.lang3.StringUtils.capitalize(input.equals("volume") ? "load" : input);
                }
            }));
            lines.add("<b>Scoring</b>: " + StringUtils.join(scoreValues, ", "));
        }

        if (MathUtils.isPositiveNumber(w.getTimeLimit())) {
            // The time limit is treated as seconds and multiplied into milliseconds for
            // getTimerTime; for example, 90 becomes 90000.
            lines.add("<b>Time Limit</b>: " + DateUtils.getTimerTime(w.getTimeLimit().longValue() * 1000L));
        }

        // The lines are joined with HTML breaks and rendered with Html.fromHtml so the labels
        // appear bold. An empty list produces empty text.
        textLabelView.setText(Html.fromHtml(StringUtils.join(lines, "<br/>")));
    }

    /**
     * Returns false for a null workout. It returns true when the score type is not blank or the
     * time limit is a positive number.
     */
    public static Boolean shouldShow(PlanWorkout planWorkout){
        if (planWorkout == null) {
            return false;
        }

        if (org.apache.commons.lang3.StringUtils.isNotBlank(planWorkout.getScoreType())) {
            return true;
        }

        if (MathUtils.isPositiveNumber(planWorkout.getTimeLimit())) {
            return true;
        }

        return false;
    }

}
