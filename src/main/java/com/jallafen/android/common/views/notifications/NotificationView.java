/*
 * Fills one notification row from a NotificationObject. It loads an avatar, renders the message as
 * HTML, formats the time, and shades the row by read state. The avatar is the notification's own
 * user image when that is non-empty, and otherwise the logged-in user's image. After that, one
 * chain of image options and a load run in every case.
 */
package com.jallafen.android.common.views.notifications;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.user.UserPointsView;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;

public class NotificationView extends RelativeLayout implements IPowerViewSetter<NotificationObject> {

    @PIView private AsyncImageView image;
    @PIView private TypefacedTextView message;
    @PIView private TypefacedTextView timeDisplay;

    public NotificationView(Context context) {
        super(context);
        setupUI(context);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_notifications);
    }

    @Override
    public void setObject(NotificationObject object) {
        // Set the image
        if (StringUtils.stringNotNullOrEmpty(object.getUserimage())) {
            image.setImage(object.getUserimage().replace("\\/",""));
        } else {
            // Get the current user image and use that as the notification image
            User currentUser = User.currentUser();
            // When there is no current user, this call does not set any image URL.
            if (currentUser != null) {
                image.setImage(currentUser.getImageUrl());
            }
        }
        // The dimension values are cast to int, which truncates fractional pixels. The placeholder
        // and the error image are the same drawable, and the transformation is the one
        // UserPointsView shares statically.
        image.noFade()
                .resize((int) this.getResources().getDimension(R.dimen.notification_image_width),
                        (int) this.getResources().getDimension(R.dimen.notification_image_height))
                .setPlaceHolder(R.drawable.default_image_sm)
                .transform(UserPointsView.mTransformation)
                .setError(R.drawable.default_image_sm)
                .load();

        // Set the message
        message.setText(Html.fromHtml(object.getString()));

        // Set the time display
        timeDisplay.setText(DateUtils.getNotificationTimeString(object.getTime()));

        // Set background color
        if (object.isRead()) {
            // Read notifications get the light cell color and unread ones the medium color,
            // applied to both the image and the whole row.
            image.setBackgroundColor(Application.getColorForResource(R.color.cell_normal_light_background_color));
            this.setBackgroundColor(Application.getColorForResource(R.color.cell_normal_light_background_color));
        } else {
            image.setBackgroundColor(Application.getColorForResource(R.color.cell_normal_medium_background_color));
            this.setBackgroundColor(Application.getColorForResource(R.color.cell_normal_medium_background_color));
        }

    }

}
