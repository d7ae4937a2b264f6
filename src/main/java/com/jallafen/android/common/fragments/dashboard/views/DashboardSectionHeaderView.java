/*
 * Section header with a label, an optional action button and an optional separator line, all
 * driven by data. The button shows only when data has a "buttonMessage". Tapping it forwards that
 * string to the delegate as the message name, so each caller chooses what the button sends.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class DashboardSectionHeaderView extends ItemView {

    //static
    private static final String TAG = DashboardSectionHeaderView.class.getSimpleName();

    //ui
    @BindView(R.id.textLabelView) protected TextView textLabelView;
    @BindView(R.id.actionButtonView) protected Button actionButtonView;
    @BindView(R.id.separatorView) protected View separatorView;

    //constructors
    public DashboardSectionHeaderView(Context context, MessageDelegate messageDelegate) {
        super(context,messageDelegate);
    }

    @Override
    protected void setupUI(Context context){
        super.setupUI(context, R.layout.view_dashboard_section_header);
    }

    @Override
    public void updateMainUi(){
        String labelText = (String) data.get("text");
        String buttonText = (String) data.get("buttonText");
        String buttonMessage = (String) data.get("buttonMessage");


        Boolean separator = true;
        // A missing or false "separator" hides the line; only a Boolean true shows it.
        if (data.get("separator") == null || (Boolean) data.get("separator") == false) {
            separator = false;
        }

        //set ui values
        textLabelView.setText(labelText);
        // The button text is set even when the button ends up hidden.
        actionButtonView.setText(buttonText);

        //set visibilities
        actionButtonView.setVisibility(buttonMessage == null ? View.GONE : View.VISIBLE);
        separatorView.setVisibility(separator == true ? View.VISIBLE : View.GONE);
    }

    //actions
    @OnClick(R.id.actionButtonView)
    public void handleActionButtonViewTap(){
        // The message is read at tap time, so it follows the latest data given to this header.
        notifyMessageDelegate((String) data.get("buttonMessage"), null);
    }
}
