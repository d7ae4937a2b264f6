/*
 * An empty-state panel with a message label and a retry button. setupUI inflates view_screen_empty
 * into this view and binds the annotated fields and click handler. A retry tap sends the reload
 * message name through notifyMessageDelegate. Unlike the error panel, it also exposes the label
 * and lets callers hide or show the button.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ScreenFragment;

public class ScreenEmptyView extends IBView {

    private static String TAG = ScreenEmptyView.class.getSimpleName();

    @BindView(R.id.messageTextView)
    protected TextView messageTextView;
    @BindView(R.id.retryButtonView)
    protected Button retryButtonView;

    public ScreenEmptyView(Context context) {
        super(context);
    }

    public ScreenEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        // With this view as root and attachToRoot true, inflate returns this view itself, so bind
        // searches the whole panel for the ids.
        View inflator = LayoutInflater.from(context).inflate(
            R.layout.view_screen_empty,
            this,
            true
        );
        // The message and button fields stay null until this runs, so setMessage and the getters
        // need setupUI to have happened.
        ButterKnife.bind(this, inflator);
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    public TextView getTextView() {
        return messageTextView;
    }

    public Button getButtonView() {
        return retryButtonView;
    }

    /**
     * Takes a View visibility constant such as View.GONE or View.VISIBLE.
     */
    public void setButtonVisibility(int visibility) {
        retryButtonView.setVisibility(visibility);
    }

    /**
     * Sends only the enum constant's name, the string reload, with a null payload.
     */
    @OnClick(R.id.retryButtonView)
    protected void handleRetryButtonTap() {
        notifyMessageDelegate(
            ScreenFragment.Messages.reload.name(),
            null
        );
    }

}
