/*
 * Shows a message's last-update time as a small label, aligned right when the current user is the
 * sender and left otherwise.
 */
package com.jallafen.android.common.fragments.conversations.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Message;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class ConversationTimeCellView extends ItemView {

    private static final String TAG = "ConversationTimeCellView";


    // UI
    @PIView private TextView textLabelView;

    // Constructor
    public ConversationTimeCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_conversation_time_cell);
    }

    @PIMethod
    private void setupTextLabelView(TextView textLabelView) {

    }

    @Override
    public void updateMainUi() {

        Message message = (Message) data.get("message");
        User user = User.currentUser();
        // Unlike the message cell, which reads the side from its data, this view derives it by
        // comparing the current user's id with the message's sender id. The "message" entry must
        // therefore be non-null.
        Boolean isPrimaryPeer = user.getUserId().equals(message.getSenderId()) ? true : false;
        // The pattern yields the abbreviated month, the day, a bullet separator, then the 12-hour
        // time with minutes and an AM/PM marker.
        textLabelView.setText(message.getUpdatedAt().toString("MMM d \u2022 h:mm a"));
        textLabelView.setGravity(isPrimaryPeer ? Gravity.RIGHT : Gravity.LEFT);

    }
}
