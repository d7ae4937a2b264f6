/*
 * A navigation bar view that shows a conversation partner's name and profile image from a User.
 * The layout is bound during the IBView constructor, and updateMainUi runs there before any user
 * is set. It runs again on each setUser.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.User;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class NavbarConversationView extends IBView {

    @BindView(R.id.profileImageView) protected ShapeableImageView profileImageView;
    @BindView(R.id.nameTextView) protected TextView nameTextView;

    private User user;

    public NavbarConversationView(Context context) { super(context); }

    public NavbarConversationView(Context context, AttributeSet attrs) { super(context, attrs); }

    public NavbarConversationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUser(User user) {
        this.user = user;
        updateMainUi();
    }

    @Override
    protected void setupUI(Context context) {
        ButterKnife.bind(this, LayoutInflater.from(context)
                .inflate(R.layout.view_navbar_conversation, this, true));
        updateMainUi();
    }

    /**
     * Clears both views first, so a null user leaves them empty. For a user, the name is shown and
     * the placeholder image is set right away. A non-blank image URL also starts a Picasso load
     * that keeps the placeholder while loading and on failure; otherwise the placeholder stays.
     */
    protected void updateMainUi() {
        profileImageView.setImageDrawable(null);
        nameTextView.setText(null);

        if (user != null) {
            nameTextView.setText(user.getDisplayName());

            profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_image_placeholder));
            if (StringUtils.isNotBlank(user.getImageUrl())) {
                Picasso.get()
                        .load(user.getImageUrl())
                        .placeholder(R.drawable.profile_image_placeholder)
                        .error(R.drawable.profile_image_placeholder)
                        .into(profileImageView);
            }
        }
    }

}
