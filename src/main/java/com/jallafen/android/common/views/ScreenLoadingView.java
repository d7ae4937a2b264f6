/*
 * Shows a full-screen loading state with a changeable message. setupUI inflates the layout into
 * this view, and ButterKnife binds messageTextView so that setMessage can write to it.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;

public class ScreenLoadingView extends IBView {
    private static String TAG = "ScreenLoadingView";

    @BindView(R.id.messageTextView)
    protected TextView messageTextView;

    public ScreenLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScreenLoadingView(Context context) {
        super(context);
    }

    @Override
    protected void setupUI(Context context) {
        // Passing true for attachToRoot makes the layout's views children of this view. Binding
        // the returned root fills messageTextView, which stays null until this runs.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_screen_loading, this, true));
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }
}
