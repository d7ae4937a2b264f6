/*
 * Builds a short summary with bold labels for a workout and shows it as HTML in one label.
 * updateMainUi always adds a time line. When a score type is set, it also adds the RX or SCALED
 * flag and up to two score lines. The static shouldShow decides from the workout alone whether the
 * cell should appear.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.MathUtils;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserWorkoutScoringCellView extends ItemView {

    static private final String TAG = UserWorkoutScoringCellView.class.getSimpleName();

    @PIView
    private TextView textLabelView;

    public UserWorkoutScoringCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_scoring_cell);
    }

    @Override
    public void updateMainUi() {
        UserWorkout userWorkout = (UserWorkout) data.get("userWorkout");

        List<String> lines = new ArrayList<>();

        // Time
        lines.add("<b>Time</b>: " + DateUtils.getTimerTime(userWorkout.getTotalTime() * 1000L));

        // Scoring
        if (userWorkout.getScoreType() != null) {
            String scoringString = userWorkout.getRx() ? "RX" : "SCALED";
            lines.add("<b>Scoring</b>: " + scoringString);

            // The score type is a list joined by underscores. The "time" part is dropped because
            // time already has its own line, so "time_reps_volume" becomes ["reps", "volume"].
            List<String> scoreTypes = Arrays.asList(userWorkout.getScoreType().split("_"));
            scoreTypes = new ArrayList<>(Collections2.filter(scoreTypes, new Predicate<String>() {
                @Override
                public boolean apply(String scoreType) {
                    return !scoreType.equals("time");
                }
            }));

            // Field keys holding the values for the first and second score type
            String[] scoreValues = {"scoreValueOne", "scoreValueTwo"};

            // At most two types are shown because only two value fields exist. The i-th remaining
            // type reads the i-th field, so "reps" reads scoreValueOne, and "volume" reads
            // scoreValueTwo and is labelled "Load".
            for (int i = 0; i < scoreTypes.size() && i < 2; i++) {
                String scoreType = scoreTypes.get(i);
                if (scoreType.equals("volume")) {
                    scoreType = "load";
                }
                scoreType = StringUtils.capitalize(scoreType);
                Double scoreValue = (Double) userWorkout.get(scoreValues[i]);
                if (scoreValue == null) {
                    scoreValue = 0d;
                }
                // A missing value prints as 0. The pattern groups thousands and keeps up to five
                // decimals without trailing zeros, so in an English locale 1234.5 shows as
                // "1,234.5" and 12.0 as "12".
                String scoreAndType = "<b>" + scoreType + "</b>: " + new DecimalFormat("#,###,###.#####").format(scoreValue);
                lines.add(scoreAndType);
            }
        }

        textLabelView.setText(Html.fromHtml(StringUtils.join(lines, "<br/>")));
    }

    /**
     * Returns true when a score type is set, or when the time limit is positive and stats are
     * disabled. For example, with no score type and a time limit of 600, statsEnabled false gives
     * true and statsEnabled true gives false.
     */
    static public Boolean shouldShow(UserWorkout userWorkout, Boolean statsEnabled) {
        if (StringUtils.isNotBlank(userWorkout.getScoreType())) {
            return true;
        } else if (MathUtils.isPositiveNumber(userWorkout.getTimeLimit()) && !statsEnabled) {
            return true;
        } else {
            return false;
        }
    }
}
