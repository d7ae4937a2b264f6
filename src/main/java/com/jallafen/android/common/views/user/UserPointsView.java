/*
 * Shows the current user's name, avatar, points left until the next level and an animated level
 * progress bar. refresh() goes through BackgroundExecutor, but the background task only posts a
 * Runnable back to this view, so reading the user and touching views happen on the UI thread.
 * setUserProgress turns the level completion into a whole-number bar value kept in mPoints. A
 * change starts a chain of ProgressRunner steps on mHandler that raise the bar by 10 every 20 ms.
 * The points text and the progress bar start hidden after inflation.
 */
package com.jallafen.android.common.views.user;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.jallafen.android.common.utils.RoundedTransformation;
import com.jallafen.android.common.utils.UnitsWrapper;
import com.jallafen.android.common.views.AsyncImageView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.util.ViewUtils;
import com.lorretor.android.widget.PressStateLinearLayout;

public class UserPointsView extends PressStateLinearLayout {

    public UserPointsView(Context context) {
        super(context);
        setupUI(context);
    }
    public UserPointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }
    public UserPointsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    // Private Vars
    // ------------
    private Handler mHandler = new Handler();
    /**
     * Last target bar value, completion times 1000. It starts at 0, so a completion of 0 on first
     * use posts no animation.
     */
    private int mPoints;
    /**
     * Built once when the class is first loaded and shared by every instance, so
     * Application.getInstance() must already be usable at that moment.
     */
    public static RoundedTransformation mTransformation = new RoundedTransformation(DeviceInfo.dip(3,Application.getInstance()), 0);

    // UI References
    // -------------
    @PIView
    private TextView userName;
    @PIView
    private TextView pointsForUser;
    @PIView
    private AsyncImageView image;

    @PIView
    private ProgressBar progressUserPoints;


    // Private Methods
    // ---------------
    protected void setupUI(final Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_points);
        pointsForUser.setVisibility(View.GONE);
        progressUserPoints.setVisibility(View.GONE);
    }

    protected void setUserName(String newName) {
        userName.setText(newName);
    }

    protected void setUserPoints(long points, int level) {
        // For points 1500 and level 4 the text reads the getThousands form of 1500 followed by "
        // Points to Level 5".
        pointsForUser.setText(UnitsWrapper.getThousands(points) + " Points to Level " + (level + 1));
    }

    protected void setUserProgress(final double progress) {
        // The cast truncates, so a completion of 0.456 gives 456 and 0.9999 gives 999. Equal
        // results skip the animation.
        int points = (int)(progress * 1000);
        if(points != mPoints) {
            mPoints = points;
            // Each change starts a new chain from 0. A chain still running is not cancelled, but
            // it reads the updated mPoints, so every chain ends by setting the bar to the new
            // value.
            mHandler.post(new ProgressRunner(0));
        }
    }

    // Animates the progress bar up to mPoints in steps of 10
    private class ProgressRunner implements Runnable {
        private final int start;
        ProgressRunner(int start) {
            this.start = start;
        }
        public void run() {
            // The step of 10 can pass the target, so the last step sets mPoints exactly. With
            // mPoints 456 the bar goes 0, 10, ... 450, then start 460 sets 456, taking about 46
            // steps of 20 ms.
            if(start>=mPoints) {
                progressUserPoints.setProgress(mPoints);
                mHandler.removeCallbacks(this);
                return;
            }
            progressUserPoints.setProgress(start);
            // start is final, so each step posts a new runner holding the next value rather than
            // reposting itself.
            mHandler.postDelayed(new ProgressRunner(start+10), 20);
        }
    }

    // Public Methods
    // --------------
    public void refresh() {

        BackgroundExecutor.processOnBackground(new Runnable() {


            @Override
            public void run() {
                // View.post queues the update on the UI thread. User.currentUser() is therefore
                // read there, not on the background thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        final User user = User.currentUser();

                if(user != null) {
                    setUserName(user.getNickname());
                    boolean isPremium = false;
                    if(User.currentUser()!=null){
                        isPremium = User.currentUser().getIsPremium();
                    }
                    // set user level text
                    setUserPoints(user.getPointsUntilNextLevel(), user.getLevel().intValue());
                    // set user progress
                    setUserProgress(user.getLevelCompletion());

                    // The avatar is loaded only when the URL is non-empty; otherwise no image call
                    // is made for a signed-in user.
                    if(StringUtils.stringNotNullOrEmpty(user.getImageUrl())){

                        image.setImage(user.getImageUrl())
                                .transform(mTransformation)
                                .setPlaceHolder(R.drawable.profile_image_placeholder)
                                .setCenterCrop()
                                .resize(
                                (int)getResources().getDimension(R.dimen.user_profile_img_width),
                                (int)getResources().getDimension(R.dimen.user_profile_img_height))
                                .noFade()
                                .load();
                    }
                } else {
                    // Guest case: name from resources, progress bar and points text hidden,
                    // placeholder image with the same rounded transform.
                    setUserName(Application.getInstance().getString(R.string.guest));
                    ViewUtils.setViewsGone(progressUserPoints,pointsForUser);
                    image.setImage(R.drawable.profile_image_placeholder)
                            .transform(mTransformation)
                            .load();
                }
                    }
                });
            }
        });


    }


    // Accessor Methods
    // ----------------
    public TextView getUserName() {
        return userName;
    }

    /**
     * UserMenuView uses this to turn the points text white.
     */
    public TextView getPointsForUser() {
        return pointsForUser;
    }

    public AsyncImageView getImage() {
        return image;
    }

    public ProgressBar getProgressUserPoints() {
        return progressUserPoints;
    }
}
