package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.google.android.material.button.MaterialButton;

/**
 * Button that shows a caller-set title and reports taps to its message delegate as "buttonTap".
 */
public class OverlayButtonView extends IBView {

    // region Public Enums

    public enum Messages { buttonTap }

    // endregion Public Enums


    // region Private Properties

    private String buttonTitle = "";

    // endregion Private Properties


    // region Views

    @BindView(R.id.buttonView) protected MaterialButton buttonView;

    // endregion Views


    // region Constructors

    public OverlayButtonView(Context context) {
        super(context);
    }

    public OverlayButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // endregion Constructors

    // region Lifecycle

    @Override
    protected void setupUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_overlay_button, this, true);
        ButterKnife.bind(this, view);

        updateMainUi();
    }

    // endregion Lifecycle


    // region Observers

    protected void updateMainUi() {
        // The title starts as an empty string, so the button shows no text until setButtonTitle is
        // called.
        buttonView.setText(buttonTitle);
    }

    // endregion Observers


    // region Interactions

    @OnClick(R.id.buttonView)
    protected void handleButtonViewTap() {
        notifyMessageDelegate(Messages.buttonTap.name(), null);
    }

    // endregion Interactions


    // region Accessors

    public void setButtonTitle(String value) {
        // Setting the title redraws right away; calling this before setupUI has bound buttonView
        // would hit a null view.
        buttonTitle = value;

        updateMainUi();
    }

    // endregion Accessors
}
