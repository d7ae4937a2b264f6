/*
 * Shows an exercise's trimmed name and thumbnail in a history row. updateMainUi takes the Exercise
 * from the "exercise" entry, stores it, sets the title and then calls updateImageUI, which reads
 * the stored exercise, so the assignment must come first. The data must hold a non-null Exercise
 * with a non-null name, since both are dereferenced.
 */
package com.jallafen.android.common.views.exercises;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.squareup.picasso.Picasso;

public class ExerciseHistoryExerciseCellView extends ItemView {

    private static final String TAG = "ExerciseHistoryExerciseCellView";

    @PIView private TextView titleLabelView;

    @PIView private ImageView mainImageView;

    private Exercise exercise;

    public ExerciseHistoryExerciseCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // initialize views from layout
        PowerInflater.inflate(this, context, R.layout.view_exercise_history_exercise_cell);
    }

    public void updateMainUi() {

        // get exercise
        this.exercise = (Exercise) data.get("exercise");

        // set exercise name
        String name = exercise.getName().trim();
        titleLabelView.setText(name);

        // update image view
        updateImageUI();
    }

    /**
     * Cancels any earlier Picasso request for this view and resets it to the default image, so a
     * stale load cannot land here and an empty or null thumbnail URL keeps the default. The same
     * default is used as the placeholder and when the load fails.
     */
    private void updateImageUI() {

        // set exercise image
        String thumbnailURL = exercise.getThumbnail();

        // exercise image
        Picasso.get().cancelRequest(mainImageView);
        mainImageView.setImageResource(R.drawable.default_image_sm);

        if (StringUtils.stringNotNullOrEmpty(thumbnailURL)) {

            Picasso.get()
                    .load(thumbnailURL)
                    .placeholder(R.drawable.default_image_sm)
                    .error(R.drawable.default_image_sm)
                    .into(mainImageView);
        }
    }
}
