/*
 * Renders a profile header with a dismiss control, a settings control, and the user's photo, name,
 * workout count and total weight lifted. setupUI inflates the layout, binds the child views with
 * ButterKnife, pads the top wrapper for the system window inset and wires both controls to send
 * string messages to the message delegate. Content is drawn by updateMainUi, which does anything
 * only once both a user and a dismiss button type are set. Since setDismissButtonType does not
 * redraw, callers set the type before calling setUser.
 */
package com.jallafen.android.common.fragments.account.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.views.IBView;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class ProfileInfoHeaderView extends IBView {

    private static final String TAG = ProfileInfoHeaderView.class.getSimpleName();

    /**
     * Each constant is sent through name(), so renaming one changes the string the delegate
     * receives.
     */
    public enum Messages {
        dismiss,
        showEditProfile
    }

    /**
     * Chooses the dismiss label: back draws an arrow icon, close draws the word Close.
     */
    public enum DismissButtonType {
        back,
        close
    }

    @BindView(R.id.introWrapperView)
    protected FrameLayout introWrapperView;

    @BindView(R.id.dismissWrapperView)
    protected FrameLayout dismissWrapperView;
    @BindView(R.id.dismissTextView)
    protected IconTextView dismissTextView;
    @BindView(R.id.settingsWrapperView)
    protected FrameLayout settingsWrapperView;

    @BindView(R.id.userImageView)
    protected ImageView userImageView;
    @BindView(R.id.nameLabelView)
    protected TextView nameLabelView;

    @BindView(R.id.totalWorkoutsValueLabelView)
    protected TextView totalWorkoutsValueLabelView;
    @BindView(R.id.totalWeightCopyLabelView)
    protected TextView totalWeightCopyLabelView;
    @BindView(R.id.totalWeightValueLabelView)
    protected TextView totalWeightValueLabelView;

    private User user;
    private DismissButtonType dismissButtonType;

    public ProfileInfoHeaderView(Context context) {
        super(context);
    }

    public ProfileInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_profile_info_header, this, true);

        ButterKnife.bind(this, view);

        // Pads only the top by the system window inset so the header content clears that area, and
        // returns the insets unchanged so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(introWrapperView, new androidx.core.view.OnApplyWindowInsetsListener() {
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                v.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets;
            }
        });

        dismissWrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyMessageDelegate(Messages.dismiss.name(), null);
            }
        });

        settingsWrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyMessageDelegate(Messages.showEditProfile.name(), null);
            }
        });

        // Drawing here after binding does nothing while the user or the dismiss type is still
        // missing.
        updateMainUi();
    }

    /*
    Setters and Getters
     */

    public void setUser(User user) {
        // Redraws at once; a null user leaves the previous content on screen.
        this.user = user;
        updateMainUi();
    }

    public void setDismissButtonType(DismissButtonType dismissButtonType) {
        // Only stored; it takes effect on the next updateMainUi, such as the one the next setUser
        // triggers.
        this.dismissButtonType = dismissButtonType;
    }

    /*
    Update Main UI
     */

    protected void updateMainUi() {
        // Both are needed, because the dismiss label depends on the type and every other field
        // depends on the user.
        if (user != null && dismissButtonType != null) {
            if (dismissButtonType == DismissButtonType.back) {
                // Iconify brace syntax that IconTextView draws as an arrow glyph; setTextSize uses
                // sp, so the icon is 25sp and the Close text 20sp.
                dismissTextView.setText("{fas-fa-arrow-left}");
                dismissTextView.setTextSize(25);
            } else {
                dismissTextView.setText("Close");
                dismissTextView.setTextSize(20);
            }

            // Resetting to the placeholder first means a user with a blank image URL never keeps
            // an earlier user's photo; Picasso then shows the same placeholder while loading and
            // on error.
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_image_placeholder));
            if (StringUtils.isNotBlank(user.getImageUrl())) {
                Picasso.get()
                        .load(user.getImageUrl())
                        .placeholder(R.drawable.profile_image_placeholder)
                        .error(R.drawable.profile_image_placeholder)
                        .into(userImageView);
            }

            nameLabelView.setText(user.getDisplayName());

            // longValue drops any fraction before formatting, so a total of 1234.7 is passed on as
            // 1234.0.
            Double totalWeight = new Double(user.getTotalWeight().longValue());
            // The unit word comes from the same weight value, and the newline splits the label
            // over two lines.
            String totalWeightCopy = "Total " + MetricConversionStrategy.displayWeightUnit(totalWeight) + "\n Lifted";

            totalWorkoutsValueLabelView.setText(MetricConversionStrategy.formatInteger(user.getNumWorkouts()));
            totalWeightCopyLabelView.setText(totalWeightCopy);
            totalWeightValueLabelView.setText(MetricConversionStrategy.displayWeightValue(totalWeight));
        }
    }

}
