/*
 * Builds a shareable card for one logged user workout: an inner data source fetches the workout,
 * and updateMainUi then fills in the background image, the workout name and the stats. The share
 * button snapshots the content panel, writes it as a PNG into the cache, exposes it through
 * FileProvider and sends it with ACTION_SEND. The next button opens the workout details screen
 * with close and edit buttons. The top bar is hidden while the fragment is resumed and shown again
 * when it stops. The data source reports request progress to its delegate, which drives
 * updateMainUi.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.adapters.ScreenDataSource;
import com.jallafen.android.common.fragments.ScreenFragment;
import com.jallafen.android.common.fragments.workouts.views.ShareWorkoutStatsView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class ShareWorkoutFragment extends ScreenFragment {
    private static final String TAG = "ShareWorkoutFragment";

    // fragment arguments
    private Long userWorkoutId;
    /**
     * When non-blank, the argument URL takes priority over the URL in Settings.
     */
    private String shareImageUrl;

    // view bindings
    @BindView(R.id.backgroundImageView) protected ImageView backgroundImageView;
    @BindView(R.id.workoutNameLabelView) protected TextView workoutNameLabelView;
    @BindView(R.id.statsView) protected ShareWorkoutStatsView statsView;
    @BindView(R.id.buttonsWrapperView) protected View buttonsWrapperView;

    public ShareWorkoutFragment() {
        fragmentLayout = R.layout.fragment_share_workout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A data source that already has the workout is reused, so the data is not requested again
        // when the view is recreated.
        if (getDataSource() != null && getDataSource().canShowData()) {
            updateMainUi();
        } else {
            Bundle bundle = this.getArguments();
            userWorkoutId = bundle.getLong("userWorkoutId");
            shareImageUrl = bundle.getString("shareImageUrl");
            initDataSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = getMainActivity();
        // Paired with onStop, so the top bar stays hidden only while this screen is showing.
        if (activity != null && activity.getSupportActionBar() != null)
            activity.hideTopBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity activity = getMainActivity();
        if (activity != null && activity.getSupportActionBar() != null)
            activity.showTopBar();
    }

    @Override
    public void handleMessage(String message, Object object) {
        super.handleMessage(message, object);
    }

    @Override
    public void updateMainUi() {
        super.updateMainUi();
        // Nothing below runs until the workout request has stored a result.
        if (! getDataSource().canShowData()) return;

        Settings settings = Settings.getInstance();
        // This local variable shadows the field. The field is tried first, then this Settings
        // value; for example, a blank argument with a Settings URL loads the Settings image.
        String shareImageUrl = settings.getShareWorkoutImageUrl();
        if (StringUtils.isNotBlank(this.shareImageUrl)) {
            Picasso.get().load(this.shareImageUrl).into(backgroundImageView);
        } else if (StringUtils.isNotBlank(shareImageUrl)) {
            Picasso.get().load(shareImageUrl).into(backgroundImageView);
        } else {
            // Resource id 0 clears any previous image when neither URL is available.
            backgroundImageView.setImageResource(0);
        }

        UserWorkout workout = getDataSource().userWorkout;
        workoutNameLabelView.setText(workout.getName());
        statsView.setUserWorkout(workout);
    }

    //
    // UI Events
    //

    @OnClick(R.id.shareButtonView)
    public void handleShareButtonViewTap() {
        // The buttons are hidden during the snapshot so they are left out of the shared image.
        // INVISIBLE keeps their space, so the panel's size does not change.
        buttonsWrapperView.setVisibility(View.INVISIBLE);
        Bitmap bitmap = snapshot(contentPanelView);
        buttonsWrapperView.setVisibility(View.VISIBLE);

        // saveImage returns null if writing the file throws an IOException.
        Uri imageUri = saveImage(bitmap);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the app that receives the intent read the FileProvider content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        startActivity(shareIntent);
    }

    @OnClick(R.id.nextButtonView)
    public void handleNextButtonViewTap() {
        Bundle bundle = new Bundle();
        // Passes the same workout id to the details screen and asks it to show its close and edit
        // buttons.
        bundle.putLong("userWorkoutId", userWorkoutId);
        bundle.putBoolean("showsCloseButton", true);
        bundle.putBoolean("showsEditButton", true);
        Fragment fragment = new UserWorkoutFragmentLegacy();
        fragment.setArguments(bundle);
        getMainActivity().pushFragment(fragment, true);
    }

    //
    // Screenshot
    //

    private Bitmap snapshot(View view) {
        // The view must already be laid out, because Bitmap.createBitmap rejects a width or height
        // of zero.
        Integer width = view.getWidth();
        Integer height = view.getHeight();

        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 panel needs 1080×1920×4 = 8,294,400
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private Uri saveImage(Bitmap image) {
        Uri uri = null;
        try {
            // Files go into a "share" subfolder of the app cache. mkdirs does nothing if the
            // folder already exists.
            File imagesFolder = new File(getContext().getCacheDir(), "share");
            imagesFolder.mkdirs();

            // The millisecond timestamp gives each share its own file name, so earlier images are
            // not overwritten and stay in the folder.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String filename = "share-workout-" + timestamp + ".png";

            File file = new File(imagesFolder, filename);
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            String authority = "com.example.train.own" + ".provider";
            // The authority must match a FileProvider declared for the app with a path that covers
            // the cache "share" folder. If it does not, getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(getContext(), authority, file);
        } catch (IOException e) {
        }
        return uri;
    }

    //
    // Internal helpers
    //

    protected void initDataSource() {
        setDataSource(new ShareWorkoutDataSource(this, this, this.userWorkoutId));
    }

    public ShareWorkoutDataSource getDataSource() {
        return (ShareWorkoutDataSource) super.getDataSource();
    }

    /**
     * An inner class, so it can reach the fragment. It holds the fetched workout, which
     * updateMainUi reads directly.
     */
    public class ShareWorkoutDataSource extends ScreenDataSource {
        // Constants
        private static final int REQUEST_USER_WORKOUT = 0b1;

        // Properties
        private UserWorkout userWorkout;
        private Long userWorkoutId;

        public ShareWorkoutDataSource(ScreenDataSourceDelegate delegate, MessageDelegate messageDelegate, Long userWorkoutId) {
            super(delegate, messageDelegate);

            // required arguments
            this.userWorkoutId = userWorkoutId;
        }

        //
        // ScreenDataSource
        //

        @Override public void requestData() {
            requestUserWorkout();
        }

        /**
         * Becomes true once a successful response has been stored. A failed request leaves it
         * false.
         */
        @Override public Boolean canShowData() {
            return (userWorkout  != null);
        }

        //
        // Requests
        //

        private void requestUserWorkout() {
            // Skips the call while a request is already in flight, then resets the loaded and
            // failed flags for the new attempt.
            if (isLoading(REQUEST_USER_WORKOUT)) return;
            setLoading(REQUEST_USER_WORKOUT);
            clearLoaded(REQUEST_USER_WORKOUT);
            clearFailed(REQUEST_USER_WORKOUT);

            notifyDelegateRequestStarted("userWorkout");

            Map<String, Object> params = UserWorkoutDataSourceLegacy.apiParamsWorkout();
            // Asks the Api for fresh data first, using the same query parameters as the legacy
            // workout details data source.
            UserWorkout.show(userWorkoutId, params, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
                // On success the loading flag is cleared before the result is stored and the
                // delegate is told, so a redraw sees a finished state.
                @Override public void onDone(Object object) {
                    clearLoading(REQUEST_USER_WORKOUT);
                    setLoaded(REQUEST_USER_WORKOUT);
                    Api.ApiResponse response = (Api.ApiResponse) object;
                    processUserWorkoutResponse((UserWorkout) response.getResult());
                    notifyDelegateDataUpdated("userWorkout");
                }
            }).fail(new FailCallback() {
                @Override public void onFail(Object object) {
                    clearLoading(REQUEST_USER_WORKOUT);
                    setFailed(REQUEST_USER_WORKOUT);
                }
            }).always(new AlwaysCallback() {
                // Runs on both success and failure, so the delegate always gets a resolved notice
                // for each started request.
                @Override public void onAlways(Promise.State state, Object object, Object object2) {
                    notifyDelegateRequestResolved("userWorkout");
                }
            });
        }

        private void processUserWorkoutResponse(UserWorkout response) {
            this.userWorkout = response;
        }

    }

}
