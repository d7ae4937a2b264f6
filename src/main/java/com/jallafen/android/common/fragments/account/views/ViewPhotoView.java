/*
 * Shows one progress photo with a caption built from its update time and optional caption text.
 * Every constructor inflates the layout through PowerInflater before the @PIView fields are used.
 * setData then pulls the photo out of a map and draws it, and getImage hands back the image view's
 * current drawable.
 */
package com.jallafen.android.common.fragments.account.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.UserProgressPhoto;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ViewPhotoView extends FrameLayout {

    private static final String TAG = ViewPhotoView.class.getSimpleName();

    protected UserProgressPhoto photo;
    /**
     * Kept as given; only its "photo" entry is read.
     */
    protected Map data;

    @PIView
    private ImageView photoImageView;

    @PIView
    private TextView captionTextView;

    public ViewPhotoView(Context context) {
        super(context);
        setupUI(context);
    }

    public ViewPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public ViewPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_photo_view);
    }

    /**
     * A null map throws on get; a map without a photo leaves the view unchanged.
     */
    public void setData(Map data) {
        this.data = data;
        photo = (UserProgressPhoto) data.get("photo");
        updateMainUi();
    }

    private void updateMainUi() {
        if (photo != null) {
            Picasso.get().load(photo.getProgressUrl()).error(R.drawable.default_image_sm).into(photoImageView);

            // Dividing getMillis by 1000 passes whole seconds to DateUtils.getBirthday and drops
            // the remainder, so 90,500 ms becomes 90. A non-blank caption is appended after " - ",
            // otherwise the date text stands alone.
            String caption = (StringUtils.isNotBlank(photo.getCaption())) ? DateUtils.getBirthday(photo.getUpdtedAt().getMillis() / 1000) + " - " + photo.getCaption() : DateUtils.getBirthday(photo.getUpdtedAt().getMillis() / 1000);
            captionTextView.setText(caption);
        }
    }

    /**
     * Returns whatever the image view holds at this moment, which after a failed load is
     * default_image_sm.
     */
    public Drawable getImage() {
        return photoImageView.getDrawable();
    }
}
