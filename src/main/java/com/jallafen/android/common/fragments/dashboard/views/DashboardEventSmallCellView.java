/*
 * Shows one dashboard event as a compact cell with an image, text, a completion indicator, and an
 * actions area that appears only when the event has actions. setupUI inflates the layout, tints
 * the two indicator drawables once, and makes a tap anywhere on the cell send showEvent.
 * updateMainUi redraws the cell from the "event" entry in data. The actions button sends
 * showActions when the event's action map is non-empty and showEvent otherwise, with the event as
 * payload in every case.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.EventAction;
import com.jallafen.android.common.views.ItemView;
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DashboardEventSmallCellView extends ItemView {

    //static
    private static final String TAG = DashboardEventSmallCellView.class.getSimpleName();
    /**
     * Both drawables are tinted once in setupUI and reused on every redraw rather than rebuilt per
     * event.
     */
    private Drawable checkmarkDrawable;
    private Drawable exclamationDrawable;

    //enums
    public enum Messages {
        showEvent,
        showActions
    }

    //ui
    @BindView(R.id.eventImageView) protected ImageView eventImageView;
    @BindView(R.id.completionIndicatorView) protected ImageView completionIndicatorView;
    @BindView(R.id.textLabelView) protected TextView textLabelView;
    @BindView(R.id.actionWrapperView) protected View actionWrapperView;

    //constructors

    public DashboardEventSmallCellView(Context context, MessageDelegate messageDelegate) {
        super(context,messageDelegate);
    }

    //overrides

    @Override
    protected void setupUI(Context context){
        super.setupUI(context, R.layout.view_dashboard_event_small_cell);

        // SRC_ATOP paints the status color only over the mask's opaque pixels, so each drawable
        // keeps its shape and changes only its color.
        checkmarkDrawable = getResources().getDrawable(R.drawable.completion_checkmark_mask);
        checkmarkDrawable.setColorFilter(getResources().getColor(R.color.status_green), PorterDuff.Mode.SRC_ATOP);
        exclamationDrawable = getResources().getDrawable(R.drawable.completion_exclamation_mask);
        exclamationDrawable.setColorFilter(getResources().getColor(R.color.status_red), PorterDuff.Mode.SRC_ATOP);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is read at tap time, so a reused cell sends whichever event it was
                // last given.
                Event event = (Event) data.get("event");
                notifyMessageDelegate(DashboardEventSmallCellView.Messages.showEvent.name(), event);
            }
        });
    }

    @Override
    public void updateMainUi(){
        // Any pending Picasso load is cancelled and the image and text are cleared first, so an
        // earlier load cannot land on this view after new data arrives. The earlier content also
        // cannot linger when the new event has no image URL.
        Picasso.get().cancelRequest(eventImageView);
        eventImageView.setImageDrawable(null);
        textLabelView.setText(null);

        Event event = (Event) data.get("event");
        if (event != null){
            //format views

            if (StringUtils.isNotBlank(event.getImageUrl())) {
                Picasso.get()
                        .load(event.getImageUrl())
                        .placeholder(R.drawable.placeholder_clipboard)
                        .error(R.drawable.placeholder_clipboard)
                        .into(eventImageView);
            }

            textLabelView.setText(event.getText());

            //event actions, should this button be visible?
            Map<String,EventAction> actions = event.getActions();
            // A null map and an empty map both hide the actions area.
            Boolean hasActions = actions != null && actions.size() > 0;
            actionWrapperView.setVisibility(hasActions == true ? View.VISIBLE : View.GONE);

            //error state

            if (event.getCompleted()) {
                completionIndicatorView.setImageDrawable(checkmarkDrawable);
            } else {
                completionIndicatorView.setImageDrawable(exclamationDrawable);
            }

        }
    }

    //actions

    @OnClick(R.id.actionsButtonView)
    public void handleAccessoryButtonViewTap(Button buttonView){
        Event event = (Event) data.get("event");

        // The message depends on whether the event has any actions, the same condition that
        // decides the actions area's visibility in updateMainUi.
        if (event.getActions().size() > 0) {
            notifyMessageDelegate(DashboardEventSmallCellView.Messages.showActions.name(), event);
        } else {
            notifyMessageDelegate(DashboardEventSmallCellView.Messages.showEvent.name(), event);
        }
    }
}
