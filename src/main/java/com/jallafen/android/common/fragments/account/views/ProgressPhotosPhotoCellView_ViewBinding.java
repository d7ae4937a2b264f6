/*
 * Binds ProgressPhotosPhotoCellView's one image field to the ShapeableImageView with that id and
 * clears it again. The lookup throws if the view is absent or of another class, and unbind throws
 * on a second call.
 */
package com.jallafen.android.common.fragments.account.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.google.android.material.imageview.ShapeableImageView;

public class ProgressPhotosPhotoCellView_ViewBinding implements Unbinder {

    private ProgressPhotosPhotoCellView target;

    public ProgressPhotosPhotoCellView_ViewBinding(ProgressPhotosPhotoCellView target) {
        // The cell is its own source because its layout is inflated into it.
        this(target, target);
    }

    public ProgressPhotosPhotoCellView_ViewBinding(ProgressPhotosPhotoCellView target, View source) {
        this.target = target;

        target.photoImageView = Utils.findRequiredViewAsType(source, R.id.photoImageView, "field 'photoImageView'", ShapeableImageView.class);
    }

    @Override
    public void unbind() {
        ProgressPhotosPhotoCellView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first is what makes a repeated unbind detectable.
        this.target = null;

        target.photoImageView = null;
    }
}
