/*
 * Renders the header of a workout block: a separator that is hidden for the first block, a summary
 * title, and HTML instructions in a scroll view that collapses to a fixed height, with a Show
 * More/Show Less button. setupUI sends link clicks to the selection delegate as "open"/"url" and
 * routes toggle-button presses back to handleMessage. updateMainUi reads the block, colors the
 * cell, sets the text and registers a one-shot layout listener. After measuring, that listener
 * sizes the scroll view and the button. Expansion state lives only in the data map ("canToggle",
 * "isExpanded"), so a press has no visible effect until the owner rebinds with new values.
 */
package com.jallafen.android.common.views.plans;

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
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.views.HollowButtonView;
import com.jallafen.android.common.views.HtmlTextView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;

public class PlanWorkoutBlockHeaderView extends ItemView implements MessageDelegate {

	private static final String TAG = PlanWorkoutBlockHeaderView.class.getSimpleName();

	@PIView private View blockSeparatorView;
	@PIView private View blockIndicatorView;
	@PIView private TextView blockTitleLabelView;
    @PIView private ScrollView scrollView;
	@PIView private HtmlTextView blockInstructionsLabelView;
	@PIView private HollowButtonView toggleButtonView;

	private PlanWorkoutBlock planWorkoutBlock;
	
	/**
	 * Collapsed height cap for the instructions, converted from 60 dp by DeviceInfo.dp.
	 * Instructions at or under this height never get a toggle.
	 */
	private int textLabelMaxHeight = DeviceInfo.dp(60);
	
    public PlanWorkoutBlockHeaderView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_workout_block_header);
        
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls as usual.
        scrollView.setOnTouchListener(new ScrollView.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
        });
        
        // Returning true from the link listener marks the click as handled, and the URL goes to
        // the selection delegate instead of being opened directly.
        BetterLinkMovementMethod onClickMethod = BetterLinkMovementMethod.newInstance();
        onClickMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
			public boolean onClick(TextView textView, String url) {
				getSelectionDelegate().selected("open","url",url);
				return true;
			}			
        });
        blockInstructionsLabelView.setMovementMethod(onClickMethod);
        
        // Button presses arrive in handleMessage as hollowButtonPressed messages.
        toggleButtonView.setMessageDelegate(this);
    }
    
    
    @Override
    public void updateMainUi() {
    	// Initialize our data
    	planWorkoutBlock = (PlanWorkoutBlock) data.get("planWorkoutBlock");

        // Update our UI
        updateBlockTypeUi();
        updateBlockLabelUi();
    }
    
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

    private void updateBlockLabelUi() {

        // The fill setting is reset before the next layout, so a recycled cell that was expanded
        // does not carry its stretched state into the new measurement.
        scrollView.setFillViewport(false);

        blockInstructionsLabelView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself first so it runs once per bind. Otherwise every
                    // rebind would stack another listener that fires on each later layout pass.
                    blockInstructionsLabelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Boolean shouldExpand = shouldExpand();

                    scrollView.setFillViewport(shouldExpand);

                    // This needs to happen after the UI has been laid out so the scroll view fill and height settings have explicitly changed
                    LinearLayout.LayoutParams scrollViewLayoutParams = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
                    // With a 60 dp cap: 40 dp of text is short and wraps with no toggle. 200 dp of
                    // text, collapsed, is fixed at 60 dp with Show More, and when expanded it
                    // wraps with Show Less. Text of exactly 60 dp is not short, so its height is
                    // fixed at the cap, which changes nothing.
                    Boolean isShortText = scrollView.getChildAt(0).getMeasuredHeight() < textLabelMaxHeight;
                    scrollViewLayoutParams.height =  (shouldExpand || isShortText) ? LinearLayout.LayoutParams.WRAP_CONTENT : textLabelMaxHeight;
                    scrollView.setLayoutParams(scrollViewLayoutParams);
                    
                    updateToggleButtonUi();

                }
            }
        );    	
    	
    	// Determine if block is first
    	Boolean isFirstBlock = (Boolean) data.get("isFirstBlock");
    	
    	// Capture state
    	Boolean hasBlockSummary = StringUtils.isNotEmpty(planWorkoutBlock.blockSummary());
    	// isNotEmpty treats null and "" as absent but keeps whitespace-only text, so blank
    	// instructions still show the scroll view.
    	Boolean hasBlockInstructions = StringUtils.isNotEmpty(planWorkoutBlock.getInstructions());
    	
        // Show/hide views as necessary
    	blockSeparatorView.setVisibility(isFirstBlock ? View.GONE : View.VISIBLE);
    	blockTitleLabelView.setVisibility(hasBlockSummary ? View.VISIBLE : View.GONE);
        scrollView.setVisibility(hasBlockInstructions ? View.VISIBLE : View.GONE);    

        // Set text
    	blockTitleLabelView.setText(planWorkoutBlock.blockSummary());

    	String newInstructions = planWorkoutBlock.getInstructions();
    	// The text is set after the listener is registered, so the layout pass that measures the
    	// new instructions is the one the listener sees.
    	this.blockInstructionsLabelView.setHtmlText(newInstructions);
    }

    private void updateToggleButtonUi() {   	
    	Boolean canToggle = canToggle();
    	// The strict comparison means text exactly at the cap shows no button, which matches the
    	// short-text case above.
    	Boolean canToggleText = (scrollView.getChildAt(0).getMeasuredHeight() > textLabelMaxHeight);
    	toggleButtonView.setVisibility((canToggle && canToggleText) ? View.VISIBLE : View.GONE);		
    	Boolean shouldExpand = shouldExpand();
    	// When toggling is disabled, shouldExpand returns true, so the title reads "Show Less"
    	// while the button stays hidden.
    	toggleButtonView.setTitle( shouldExpand ? "Show Less" : "Show More");
    }

    // Messages
    public void handleMessage(String message, Object data) {
        if( message.equals(HollowButtonView.Messages.hollowButtonPressed.name()) ){
            // The view does not flip its own state. It sends the cell's "indexPath" string, and
            // the new state shows only after "isExpanded" changes and updateMainUi runs again.
            notifySelectionDelegate("toggle","instructions",(String) this.data.get("indexPath"));
        } else {
            Log.i("ContentFragment", message + " " + data);
        }
    }
    
    // Helpers
    private Boolean canToggle(){
    	// A missing "canToggle" entry counts as true.
    	Boolean canToggle = true;
    	if(this.data.get("canToggle") != null){
    		canToggle = (Boolean) this.data.get("canToggle");
    	}
    	return canToggle;
    }
    private Boolean shouldExpand(){
    	// Non-togglable content always renders expanded. Togglable content stays collapsed unless
    	// "isExpanded" is present and true.
    	if(!canToggle()){
    		return true;
    	} else if (this.data.get("isExpanded") != null){
    		return (Boolean) this.data.get("isExpanded");
    	}
    	return false;
    }

}
