/*
 * Binds the single text label of ProfileMenuItemCellView and clears it again. The lookup throws,
 * naming the field, if the source lacks a TextView with that id. unbind throws if it is called a
 * second time.
 */
package com.jallafen.android.common.fragments.account.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class ProfileMenuItemCellView_ViewBinding implements Unbinder {

    private ProfileMenuItemCellView target;

    public ProfileMenuItemCellView_ViewBinding(ProfileMenuItemCellView target) {
        // The cell itself is the source, so the label is found among its own children.
        this(target, target);
    }

    public ProfileMenuItemCellView_ViewBinding(ProfileMenuItemCellView target, View source) {
        this.target = target;

        target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    }

    @Override
    public void unbind() {
        ProfileMenuItemCellView target = this.target;
        // A null target means unbind already ran, so the repeated call fails instead of doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLabelView = null;
    }
}
