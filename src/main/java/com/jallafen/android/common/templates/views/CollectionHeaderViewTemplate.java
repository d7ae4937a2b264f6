/*
 * Item view for a header that inflates its own header layout and, when its button is tapped,
 * forwards a message named by the buttonMessage entry in its data to its message delegate.
 */
package com.jallafen.android.common.templates.views;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class CollectionHeaderViewTemplate extends ItemView {
    private static final String TAG = "CollectionHeaderViewTemplate";

    @BindView(R.id.textLabelView)
    protected TextView textLabelView;

    @BindView(R.id.actionButtonView)
    protected Button actionButtonView;

    public CollectionHeaderViewTemplate(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_collection_header_template);
    }

    @Override
    public void updateMainUi() {

    }

    @OnClick(R.id.actionButtonView)
    public void handleActionButtonViewTap() {
        // data must hold a String under buttonMessage, or the cast throws ClassCastException; the
        // message carries a null payload.
        notifyMessageDelegate((String) data.get("buttonMessage"), null);
    }
}
