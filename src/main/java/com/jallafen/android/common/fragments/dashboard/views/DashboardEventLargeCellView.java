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

/**
 * Large dashboard cell for one Event: an image, the event text, a completion icon and an actions
 * area that is shown only when the event has actions. setupUI inflates the layout, prepares two
 * tinted icons once per cell and makes a tap on the cell send showEvent. updateMainUi resets the
 * image and text, then refills the views from the "event" entry of data. The actions button sends
 * showActions, or showEvent when the event has no actions.
 */
public class DashboardEventLargeCellView extends ItemView {

    // Defines

    private static final String TAG = "DashboardEventLargeCellView";

    // Enums

    public enum Messages {
        /**
         * Both are sent with the Event as data.
         */
        showEvent, showActions
    }

    // Properties

    @BindView(R.id.eventImageView)
    protected ImageView eventImageView;

    @BindView(R.id.completionIndicatorView)
    protected ImageView completionIndicatorView;

    @BindView(R.id.textLabelView)
    protected TextView textLabelView;

    @BindView(R.id.actionWrapperView)
    protected View actionWrapperView;

    @BindView(R.id.actionsButtonView)
    protected Button actionsButtonView;

    /**
     * Tinted once in setupUI and reused on every bind.
     */
    private Drawable checkmarkDrawable;
    private Drawable exclamationDrawable;

    // Constructor

    public DashboardEventLargeCellView(Context context, MessageDelegate messageDelegate) { super(context, messageDelegate); }

    // Protected

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_dashboard_event_large_cell);
        checkmarkDrawable = getResources().getDrawable(R.drawable.completion_checkmark_mask);
        // SRC_ATOP paints the colour only over the mask's opaque pixels, so the shape stays and
        // only its colour changes.
        checkmarkDrawable.setColorFilter(getResources().getColor(R.color.status_green), PorterDuff.Mode.SRC_ATOP);
        exclamationDrawable = getResources().getDrawable(R.drawable.completion_exclamation_mask);
        exclamationDrawable.setColorFilter(getResources().getColor(R.color.status_red), PorterDuff.Mode.SRC_ATOP);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the event bound most recently is the one sent.
                Event event = (Event) data.get("event");
                notifyMessageDelegate(Messages.showEvent.name(), event);
            }
        });
    }

    @Override
    public void updateMainUi() {
        // Cancels a pending load from an earlier bind, so a late result cannot land on this
        // recycled view.
        Picasso.get().cancelRequest(eventImageView);
        eventImageView.setImageDrawable(null);
        textLabelView.setText(null);
        Event event = (Event) data.get("event");
        if (event != null) {
            // A blank URL leaves the image empty, with no placeholder.
            if (StringUtils.isNotBlank(event.getImageUrl())) {
                Picasso.get().load(event.getImageUrl())
                        .placeholder(R.drawable.placeholder_clipboard)
                        .error(R.drawable.placeholder_clipboard)
                        .into(eventImageView);
            }
            textLabelView.setText(event.getText());
            Map<String, EventAction> actions = event.getActions();
            // A null or empty action map hides the whole actions area.
            Boolean hasActions = (actions != null && actions.size() > 0);
            actionWrapperView.setVisibility(!hasActions ? View.GONE : View.VISIBLE);
            // Completed events get the green checkmark and all others get the red exclamation
            // mark.
            if (event.getCompleted()) {
                completionIndicatorView.setImageDrawable(checkmarkDrawable);
            } else {
                completionIndicatorView.setImageDrawable(exclamationDrawable);
            }
        }
    }

    @OnClick(R.id.actionsButtonView)
    public void handleAccessoryButtonViewTap(Button actionButtonView) {
        Event event = (Event) data.get("event");
        // Routes to the action list only when at least one action exists.
        if (event.getActions().size() > 0) {
            notifyMessageDelegate(Messages.showActions.name(), event);
        } else {
            notifyMessageDelegate(Messages.showEvent.name(), event);
        }
    }
}
