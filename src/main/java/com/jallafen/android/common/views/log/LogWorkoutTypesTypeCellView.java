/*
 * A list cell showing one workout type choice, with a title, a subtitle and an optional caret.
 * setupUI inflates the layout and the annotated methods receive the caret and button. The caret is
 * tinted, and a button click reports the row's id to the selection delegate. updateMainUi fills
 * the texts from the data map and shows or hides the caret.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class LogWorkoutTypesTypeCellView extends ItemView
{
    private static final String TAG = "PlansPlanCellView";
    /**
     * Clicks report a choice by its enum name, such as "CustomWorkout".
     */
    public enum WorkoutTypeChoice
    {
        ScheduledWorkout,
        CustomWorkout,
        CurrentPlanWorkout,
        FavoriteWorkout,
        RecentWorkout,
    }

    @PIView
    private TextView nameTextView;
    @PIView
    private TextView descriptionTextView;
    @PIView
    private ImageView caretView;

    public LogWorkoutTypesTypeCellView(Context context,
                                       LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                       MessageDelegate messageDelegate)
    {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context)
    {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_types_type_cell);
    }

    @PIMethod
    private void setupCaretView(ImageView imageView)
    {
        // Tints the caret with the accessory_color resource.
        imageView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupItemButtonView(Button buttonView)
    {
        buttonView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The id is read at click time, so it reflects the data last set. A missing id is
                // sent as the string "null".
                WorkoutTypeChoice workoutType = (WorkoutTypeChoice) data.get("id");
                notifySelectionDelegate("view", "type", "" + workoutType);
            }
        });
    }

    @Override
    public void updateMainUi()
    {
        String title = (String) data.get("title");
        String subtitle = (String) data.get("subtitle");
        // data must hold a Boolean under showArrow, because unboxing a missing value at the if
        // throws NullPointerException.
        Boolean showArrow = (Boolean) data.get("showArrow");

        nameTextView.setText(title);
        descriptionTextView.setText(subtitle);

        if (showArrow)
        {
            caretView.setVisibility(VISIBLE);
        } else
        {
            // GONE rather than INVISIBLE, so the caret's space is given back to the texts.
            caretView.setVisibility(GONE);
        }
    }
}
