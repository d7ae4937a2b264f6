/*
 * An error panel with a message label and a retry button, inflated from view_screen_error and
 * bound by id in setupUI. A retry tap sends the reload message name with no payload through
 * notifyMessageDelegate. Callers can set the message text and reach the button, but not the label
 * itself.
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

public class ScreenErrorView extends IBView {

    private static String TAG = ScreenErrorView.class.getSimpleName();

    @BindView(R.id.messageTextView)
    protected TextView messageTextView;
    @BindView(R.id.retryButtonView)
    protected Button retryButtonView;

    public ScreenErrorView(Context context) {
        super(context);
    }

    public ScreenErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        // inflate attaches the layout to this view and returns this view, which bind then searches
        // for the ids.
        View inflator = LayoutInflater.from(context).inflate(
            R.layout.view_screen_error,
            this,
            true
        );
        // Until this runs, messageTextView and retryButtonView are null, so setMessage needs
        // setupUI first.
        ButterKnife.bind(this, inflator);
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    public Button getButtonView() {
        return retryButtonView;
    }

    /**
     * Package-private, so the binding class in the same package can call it.
     */
    @OnClick(R.id.retryButtonView)
    void handleRetryButtonTap() {
        notifyMessageDelegate(
            ScreenFragment.Messages.reload.name(),
            null
        );
    }

}
