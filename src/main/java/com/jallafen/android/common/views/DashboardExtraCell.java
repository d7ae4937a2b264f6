/*
 * Shows one dashboard event as a list cell. The constructor inflates the layout through
 * PowerInflater, which fills the @PIView fields and runs the @PIMethod setup and click methods.
 * updateMainUi then redraws the title, image, completion icon and accessory icon from the
 * inherited event. The accessory button sends "showActions" or "showEvent" to the delegate held in
 * messageDelegateRef, choosing by the same action test that picks the icon.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.EventAction;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class DashboardExtraCell extends DashboardEventCellView {

    @PIView(id = R.id.titleLabelView)
    protected TextView titleLabelView;
    @PIView(id = R.id.eventImageView)
    protected AsyncImageView eventImageView;
    @PIView(id = R.id.completionIndicatorView)
    protected ImageView completionIndicatorView;
    @PIView(id = R.id.caretImageView)
    protected View caretImageView;
    @PIView(id = R.id.dotsImageView)
    protected View dotsImageView;

    public DashboardExtraCell(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
        // The bound fields stay null until this inflate runs, and updateMainUi uses them without
        // null checks, so inflation must come before any redraw.
        PowerInflater.inflate(this, context, R.layout.view_dashboard_extra_cell);
        setBackgroundResource(R.drawable.cell_background_light);
    }

    @Override
    protected void updateMainUi() {

        // The title is cleared before the null check so a reused cell with no event shows no stale
        // text. The early return leaves the image, indicator and accessory icons as they were.
        titleLabelView.setText("");

        if (event == null) {
            return;
        }

        setImageURL(event.getImageUrl());

        boolean completed = event.getCompleted();
        if (completed) {
            completionIndicatorView.setImageDrawable(getCheckmarkDrawable());
        } else {
            completionIndicatorView.setImageDrawable(getExclamationDrawable());
        }

        titleLabelView.setText(event.getText());

        Map<String, EventAction> actions = event.getActions();
        // A null map and an empty map both count as having no actions. Exactly one accessory is
        // visible: the dots when there is at least one action, the caret otherwise.
        Boolean hasActions = (actions != null && actions.size() > 0);
        dotsImageView.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        caretImageView.setVisibility(hasActions ? View.GONE : View.VISIBLE);
    }

    private void setImageURL(final String imageURL) {
        // Loading is skipped when the image field was not bound.
        if (eventImageView == null) {
            return;
        }

        // getDimension returns pixels as a float, and the cast truncates it, so 48.7 becomes 48.
        int IMAGE_WIDTH = (int) getResources().getDimension(R.dimen.ex_item_image_width);
        int IMAGE_HEIGHT = (int) getResources().getDimension(R.dimen.ex_item_image_height);

        eventImageView.resize(IMAGE_WIDTH, IMAGE_HEIGHT)
                .setImage(imageURL)
                .load();
    }

    public void setText(String text) {
        titleLabelView.setText(text);
    }

    public String getText() {
        return titleLabelView.getText().toString();
    }

    /**
     * Runs on the event image view during inflation. The background color shows behind the image
     * until it loads.
     */
    @PIMethod(id = R.id.eventImageView)
    protected void setupEventImageView(AsyncImageView view) {
        view.setBackgroundResource(R.color.cell_normal_medium_background_color);
    }

    /**
     * Each of these setup methods tints its icon with the shared accessory color.
     */
    @PIMethod
    private void setupPlusImageView(ImageView view) {
        view.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupCaretImageView(ImageView view) {
        view.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupDotsImageView(ImageView view) {
        view.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void onClickAccessoryButtonView(Button view) {
        // Nothing is sent without an event or once the delegate reference returns null.
        if (event == null || messageDelegateRef.get() == null) {
            return;
        }

        // Uses the same test as updateMainUi, so the message sent matches the icon on screen.
        if (event.getActions() != null && event.getActions().size() > 0) {
            messageDelegateRef.get().handleMessage("showActions", event);
        } else {
            messageDelegateRef.get().handleMessage("showEvent", event);
        }
    }

}
