/*
 * Shows the current user's profile image in the navigation bar and reports taps on the whole view.
 * setupUI inflates and binds the layout, sends profileButtonPressed to the message delegate on
 * click, subscribes to the Messenger singleton for user data changes, and renders once. Each later
 * change notice re-runs updateMainUi, which reads User.currentUser() fresh on every call.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Messenger;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class NavbarProfileView extends IBView implements Messenger.Observer {

    // region Public Enums

    public enum Messages { profileButtonPressed }

    // endregion Public Enums


    // region Views

    @BindView(R.id.imageView) protected ImageView imageView;

    // endregion Views


    // region Constructors

    public NavbarProfileView(Context context) {
        super(context);
    }

    public NavbarProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavbarProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // endregion Constructors

    // region Lifecycle

    @Override
    protected void setupUI(Context context) {
        // The layout is inflated with this view as its attached root, then bound, so imageView is
        // filled in before updateMainUi uses it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_navbar_profile, this, true);
        ButterKnife.bind(this, view);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyMessageDelegate(Messages.profileButtonPressed.name(), null);
            }
        });

        // Registering under this exact name is what lets handleMessage react, so the string must
        // match the check there.
        Messenger.getInstance().register("services::user::data::changed", this);

        updateMainUi();
    }

    // endregion Lifecycle


    // region Observers

    protected void updateMainUi() {
        User currentUser = User.currentUser();
        if (currentUser == null) {
            imageView.setImageDrawable(null);
        } else {
            String imageUrl = currentUser.getImageUrl();
            // Blank or whitespace-only URLs become null because Picasso shows the placeholder for
            // a null path but rejects an empty one, so a value of "  " ends up as the placeholder
            // image.
            if (imageUrl != null && imageUrl.trim().isEmpty()) {
                imageUrl = null;
            }
            Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(imageView);
        }
    }

    // endregion Observers

    // region Messenger.Observer

    @Override
    public void handleMessage(String name, Map<String,?> object) {
        if (name.equals("services::user::data::changed")) {
            updateMainUi();
        }
    }

    // endregion Messenger.Observer
}
