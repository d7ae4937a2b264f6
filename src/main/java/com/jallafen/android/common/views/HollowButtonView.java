/*
 * A button view that inflates view_hollow_button and reports taps to its message delegate. setupUI
 * runs from the IBView constructor. It binds the title TextView and makes a click anywhere on the
 * view send hollowButtonPressed with null data.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;

public class HollowButtonView extends IBView {

    @BindView(R.id.textView) protected TextView textView;

    public HollowButtonView(Context context) {
        super(context);
    }

    public HollowButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HollowButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupUI(final Context context) {
        ButterKnife.bind(this, LayoutInflater.from(context)
                .inflate(R.layout.view_hollow_button, this, true));

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the enum constant's name as the message string; when there is no delegate,
                // IBView logs it instead.
                notifyMessageDelegate(Messages.hollowButtonPressed.name(), null);
            }
        });
    }

    public enum Messages {
        hollowButtonPressed
    }

    public void setTitle(String title) {
        textView.setText(title);
    }

    /**
     * Sets the left and right padding to the same value and keeps the current top and bottom
     * padding.
     */
    public void setTitleHorizontalPadding(int padding) {
        textView.setPadding(padding, textView.getPaddingTop(),
                padding, textView.getPaddingBottom());
    }
}
