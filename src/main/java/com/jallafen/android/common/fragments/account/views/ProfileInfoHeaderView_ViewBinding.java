/*
 * Wires ProfileInfoHeaderView's nine annotated view fields to children of a source view, and
 * clears them again. Each lookup uses ButterKnife's findRequiredViewAsType, which throws with the
 * quoted field name if the id is absent or the view has another type. The layout must therefore
 * keep every id with a matching widget class. unbind nulls the same fields and works only once per
 * binding.
 */
package com.jallafen.android.common.fragments.account.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.joanzapata.iconify.widget.IconTextView;

public class ProfileInfoHeaderView_ViewBinding implements Unbinder {

    private ProfileInfoHeaderView target;

    /**
     * Uses the target as its own source, since the header inflates its layout into itself.
     */
    public ProfileInfoHeaderView_ViewBinding(ProfileInfoHeaderView target) {
        this(target, target);
    }

    public ProfileInfoHeaderView_ViewBinding(ProfileInfoHeaderView target, View source) {
        this.target = target;

        target.introWrapperView = Utils.findRequiredViewAsType(source, R.id.introWrapperView, "field 'introWrapperView'", FrameLayout.class);
        target.dismissWrapperView = Utils.findRequiredViewAsType(source, R.id.dismissWrapperView, "field 'dismissWrapperView'", FrameLayout.class);
        target.dismissTextView = Utils.findRequiredViewAsType(source, R.id.dismissTextView, "field 'dismissTextView'", IconTextView.class);
        target.settingsWrapperView = Utils.findRequiredViewAsType(source, R.id.settingsWrapperView, "field 'settingsWrapperView'", FrameLayout.class);
        target.userImageView = Utils.findRequiredViewAsType(source, R.id.userImageView, "field 'userImageView'", ImageView.class);
        target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
        target.totalWorkoutsValueLabelView = Utils.findRequiredViewAsType(source, R.id.totalWorkoutsValueLabelView, "field 'totalWorkoutsValueLabelView'", TextView.class);
        target.totalWeightCopyLabelView = Utils.findRequiredViewAsType(source, R.id.totalWeightCopyLabelView, "field 'totalWeightCopyLabelView'", TextView.class);
        target.totalWeightValueLabelView = Utils.findRequiredViewAsType(source, R.id.totalWeightValueLabelView, "field 'totalWeightValueLabelView'", TextView.class);
    }

    @Override
    public void unbind() {
        ProfileInfoHeaderView target = this.target;
        // Clearing target before nulling the fields makes a second unbind throw instead of
        // silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the fields are null, so updateMainUi must not run on an unbound
        // header.
        target.introWrapperView = null;
        target.dismissWrapperView = null;
        target.dismissTextView = null;
        target.settingsWrapperView = null;
        target.userImageView = null;
        target.nameLabelView = null;
        target.totalWorkoutsValueLabelView = null;
        target.totalWeightCopyLabelView = null;
        target.totalWeightValueLabelView = null;
    }
}
