/*
 * A form text field with a left-hand area that shows either an icon glyph or a text label. Both
 * come from the FormEditTextView XML attributes. After the super constructor, each constructor
 * calls applyAttributes, which reads the title and icon attributes and lays out the left area to
 * suit them. applyAttributes dereferences the bound views, so they must already be bound by then.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;
import com.lorretor.android.device.DeviceInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.joanzapata.iconify.widget.IconTextView;

public class FormEditTextView extends IBView {

    @BindView(R.id.leftWrapperView)
    protected LinearLayout leftWrapperView;
    @BindView(R.id.leftImageTextView)
    protected IconTextView leftImageTextView;
    @BindView(R.id.leftSeparatorView)
    protected View leftSeparatorView;
    @BindView(R.id.textInputLayout)
    protected TextInputLayout textInputLayout;
    @BindView(R.id.editText)
    protected TextInputEditText editText;

    public FormEditTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public FormEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public FormEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    @Override
    protected void setupUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_form_edit_text, this, true);
        ButterKnife.bind(this, view);

    }

    /**
     * Does nothing when there are no attributes, as with the code-only constructor.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {

            // The TypedArray has to be recycled, so everything after this runs inside try/finally.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FormEditTextView);

            try {
                // Index 0 is the first attribute in the FormEditTextView styleable. A null or
                // empty value leaves the current hint unchanged.
                String leftTitle = array.getString(0);

                if (!TextUtils.isEmpty(leftTitle)) {
                    textInputLayout.setHint(leftTitle);
                }

                // Index 1 is the second styleable attribute. If it is null, the left area keeps
                // its layout defaults.
                String leftIcons = array.getString(1);

                if (leftIcons != null) {
                    leftImageTextView.setText(leftIcons);
                    // Text beginning with "{fa" is taken as an icon token. The icon is centred in
                    // a box as wide as the form field height, there is no separator, and the
                    // floating hint is on.
                    if (leftIcons.startsWith("{fa")) {
                        leftImageTextView.setGravity(Gravity.CENTER);
                        leftSeparatorView.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftWrapperView.getLayoutParams();
                        params.width = (int) getResources().getDimension(R.dimen.form_edit_text_height);
                        leftWrapperView.setLayoutParams(params);
                        textInputLayout.setHintEnabled(true);
                    } else {
                        // Any other text is a right-aligned label in a 130dp column, with a
                        // separator shown and the floating hint turned off.
                        leftImageTextView.setGravity(Gravity.RIGHT);
                        leftSeparatorView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftWrapperView.getLayoutParams();
                        params.width = DeviceInfo.dp(130);
                        leftWrapperView.setLayoutParams(params);
                        textInputLayout.setHintEnabled(false);

                        // Only the top padding changes, to 12dp, because with the hint off the
                        // text no longer sits under a floating label.
                        editText.setPadding(editText.getPaddingLeft(), DeviceInfo.dp(12), editText.getPaddingRight(), editText.getPaddingBottom());
                    }
                }

            } finally {
                // Recycling in finally returns the array even if a cast or lookup above throws.
                array.recycle();
            }
        }
    }

}
