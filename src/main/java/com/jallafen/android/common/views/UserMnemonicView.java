/*
 * A round avatar that shows a user's or a client's initials, plus their image when an image URL is
 * present. dispatchDraw clips every child to an ellipse the size of the view. Each setUser or
 * setClient call rebuilds the content, and a set user takes precedence over a set client.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Client;
import com.jallafen.android.common.models.User;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import org.apache.commons.lang3.StringUtils;

public class UserMnemonicView extends FrameLayout {
    @PIView
    private AsyncImageView userImageView;
    @PIView
    private TextView userInitialsView;

    private User user;
    private Client client;

    public UserMnemonicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public UserMnemonicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserMnemonicView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_mnemonic);

        userImageView.setHasSpinner(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        int w = getWidth();
        int h = getHeight();
        // Radii of half the width and height turn the rounded rectangle into an ellipse, or a
        // circle for a square view. For example, 80x80 gives radii 40 and 40. Integer division
        // drops the half pixel on odd sizes.
        float xRadius = (float) (w / 2);
        float yRadius = (float) (h / 2);
        RectF rect = new RectF(0, 0, w, h);
        path.addRoundRect(rect, xRadius, yRadius, Path.Direction.CW);
        // Clipping before super.dispatchDraw cuts both the image and the initials to the shape.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    public void setUser(User user) {
        this.user = user;

        updateMainUi();
    }

    public void setClient(Client client) {
        this.client = client;

        updateMainUi();
    }

    private void updateMainUi() {
        // Clears the initials, hides the image and drops its drawable first. This way nothing from
        // an earlier user or client remains when neither is set or the new one has no image.
        userInitialsView.setText("");
        userImageView.setVisibility(View.GONE);
        userImageView.getImageView().setImageDrawable(null);

        if (user != null) {
            userInitialsView.setText(user.initials());
            String imageUrl = user.getImageUrl();
            if (StringUtils.isNotEmpty(imageUrl)) {
                userImageView.setVisibility(View.VISIBLE);
                userImageView.setImage(imageUrl).load();
            }
        } else if (client != null) {
            userInitialsView.setText(client.initials());
            String imageUrl = client.getImageUrl();
            if (StringUtils.isNotEmpty(imageUrl)) {
                userImageView.setVisibility(View.VISIBLE);
                userImageView.setImage(imageUrl).load();
            }
        }
    }
}
