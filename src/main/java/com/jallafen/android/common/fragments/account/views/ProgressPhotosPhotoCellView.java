/*
 * A cell that reads the "photo" entry of its data map and loads that progress photo into a
 * shapeable image view with Picasso.
 */
package com.jallafen.android.common.fragments.account.views;

import android.content.Context;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserProgressPhoto;
import com.jallafen.android.common.views.ItemView;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

public class ProgressPhotosPhotoCellView extends ItemView {

    private static final String TAG = ProgressPhotosPhotoCellView.class.getSimpleName();

    @BindView(R.id.photoImageView)
    protected ShapeableImageView photoImageView;

    public ProgressPhotosPhotoCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_progress_photos_photo_cell);
    }

    @Override
    public void updateMainUi() {
        // A missing entry skips the load, so the image view keeps whatever it already shows; a
        // value of another type throws on the cast.
        UserProgressPhoto photo = (UserProgressPhoto) data.get("photo");
        if (photo != null) {
            // A failed load shows default_image_sm instead of the photo.
            Picasso.get().load(photo.getProgressUrl()).error(R.drawable.default_image_sm).into(photoImageView);
        }
    }

}
