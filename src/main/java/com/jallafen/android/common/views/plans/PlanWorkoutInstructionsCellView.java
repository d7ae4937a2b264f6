/*
 * A list cell showing a free-standing HTML instructions string that collapses to a capped height
 * with a Show More/Show Less button. It uses the same layout-listener sizing and toggle handling
 * as PlanWorkoutBlockHeaderView, but takes its text from the data map's "instructions" entry and
 * has no block coloring. Link taps go to the selection delegate as "open"/"url". A toggle press
 * sends "toggle"/"instructions" with the "indexPath" entry, and expansion follows the "canToggle"
 * and "isExpanded" entries on the next bind.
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
import com.jallafen.android.common.views.HollowButtonView;
import com.jallafen.android.common.views.HtmlTextView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class PlanWorkoutInstructionsCellView extends ItemView implements MessageDelegate {

	private static final String TAG = "PlanWorkoutInstructions";

	@PIView private HtmlTextView textLabelView;
	@PIView private ScrollView scrollView;
	@PIView private HollowButtonView toggleButtonView;
	
	/**
	 * Collapsed height cap, 60 dp converted by DeviceInfo.dp. It is compared against the measured
	 * height of the scroll view's first child.
	 */
	private int textLabelMaxHeight = DeviceInfo.dp(60);
	
	public PlanWorkoutInstructionsCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
		super(context, selectionDelegate, messageDelegate);
	}
	
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_workout_instructions_cell);
        
        // Returning false leaves each touch for the scroll view's own handling.
        scrollView.setOnTouchListener(new ScrollView.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
        });
        
        BetterLinkMovementMethod onClickMethod = BetterLinkMovementMethod.newInstance();
        // Returning true consumes the link click, so only the selection delegate acts on the URL.
        onClickMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
			public boolean onClick(TextView textView, String url) {
				getSelectionDelegate().selected("open","url",url);
				return true;
			}			
        });
        textLabelView.setMovementMethod(onClickMethod);
        
        toggleButtonView.setMessageDelegate(this);
        
	}
	
	public void updateMainUi() {
        updateTextLabelUi();	
    }

    private void updateTextLabelUi() {
        // The fill setting is cleared before layout so a recycled, expanded cell is measured at
        // its natural text height.
        scrollView.setFillViewport(false);

        textLabelView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself so each bind sizes the view exactly once and
                        // listeners do not pile up.
                        textLabelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Boolean shouldExpand = shouldExpand();

                        scrollView.setFillViewport(shouldExpand);

                        // This needs to happen after the UI has been laid out so the scroll view fill and height settings have explicitly changed
                        LinearLayout.LayoutParams scrollViewLayoutParams = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
                        // For example, with a 60 dp cap, 30 dp of text wraps with no button. 150
                        // dp of text is pinned at 60 dp while collapsed and wraps fully while
                        // expanded.
                        Boolean isShortText = scrollView.getChildAt(0).getMeasuredHeight() < textLabelMaxHeight;
                        scrollViewLayoutParams.height =  (shouldExpand || isShortText) ? LinearLayout.LayoutParams.WRAP_CONTENT : textLabelMaxHeight;
                        scrollView.setLayoutParams(scrollViewLayoutParams);
                        
                        updateToggleButtonUi();

                    }
                }
        );


        // The listener is registered before this text is set, so the measurement it reads includes
        // the new content.
        String textLabel = (String) data.get("instructions");

    	textLabelView.setHtmlText(textLabel);
    }
    
    private void updateToggleButtonUi() {   	
    	Boolean canToggle = canToggle();
    	// The button appears only when toggling is allowed and the text is strictly taller than
    	// the cap.
    	Boolean canToggleText = (scrollView.getChildAt(0).getMeasuredHeight() > textLabelMaxHeight);
    	toggleButtonView.setVisibility((canToggle && canToggleText) ? View.VISIBLE : View.GONE);		
    	Boolean shouldExpand = shouldExpand();
    	toggleButtonView.setTitle( shouldExpand ? "Show Less" : "Show More");
    }
	
    // Messages
    public void handleMessage(String message, Object data) {
        if( message.equals(HollowButtonView.Messages.hollowButtonPressed.name()) ){
            // Only the owner can change "isExpanded". This cell forwards the request with its
            // index path and waits to be rebound.
            notifySelectionDelegate("toggle","instructions",(String) this.data.get("indexPath"));
        } else {
            Log.i("ContentFragment", message + " " + data);
        }
    }
    
    // Helpers
    private Boolean canToggle(){
    	// The default is true, so cells whose data omits "canToggle" are collapsible.
    	Boolean canToggle = true;
    	if(this.data.get("canToggle") != null){
    		canToggle = (Boolean) this.data.get("canToggle");
    	}
    	return canToggle;
    }
    private Boolean shouldExpand(){
    	// If toggling is disabled, the text is always shown in full. Otherwise it stays collapsed
    	// unless "isExpanded" is true.
    	if(!canToggle()){
    		return true;
    	} else if (this.data.get("isExpanded") != null){
    		return (Boolean) this.data.get("isExpanded");
    	}
    	return false;
    }
	
}
