/*
 * Shows the current user's level, rank and points as three label and value pairs, with a
 * UserPointsView embedded in the same layout. Construction inflates and styles the views once and
 * hides the stats row. refresh() fills in the values and also asks the embedded points view to
 * reload, so it has to be called after construction before anything but placeholders appears.
 */
package com.jallafen.android.common.views.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.UnitsWrapper;
import com.jallafen.android.common.views.TwoTextView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.NumberFormat;

public class UserMenuView extends RelativeLayout {

    public UserMenuView(Context context) {
        super(context);
        setupUI(context);
    }
    public UserMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }
    public UserMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    // UI References
    // -------------
    @PIView
    private TwoTextView level;
    @PIView
    private TwoTextView rank;
    @PIView
    private TwoTextView points;
    @PIView
    private UserPointsView userPointsView;
    @PIView
    private View statsView;

    // Private Methods
    // ---------------
    protected void setupUI(final Context context) {
        // The @PIView fields are used right after this call, so the inflation has to come before
        // the color and visibility lines below.
        PowerInflater.inflate(this, context, R.layout.view_user_menu);
        setTextColors(context, level, rank, points);
        userPointsView.getPointsForUser().setTextColor(context.getResources().getColor(android.R.color.white));
        statsView.setVisibility(View.GONE);
    }

    /**
     * Each view passed gets the same orange main color and grey sub color; called with no views,
     * the loop does nothing.
     */
    private void setTextColors(Context context, TwoTextView... textViews) {
        for (TwoTextView textView : textViews) {
            textView.setMainTextColor(context.getResources().getColor(R.color.menu_player_stats_orange));
            textView.setSubTextColor(context.getResources().getColor(R.color.menu_player_stats_grey));
        }
    }
    // Public Methods
    // --------------

    public void refresh() {
        // The user is read once at the start; when it is null, every value shows "---" and the
        // labels are still set.
        final User user = User.currentUser();
        userPointsView.refresh();

        level.setSubText(getResources().getString(R.string.level));
        // Rank and points labels are uppercased with the default locale, while the level label is
        // used as stored.
        rank.setSubText(getResources().getString(R.string.rank).toUpperCase());
        points.setSubText(getResources().getString(R.string.points).toUpperCase());

        level.setPressStateDisabled(true);
        rank.setPressStateDisabled(true);
        points.setPressStateDisabled(true);

        if (user != null) {
            level.setMainText(user.getLevel() + "");
            // NumberFormat.getInstance() groups digits by the default locale, so a rank of 12345
            // shows as "12,345" in an English locale.
            rank.setMainText(NumberFormat.getInstance().format(user.getRank()) + "");
            points.setMainText(UnitsWrapper.getThousands(user.getPoints()) + "");
        } else {
            level.setMainText("---");
            rank.setMainText("---");
            points.setMainText("---");
        }
    }
}
