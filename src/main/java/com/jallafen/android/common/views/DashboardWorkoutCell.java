/*
 * Shows a workout event as a dashboard cell, following the same binding and redraw path as the
 * other event cells. It differs in two ways: the caller supplies the layout, and the image loader
 * gets a placeholder and error drawable. That drawable sits in placeholderResource, is first set
 * during inflation and is overwritten at the start of each updateMainUi.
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

public class DashboardWorkoutCell extends DashboardEventCellView {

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

    /**
     * Holds the drawable id used as both the loading placeholder and the failure image in
     * setImageURL.
     */
    protected int placeholderResource;

    public DashboardWorkoutCell(Context context, MessageDelegate messageDelegate, int layout) {
        super(context, messageDelegate);
        // The supplied layout must contain every id bound by the @PIView fields, because
        // updateMainUi uses them without null checks.
        PowerInflater.inflate(this, context, layout);
        setBackgroundResource(R.drawable.cell_background_light);
    }

    @Override
    protected void updateMainUi() {
        // This is set before the null check, so every redraw replaces the default_image_sm value
        // set during inflation with the clipboard drawable.
        setPlaceholderResource(R.drawable.placeholder_clipboard);

        // The title is cleared first so a reused cell without an event shows no old title.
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
        // A null map and an empty map both mean no actions: the dots show when there is at least
        // one action, the caret otherwise.
        Boolean hasActions = (actions != null && actions.size() > 0);
        dotsImageView.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        caretImageView.setVisibility(hasActions ? View.GONE : View.VISIBLE);
    }

    private void setImageURL(final String imageURL) {
        if (eventImageView == null) {
            return;
        }

        // Pixel dimensions are truncated to int, so 64.5 becomes 64.
        int IMAGE_WIDTH = (int) getResources().getDimension(R.dimen.ex_item_image_width);
        int IMAGE_HEIGHT = (int) getResources().getDimension(R.dimen.ex_item_image_height);

        // The same drawable appears while loading and if the load fails.
        eventImageView.resize(IMAGE_WIDTH, IMAGE_HEIGHT)
                .setPlaceHolder(placeholderResource)
                .setError(placeholderResource)
                .setImage(imageURL)
                .load();
    }

    public void setText(String text) {
        titleLabelView.setText(text);
    }

    public String getText() {
        return titleLabelView.getText().toString();
    }

    @PIMethod(id = R.id.eventImageView)
    protected void setupEventImageView(AsyncImageView view) {
        // Sets an initial placeholder during inflation. updateMainUi replaces it before any image
        // is loaded.
        placeholderResource = R.drawable.default_image_sm;
        view.setBackgroundResource(R.color.cell_normal_medium_background_color);
    }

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
        // No message goes out without both a live delegate and an event.
        if (messageDelegateRef.get() == null || event == null) {
            return;
        }

        // Mirrors the accessory icon choice: "showActions" goes with the dots, "showEvent" with
        // the caret.
        if (event.getActions() != null && event.getActions().size() > 0) {
            messageDelegateRef.get().handleMessage("showActions", event);
        } else {
            messageDelegateRef.get().handleMessage("showEvent", event);
        }
    }

    /**
     * Only affects loads started after the call. updateMainUi resets it on every redraw.
     */
    public void setPlaceholderResource(int placeholderResource) {
        this.placeholderResource = placeholderResource;
    }
}
