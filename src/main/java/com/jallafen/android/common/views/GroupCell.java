/*
 * A list cell that inflates an item layout into a RelativeLayout and fills it from a Plan, an
 * Exercise or plain text, with an optional async image. Each constructor goes through setupUI,
 * which inflates with PowerInflater and then sets the light cell background. Selection is driven
 * by a checkbox: setSelectMode swaps the caret for the checkbox area, setChecked and
 * setPressStateDisabled share updateBackground to pick the cell background, and checkbox changes
 * go to a single OnCheckStateChangedListener. A date can also be stored on the cell for callers to
 * read back.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.ViewUtils;
import com.lorretor.android.widget.PressStateFrameLayout;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class GroupCell extends RelativeLayout {

    /**
     * Single listener slot: setting it again replaces the previous listener, and null turns
     * forwarding off.
     */
    private OnCheckStateChangedListener mOnCheckedChangedListener;

    @PIView(id = R.id.objImageComplex) protected AsyncImageView cellImage;
    @PIView(id = R.id.playImage) protected ImageView playImage;
    @PIView(id = R.id.objNameComplex) protected TextView cellName;
    @PIView(id = R.id.objDetailsComplex) protected TextView cellDetails;
    @PIView(id = R.id.detailRating) private RatingBar detailRating;
    @PIView(id = R.id.objCheckComplex) private CheckBox checkBox;
    @PIView(id = R.id.checkboxWrapper) private ViewGroup checkboxWrapper;
    @PIView(id = R.id.caretImage) private ImageView caretImage;
    @PIView(id = R.id.accessoryWrapper) private ViewGroup accessoryWrapper;


    /**
     * Used as both the placeholder and the error image in setImageURL. It is only assigned in
     * setupCellImage, so until that runs it holds 0.
     */
    private int placeholderResource;
    /**
     * When true, updateBackground removes the background whatever the checkbox state.
     */
    private boolean isDisabled;
    /**
     * Held for callers only; nothing in this class reads it.
     */
    private DateTime mDate;

    public GroupCell(Context context) {
        super(context);
        setUI(context);
    }

    /**
     * Inflates the given layout instead of view_object_item_complex, then sets the same light
     * background.
     */
    public GroupCell(Context context, int layoutResource) {
        super(context);
        setupUI(context, layoutResource);
    }

    public GroupCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUI(context);
    }

    public GroupCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUI(context);
    }

    protected void setUI(Context context) {
        setupUI(context, R.layout.view_object_item_complex);
    }

    protected void setupUI(Context context, int layoutResource) {
        PowerInflater.inflate(this, context, layoutResource);
        setBackgroundResource(R.drawable.cell_background_light);
    }

    /**
     * Shows the trimmed plan name and a one-line summary, and hides the rating bar. For a
     * recommended length of 12, four entries in getDays() and difficulty "Hard", the details read
     * "12 Days / 4 Days per week / Hard".
     */
    public void setPlan(Plan plan) {
        cellName.setText(plan.getName().trim());

        String description =  plan.getRecommendedLength() + " Days / "
                + plan.getDays().size() + " Days per week / "
                + plan.getDifficultyLevel();

        cellDetails.setText(description);
        detailRating.setVisibility(View.GONE);
    }

    /**
     * A null target throws a NullPointerException with the given message. A blank description
     * (null, empty or whitespace only) empties the details text and collapses it with GONE.
     */
    public void setDetailExerciseObject(final Exercise target) {

        Objects.requireNonNull(target, "Exercise was null");

        cellName.setText(target.getName().trim());
        if (StringUtils.isNotBlank(target.getExerciseDescription())) {
            cellDetails.setText(target.getExerciseDescription());
            cellDetails.setVisibility(View.VISIBLE);
        } else {
            cellDetails.setText("");
            cellDetails.setVisibility(View.GONE);
        }
    }


    /**
     * Returns without loading when the layout has no image view. getDimension gives pixel floats
     * that are cast to int, which drops any fraction. The placeholder resource shows while loading
     * and also on error.
     */
    public void setImageURL(final String url) {
        if (cellImage == null) return;

        cellImage
                .resize((int) getResources().getDimension(R.dimen.ex_item_image_width),
                        (int) getResources().getDimension(R.dimen.ex_item_image_height))
                .setPlaceHolder(placeholderResource)
                .setError(placeholderResource)
                .setImage(url)
                .load();
    }

    public void setText(String text) {
        cellName.setText(text);
    }

    public String getText() {
        return cellName.getText().toString();
    }

    /**
     * Select mode shows the checkbox wrapper and hides the caret; otherwise the reverse.
     */
    public void setSelectMode(boolean selectMode) {
        ViewUtils.setViewVisibilityWithCondition(!selectMode, this.caretImage);
        ViewUtils.setViewVisibilityWithCondition(selectMode, this.checkboxWrapper);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Refreshes the background so that a checked cell gets the medium background.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        updateBackground();
    }

    public void setDate(DateTime date) { this.mDate = date; }

    public DateTime getDate() { return this.mDate; }

    @PIMethod private void onClickCheckContainer(final PressStateFrameLayout checkBoxContainer) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    public void setOnCheckedChangeListener(OnCheckStateChangedListener listener) {
        this.mOnCheckedChangedListener = listener;
    }

    /**
     * Passes this cell and the new state to the listener, if one is set.
     */
    @PIMethod(id = R.id.objCheckComplex) private void onCheckedChangedCheckBox(final CheckBox checkBox, final boolean isChecked) {
        if (mOnCheckedChangedListener != null) mOnCheckedChangedListener.onCheckStateChanged(this, isChecked);
    }

    @PIMethod(id = R.id.playImage) protected void setupPlayImage(final ImageView playImage) {
    }

    /**
     * Sets the placeholder that setImageURL reads, plus a medium background colour behind the
     * image.
     */
    @PIMethod(id = R.id.objImageComplex) protected void setupCellImage(final AsyncImageView cellImage) {
        placeholderResource = R.drawable.default_image_sm;
        cellImage.setBackgroundResource(R.color.cell_normal_medium_background_color);
    }

    @PIMethod private void setupCaretImage(final ImageView caretImage) {
        caretImage.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    /**
     * Tints the stars: the background layer of the progress LayerDrawable gets the off colour and
     * the progress layer gets the on colour. SRC_ATOP keeps each layer's shape and changes only
     * its colour. Leaves the bar untouched if the drawable is missing, is not a LayerDrawable, or
     * lacks either layer.
     */
    @PIMethod private void setupDetailRating(final RatingBar detailRating) {
        if (detailRating.getProgressDrawable() == null) return;

        if (!(detailRating.getProgressDrawable() instanceof LayerDrawable)) return;

        LayerDrawable stars = (LayerDrawable) detailRating.getProgressDrawable();
        Drawable drawableEmpty = stars.findDrawableByLayerId(android.R.id.background);
        Drawable drawableFull = stars.findDrawableByLayerId(android.R.id.progress);

        //noinspection ConstantConditions
        if (drawableEmpty == null) return;

        //noinspection ConstantConditions
        if (drawableFull == null) return;

        int colorFull = getResources().getColor(R.color.star_rating_on_color);
        int colorEmpty = getResources().getColor(R.color.star_rating_off_color);

        drawableEmpty.setColorFilter(colorEmpty, PorterDuff.Mode.SRC_ATOP);
        drawableFull.setColorFilter(colorFull, PorterDuff.Mode.SRC_ATOP);
    }

    public void setPressStateDisabled ( boolean isDisabled ) {
        this.isDisabled = isDisabled;
        updateBackground();
    }

    /**
     * Picks the background in priority order: disabled removes it (resource 0), otherwise a
     * checked checkbox gives the medium background, otherwise the light one. The null check covers
     * a layout without the checkbox.
     */
    private void updateBackground () {
        if ( isDisabled ) {
            this.setBackgroundResource(0);
        } else {
            if ( this.checkBox != null && this.checkBox.isChecked() ) {
                this.setBackgroundResource(R.drawable.cell_background_medium);
            } else {
                this.setBackgroundResource(R.drawable.cell_background_light);
            }
        }
    }

    /**
     * Callback for checkbox changes. It receives the cell, so one listener can serve many cells.
     */
    public interface OnCheckStateChangedListener { void onCheckStateChanged(GroupCell groupCell, boolean isChecked); }

}
