/*
 * Draws the header of a workout block on a logging screen: block-type colors, an optional
 * separator and title, and HTML instructions in a scroll view capped at a fixed height unless
 * expanded. updateMainUi stores the form from the data map, then runs updateBlockTypeUi and
 * updateBlockLabelUi. The label step registers a one-shot layout listener, so the height and
 * toggle-button decisions are made only after the new instructions have been measured. Expansion
 * state is read from "canToggle" and "isExpanded" in the data map. The toggle button and
 * instruction links only report selections; this view never changes its own state.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.views.HollowButtonView;
import com.jallafen.android.common.views.HtmlTextView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;

public class LogWorkoutBlockHeaderView extends ItemView implements MessageDelegate {
    private static final String TAG = "LogWorkoutBlockHeaderView";
    private UserWorkoutBlockForm workoutBlockForm;
    /**
     * Height cap for the collapsed instructions area: 60 dp converted to pixels, e.g. 180 px on a
     * 3x density screen.
     */
    private int textLabelMaxHeight = DeviceInfo.dp(60);

    @PIView private View blockIndicatorView;
    @PIView private TextView blockTitleLabelView;
    @PIView private View blockSeparatorView;
    @PIView private ScrollView scrollView;
    @PIView private HollowButtonView toggleButtonView;
    @PIView private HtmlTextView blockInstructionsLabelView;

    public LogWorkoutBlockHeaderView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_block_header);

        // Returning false leaves the touch unconsumed, so the scroll view still scrolls as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.newInstance();
        linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                // Links inside the instructions are reported to the selection delegate as an
                // "open"/"url" selection carrying the link.
                getSelectionDelegate().selected("open", "url", url);
                return true; // Return true to stop BetterLinkMovementMethod from trying forward the event.
                // Returning false means clickable URLSpans inside the TextView will get their events as well (and may ignore whatever was done here.)
            }
        });
        blockInstructionsLabelView.setMovementMethod(linkMovementMethod);
        // Routes the button's press message to handleMessage below.
        toggleButtonView.setMessageDelegate(this);
    }

    public void updateMainUi() {
        // Kept in a field because both the block-type step and the label step read it.
        workoutBlockForm = (UserWorkoutBlockForm)data.get("workoutBlockForm");
        updateBlockTypeUi();
        updateBlockLabelUi();
    }

    private void updateBlockTypeUi() {
        int mainColor = getResources().getColor(R.color.workout_block_other_background);
        int secondaryColor = getResources().getColor(R.color.workout_block_other_secondary_background);
        // Any block type other than "superset" or "circuit" keeps the "other" colors. A null type
        // would fail at equals.
        if(workoutBlockForm.getBlockType().equals("superset")) {
            mainColor = getResources().getColor(R.color.workout_block_superset_background);
            secondaryColor = getResources().getColor(R.color.workout_block_superset_secondary_background);
        } else if(workoutBlockForm.getBlockType().equals("circuit")) {
            mainColor = getResources().getColor(R.color.workout_block_circuit_background);
            secondaryColor = getResources().getColor(R.color.workout_block_circuit_secondary_background);
        }
        setBackgroundColor(mainColor);
        blockIndicatorView.setBackgroundColor(secondaryColor);
    }

    private void updateBlockLabelUi() {
        // Reset before the new text is set; the layout listener below assigns the final value once
        // the content has been measured.
        scrollView.setFillViewport(false);
        blockInstructionsLabelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once per update; otherwise it would fire
                // again on every later layout pass, including the one that setLayoutParams
                // triggers below.
                blockInstructionsLabelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Boolean shouldExpand = shouldExpand();
                scrollView.setFillViewport(shouldExpand);

                // Update height
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
                // Example with a 180 px cap: a 120 px text child gives hideScroll true and
                // WRAP_CONTENT. A 400 px child while collapsed gets a fixed 180 px height that
                // scrolls. When expanded, the height is always WRAP_CONTENT.
                Boolean hideScroll = scrollView.getChildAt(0).getMeasuredHeight() < textLabelMaxHeight;
                layoutParams.height = shouldExpand || hideScroll ? LinearLayout.LayoutParams.WRAP_CONTENT : textLabelMaxHeight;
                scrollView.setLayoutParams(layoutParams); //causes layout update

                updateToggleButtonUi();
            }
        });

        // "isFirstBlock" is unboxed directly, so the map must hold it. The first block gets no
        // separator.
        Boolean firstBlock = (Boolean)data.get("isFirstBlock");
        Boolean shouldShowTitle = StringUtils.isNotEmpty(workoutBlockForm.blockSummary());
        Boolean shouldShowBlocks = StringUtils.isNotEmpty(workoutBlockForm.getInstructions());
        blockSeparatorView.setVisibility(firstBlock ? View.GONE : View.VISIBLE);
        blockTitleLabelView.setVisibility(shouldShowTitle ? View.VISIBLE : View.GONE);
        scrollView.setVisibility(shouldShowBlocks ? View.VISIBLE : View.GONE);

        blockTitleLabelView.setText(workoutBlockForm.blockSummary());
        String instructions = workoutBlockForm.getInstructions();
        // The text is set after the listener is registered, so the layout pass it causes is the
        // one the listener measures.
        blockInstructionsLabelView.setHtmlText(instructions);
    }

    private void updateToggleButtonUi() {
        Boolean showToggleButton = canToggle();

        // Hide when it does not overflow
        Boolean overflows = scrollView.getChildAt(0).getMeasuredHeight() > textLabelMaxHeight;
        showToggleButton = showToggleButton && overflows;
        toggleButtonView.setVisibility(showToggleButton ? View.VISIBLE : View.GONE);

        Boolean shouldShowLess = shouldExpand();
        // The label follows the current state, so an expanded block offers "Show Less".
        toggleButtonView.setTitle(shouldShowLess ? "Show Less" : "Show More");
    }

    public void handleMessage(String name, Object sender) {
        if(name.equals(HollowButtonView.Messages.hollowButtonPressed.name())) {
            // Only reports the toggle, with the index path taken from the data map's "indexPath"
            // entry. The expanded state is read back from the map on the next update.
            notifySelectionDelegate("toggle", "instructions", (String)data.get("indexPath"));
        } else {
            Log.i("ContentFragment", name + " " + sender);
        }
    }

    /**
     * Defaults to true when the map has no "canToggle" entry.
     */
    private Boolean canToggle() {
        if(data.get("canToggle") != null) {
            return (Boolean)data.get("canToggle");
        } else {
            return true;
        }
    }

    /**
     * A block that cannot toggle is always treated as expanded, so its instructions are never
     * capped. Otherwise "isExpanded" decides, and a missing entry means collapsed.
     */
    private Boolean shouldExpand() {
        if(!canToggle()) {
            return true;
        }
        if(data.get("isExpanded") != null) {
            return (Boolean)data.get("isExpanded");
        } else {
            return false;
        }
    }
}
