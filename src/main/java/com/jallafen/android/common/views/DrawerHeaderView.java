/*
 * Shows the current user's picture and nickname and turns taps into named messages for the message
 * delegate. A profile tap sends profileViewPressed, a long press sends showDebug, and the close
 * button sends closeButtonPressed. setupUI also registers with Messenger for
 * "services::user::data::changed", and handleMessage redraws when that message arrives.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Messenger;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class DrawerHeaderView extends IBView implements Messenger.Observer {

    /**
     * Each constant's name() is the message string passed to the delegate.
     */
    public enum Messages {
        closeButtonPressed,
        profileViewPressed,
        showDebug,
    }

    @BindView(R.id.profileView)
    protected LinearLayout profileView;
    @BindView(R.id.profileImageView)
    protected ImageView profileImageView;
    @BindView(R.id.nameTextView)
    protected TextView nameTextView;

    private Handler headerOnTouchHandler = new Handler();

    public DrawerHeaderView(Context context) {
        super(context);
    }

    public DrawerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupUI(Context context) {
        // With attachToRoot set to true, the layout becomes children of this view, and those
        // children are what ButterKnife binds.
        View view = LayoutInflater.from(context).inflate(R.layout.view_drawer_header, this, true);
        ButterKnife.bind(this, view);
        // After this registration, handleMessage is called when user data changes.
        Messenger.getInstance().register("services::user::data::changed", this);

        profileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyMessageDelegate(Messages.profileViewPressed.name(), null);
            }
        });

        profileView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                notifyMessageDelegate(Messages.showDebug.name(), null);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        // Fills the header once at setup, so it shows data before any change message arrives.
        updateMainUi();
    }

    public void updateMainUi() {

        User user = User.currentUser();

        // With no current user, both fields are cleared so no earlier user's picture or name stays
        // on screen.
        if (user == null) {
            profileImageView.setImageDrawable(null);
            nameTextView.setText("");
        } else {
            // Picasso loads the image asynchronously. The placeholder shows while it loads and
            // also replaces it if the load fails.
            Picasso.get()
                    .load(user.getImageUrl())
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(profileImageView);

            nameTextView.setText(user.getNickname());
        }
    }

    @OnClick(R.id.closeButtonView)
    protected void handleCloseButtonTap() {
        notifyMessageDelegate(Messages.closeButtonPressed.name(), null);
    }

    @Override
    public void handleMessage(String name, Map<String, ?> data) {
        // Any other message name is ignored.
        if (name.equals("services::user::data::changed")) {
            updateMainUi();
        }
    }

}
