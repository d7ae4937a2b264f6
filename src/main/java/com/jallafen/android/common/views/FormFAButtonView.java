/*
 * A tappable button with an icon-capable text title. Taps on buttonView are sent to the message
 * delegate as formFAButtonTapped, and setTitle changes the text shown.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.joanzapata.iconify.widget.IconTextView;

public class FormFAButtonView extends IBView {

    public enum Messages {
        formFAButtonTapped
    }



    @BindView(R.id.textView)
    protected IconTextView textView;

    public FormFAButtonView(Context context) {
        super(context);
    }

    public FormFAButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormFAButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_form_fa_button_view, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * ButterKnife wires this handler to buttonView when setupUI binds the view.
     */
    @OnClick(R.id.buttonView)
    protected void handleButtonTap() {
        notifyMessageDelegate(Messages.formFAButtonTapped.name(), null);
    }

    /**
     * Requires setupUI to have bound textView, because it is dereferenced without a null check.
     */
    public void setTitle(String title) {
        textView.setText(title);
    }

}
