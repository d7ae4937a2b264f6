/*
 * Shows three mood choices as buttons inside card wrappers and lets the user pick one, clear it,
 * or be blocked from changing it. setupUI tags the buttons with the mood values 0, 2 and 4.
 * updateMainUi loads the UserWorkout and the disabled flag from data and draws the highlight. Each
 * button's click listener calls handleMoodButtonTapped, which writes the new mood into that same
 * UserWorkout, redraws and reports the mood to the selection delegate. A tap before updateMainUi
 * has run would reach a null userWorkout.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.card.MaterialCardView;

public class UserWorkoutMoodCellView extends ItemView {

    static private final String TAG = UserWorkoutMoodCellView.class.getSimpleName();

    @PIView
    private Button moodView1ButtonView;
    @PIView
    private MaterialCardView moodView1WrapperView;
    @PIView
    private Button moodView2ButtonView;
    @PIView
    private MaterialCardView moodView2WrapperView;
    @PIView
    private Button moodView3ButtonView;
    @PIView
    private MaterialCardView moodView3WrapperView;

    /**
     * The tap handler and updateSelectionUi share this field. Mood changes are made on this object
     * in place, so any other holder of the same object sees them.
     */
    private UserWorkout userWorkout;
    private boolean moodSelectionDisabled;

    public UserWorkoutMoodCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_mood_cell);

        // The tags are Long values because the tap handler casts them to Long when it stores the
        // mood. updateSelectionUi matches the same three numbers.
        moodView1ButtonView.setTag((long) 0);
        moodView2ButtonView.setTag((long) 2);
        moodView3ButtonView.setTag((long) 4);
    }

    @Override
    public void updateMainUi() {
        userWorkout = (UserWorkout) data.get("userWorkout");
        moodSelectionDisabled = (Boolean) data.get("moodSelectionDisabled");

        updateSelectionUi();
    }

    @PIMethod
    private void setupMoodView1ButtonView(final Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoodButtonTapped(buttonView);
            }
        });
    }

    @PIMethod
    private void setupMoodView2ButtonView(final Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoodButtonTapped(buttonView);
            }
        });
    }

    @PIMethod
    private void setupMoodView3ButtonView(final Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoodButtonTapped(buttonView);
            }
        });
    }

    private void handleMoodButtonTapped(Button buttonView) {
        if (moodSelectionDisabled) {
            return;
        }
        Long mood = userWorkout.getMood();

        // Tapping the mood that is already set clears it. For example, with mood 2, tapping the
        // middle button stores -1, and updateSelectionUi then highlights no card.
        if (buttonView.getTag() == mood) {
            userWorkout.setMood((long) -1);
        } else {
            userWorkout.setMood((Long) buttonView.getTag());
        }

        updateSelectionUi();

        // The delegate receives the resulting mood as a string, so a cleared choice arrives as
        // "-1".
        getSelectionDelegate().selected("moodSelected", "view", String.valueOf(userWorkout.getMood()));
    }

    private void updateSelectionUi() {
        // Clearing all three strokes first leaves at most one card highlighted. A mood other than
        // 0, 2 or 4 leaves every card plain.
        moodView1WrapperView.setStrokeColor(0);
        moodView2WrapperView.setStrokeColor(0);
        moodView3WrapperView.setStrokeColor(0);

        if (userWorkout.getMood() == 0) {
            moodView1WrapperView.setStrokeColor(getResources().getColor(R.color.main_color));
        } else if (userWorkout.getMood() == 2) {
            moodView2WrapperView.setStrokeColor(getResources().getColor(R.color.main_color));
        } else if (userWorkout.getMood() == 4) {
            moodView3WrapperView.setStrokeColor(getResources().getColor(R.color.main_color));
        }
    }
}
