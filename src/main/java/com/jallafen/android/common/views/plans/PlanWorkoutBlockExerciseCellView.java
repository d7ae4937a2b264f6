/*
 * A list cell for one exercise inside a workout block. updateMainUi reads the block,
 * block-exercise and exercise models from the inherited data map, fills the name and directions,
 * loads the exercise thumbnail with Picasso and then tints the cell for the block's type. The
 * button wired in setupItemButtonView reads the "tap" entry of the same map only when clicked, so
 * each rebind changes what a click reports without adding a new listener.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class PlanWorkoutBlockExerciseCellView extends ItemView {

	private static final String TAG = PlanWorkoutBlockExerciseCellView.class.getSimpleName();

	@PIView private View blockIndicatorView;
	@PIView private ImageView mainImageView;
	@PIView private TextView nameTextView;
	@PIView private TextView descriptionTextView;

	private PlanWorkoutBlock planWorkoutBlock;
	private PlanWorkoutBlockExercise planWorkoutBlockExercise;
	private Exercise exercise;
	
    public PlanWorkoutBlockExerciseCellView( Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate ) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI( Context context ) {
        PowerInflater.inflate(this, context, R.layout.view_plan_workout_exercise_cell);
    }

    @PIMethod
	private void setupItemButtonView(Button buttonView){
        buttonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				Map<String,String> tapMap = (Map<String, String>) data.get("tap");
				String action = tapMap.get("action");
				String type = tapMap.get("type");
				String value = tapMap.get("value");
				PlanWorkoutBlockExerciseCellView.this.notifySelectionDelegate(action, type, value);
			}
		});
	}

    public void updateMainUi(){
    	// All three models must be present, because the exercise's thumbnail and the block's type
    	// are read without null checks.
    	planWorkoutBlock = (PlanWorkoutBlock) data.get("planWorkoutBlock");
    	planWorkoutBlockExercise = (PlanWorkoutBlockExercise) data.get("planWorkoutBlockExercise");
    	exercise = (Exercise) data.get("exercise");
    	nameTextView.setText(planWorkoutBlockExercise.getName());
    	descriptionTextView.setText(planWorkoutBlockExercise.exerciseDirections());
    	// A recycled cell may still have a load pending for a previous exercise, so it is
    	// cancelled and the default image is set. Without this, a late image could overwrite this
    	// row, or an exercise with no thumbnail could keep the old picture.
    	Picasso.get().cancelRequest(mainImageView);
    	mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image_sm));
    	// Only a non-empty thumbnail URL starts a load. The placeholder and the error image are
    	// both the default image, so a failed download looks the same as a missing thumbnail.
    	if(StringUtils.stringNotNullOrEmpty(exercise.getThumbnail())){
    		Picasso.get()
    			.load(exercise.getThumbnail())
    			.placeholder(R.drawable.default_image_sm)
    			.error(R.drawable.default_image_sm)
    			.into(mainImageView);
    	}
        updateBlockTypeUi();
    }
    
	/**
	 * Only the exact strings "superset" and "circuit" get their own palettes. Any other non-null
	 * type keeps the "other" colors. The main color fills the whole cell and the secondary color
	 * fills the indicator strip, using the same mapping as PlanWorkoutBlockHeaderView.
	 */
	private void updateBlockTypeUi() {
        int backgroundColor = getResources().getColor(R.color.workout_block_other_background);
        int secondaryBackgroundColor = getResources().getColor(R.color.workout_block_other_secondary_background);

        if(planWorkoutBlock.getBlockType().equals("superset")){
            backgroundColor = getResources().getColor(R.color.workout_block_superset_background);
            secondaryBackgroundColor = getResources().getColor(R.color.workout_block_superset_secondary_background);
        } else if (planWorkoutBlock.getBlockType().equals("circuit")){
            backgroundColor = getResources().getColor(R.color.workout_block_circuit_background);
            secondaryBackgroundColor = getResources().getColor(R.color.workout_block_circuit_secondary_background);
        }

        setBackgroundColor(backgroundColor);
        blockIndicatorView.setBackgroundColor(secondaryBackgroundColor);
	}

}
