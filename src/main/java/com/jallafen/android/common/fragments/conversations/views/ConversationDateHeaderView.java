/*
 * Renders a single-line date header for a conversation list: updateMainUi reads a LocalDate from
 * the inherited data map and writes it, formatted, into the label bound from the inflated layout.
 */
package com.jallafen.android.common.fragments.conversations.views;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ConversationDateHeaderView extends ItemView {

    private static final String TAG = "ConversationDateHeaderView";


    // UI
    @PIView private TextView textLabelView;

    // Constructor
    public ConversationDateHeaderView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_conversation_date_header);
    }

    @PIMethod
    private void setupTextLabelView(TextView textLabelView) {

    }


    @Override
    public void updateMainUi() {

        // The "date" entry must hold a non-null LocalDate; another type fails the cast and null
        // fails at format.
        LocalDate date = (LocalDate) data.get("date");

        // The pattern gives the full weekday name, a comma, the abbreviated month and the unpadded
        // day of month, with names in the default locale.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE, MMM d");

        String dateLabel = date.format(formatter);

        textLabelView.setText(dateLabel);

    }
}
