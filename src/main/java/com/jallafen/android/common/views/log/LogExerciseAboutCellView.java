/*
 * Shows an exercise's name and its HTML instructions inside a scroll view. The scroll view is
 * capped at a fixed height until the row is expanded, and a toggle button reads Show More or Show
 * Less. updateMainUi sets the name and calls updateTextLabelUi, which sets the text and registers
 * a one-shot layout listener. After layout, that listener sizes the scroll view from "isExpanded"
 * and then calls updateToggleButtonUi. The cell never writes "isExpanded" itself: pressing the
 * toggle only sends a "toggle"/"instructions" selection carrying "indexPath", and link taps go out
 * as "open"/"url" selections.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.views.HollowButtonView;
import com.jallafen.android.common.views.HtmlTextView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;

public class LogExerciseAboutCellView extends ItemView implements MessageDelegate {
    // region Constants

    private static final String TAG = "LogExerciseAboutCellView";

    // endregion

    // region Local Members

    private UserWorkoutBlockExerciseForm exerciseForm;
    /**
     * This is the collapsed height cap in pixels. Content measured below it counts as short text,
     * which keeps the natural height and hides the toggle.
     */
    private int textLabelMaxHeight = DeviceInfo.dp(60);

    // endregion

    // region PowerInflater References

    @PIView
    private TextView nameLabelView;

    @PIView
    private HtmlTextView textLabelView;

    @PIView
    private HollowButtonView toggleButtonView;

    @PIView
    private ScrollView scrollView;

    // endregion

    // region Constructors

    public LogExerciseAboutCellView(Context context,
                                    LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                    MessageDelegate messageDelegate) {

        super(context, selectionDelegate, messageDelegate);
    }

    // endregion

    // region ItemView Implementation

    /**
     * This method is called when the view is initialized.
     */
    @Override
    protected void setupUI(Context context) {

        inflateView(context);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch for the scroll view's own handling.
                return false;
            }
        });

        toggleButtonView.setMessageDelegate(this);

        BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.newInstance();
        movementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                getSelectionDelegate().selected("open", "url", url);
                // Returning true marks the link as handled after the URL is reported to the
                // selection delegate.
                return true;
            }
        });
        textLabelView.setMovementMethod(movementMethod);
    }

    /**
     * Inflate the view using PowerInflater
     */
    private void inflateView(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_about_cell);
    }

    @Override
    public void updateMainUi() {
        exerciseForm = (UserWorkoutBlockExerciseForm) data.get("exerciseForm");
        nameLabelView.setText(exerciseForm.getName());

        updateTextLabelUi();
    }

    // endregion

    // region Text Label

    private void updateTextLabelUi() {

        // Fill-viewport is cleared before the new layout pass and set again from the expanded
        // state once the content has been measured.
        scrollView.setFillViewport(false);

        textLabelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself on its first call, so it runs once per update.
                // Otherwise the setLayoutParams below would set off another layout pass and fire
                // it again.
                textLabelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Boolean isExpanded = false;
                if (data.get("isExpanded") != null) {
                    isExpanded = (Boolean) data.get("isExpanded");
                }
                scrollView.setFillViewport(isExpanded);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();

                // The measured content height is compared with the cap. At a density of 2 the cap
                // is 120 px, so content measuring 90 px wraps, while content measuring 300 px is
                // shown 120 px tall until expanded.
                Boolean isShortText = scrollView.getChildAt(0).getMeasuredHeight() < textLabelMaxHeight;

                layoutParams.height =
                    (isExpanded || isShortText) ?
                    ViewGroup.LayoutParams.WRAP_CONTENT :
                    textLabelMaxHeight;

                scrollView.setLayoutParams(layoutParams);

                updateToggleButtonUi();

            }
        });

        String instructions = exerciseForm.getInstructions();
        // Null or empty instructions hide the scroll view entirely.
        Boolean hasInstructions = StringUtils.isNotEmpty(instructions);
        scrollView.setVisibility(hasInstructions ? View.VISIBLE : View.GONE);

        textLabelView.setHtmlText(instructions);
        // Requesting a layout makes sure a layout pass follows, so the listener measures the new
        // text.
        textLabelView.requestLayout();
    }

    private void updateToggleButtonUi() {
        Boolean isExpanded = false;
        if (data.get("isExpanded") != null) {
            isExpanded = (Boolean) data.get("isExpanded");
        }

        toggleButtonView.setTitle(isExpanded ? "Show Less" : "Show More");

        // The toggle is hidden whenever the text is short, whatever the expanded state.
        Boolean isShortText = scrollView.getChildAt(0).getMeasuredHeight() < textLabelMaxHeight;
        toggleButtonView.setVisibility(isShortText? View.GONE : View.VISIBLE);
    }

    // endregion

    @Override
    public void handleMessage(String message, Object data) {
        // Only the toggle button's press message acts here. The "indexPath" entry is cast to
        // String, so it must be a String or absent.
        if (message.equals(HollowButtonView.Messages.hollowButtonPressed.name())) {
            notifySelectionDelegate("toggle", "instructions", (String) this.data.get("indexPath"));

        } else {
            Log.i("ContentFragment", message + " " + data);
        }
    }

}
