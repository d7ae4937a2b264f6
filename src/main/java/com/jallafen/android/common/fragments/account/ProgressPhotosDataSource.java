/*
 * Loads one user and that user's progress photos through two independent API requests, then turns
 * the photos into a single-section list of rows for a vertical RecyclerView. requestData starts
 * both requests. Each request has its own loading flag, so calling it again while one is in flight
 * does nothing, and it resets its loaded and failed flags before it starts. On success the
 * response is stored and the view model is resynchronized. Whether a request succeeds or fails,
 * the delegate is told it resolved. generateViewModel builds rows only once the user is present
 * and there is at least one photo.
 */
package com.jallafen.android.common.fragments.account;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.account.views.ProgressPhotosPhotoCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserProgressPhoto;
import com.jallafen.android.common.services.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class ProgressPhotosDataSource extends CollectionDataSource implements MessageDelegate {
    /**
     * The name of showPhoto is stored as each row's "message" entry.
     */
    enum Messages {
        showPhoto
    }

    /**
     * Keys for the inherited loading, loaded and failed state; the two values differ, so each
     * request is tracked separately.
     */
    private final static int REQUEST_USER = 1;
    private final static int REQUEST_USER_PHOTOS = 2;

    private Long userId = null;

    private User user;
    /**
     * Starts as an empty list rather than null, so canShowData returns false until the photos
     * response replaces it wholesale.
     */
    public List<UserProgressPhoto> photos = new ArrayList<>();

    public ProgressPhotosDataSource(RecyclerView recyclerView,
                                    ScreenDataSourceDelegate delegate,
                                    MessageDelegate messageDelegate,
                                    Long userId) {
        super(recyclerView, delegate, messageDelegate);

        this.userId = userId;

        synchronizeViewModel();
    }

    @Override
    protected void configureCollectionLayout() {
        Context context = this.collectionView.getContext();

        LinearLayoutManager linearLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        linearLayout.scrollToPosition(0);
        this.collectionView.setLayoutManager(linearLayout);
    }

    /**
     * The two requests finish in either order, and each success resynchronizes the view model, so
     * rows appear only after both have succeeded.
     */
    public void requestData() {
        this.requestUser();
        this.requestUserPhotos();
    }

    private void requestUser() {
        // Calling this again while the request is still in flight returns here, so at most one
        // user request is outstanding.
        if (isLoading(REQUEST_USER)) {
            return;
        }

        setLoading(REQUEST_USER);
        // Clearing both flags means a retry after a failure starts from a neutral state.
        clearLoaded(REQUEST_USER);
        clearFailed(REQUEST_USER);

        notifyDelegateRequestStarted("user");

        User.show(this.userId, null, Api.HTTPCachePolicy.XOR).done(new DoneCallback<Api.ApiResponse<User>>() {
            public void onDone(final Api.ApiResponse<User> result) {
                ProgressPhotosDataSource.this.clearLoading(REQUEST_USER);
                ProgressPhotosDataSource.this.setLoaded(REQUEST_USER);

                // The user is stored before the delegate is told, so the data-updated notice sees
                // the new value.
                processUserResponse(result.getResult());
                notifyDelegateDataUpdated("user");
            }
        }).fail(new FailCallback() {
            public void onFail(Object result) {
                // A failure leaves any previously loaded user in place.
                ProgressPhotosDataSource.this.clearLoading(REQUEST_USER);
                ProgressPhotosDataSource.this.setFailed(REQUEST_USER);
            }
        }).always(new AlwaysCallback() {
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                // Runs after either done or fail, so every started notice is paired with exactly
                // one resolved notice.
                notifyDelegateRequestResolved("user");
            }
        });
    }

    private void requestUserPhotos() {
        // Same guard and flag order as requestUser, under its own key.
        if (isLoading(REQUEST_USER_PHOTOS)) {
            return;
        }

        setLoading(REQUEST_USER_PHOTOS);
        clearLoaded(REQUEST_USER_PHOTOS);
        clearFailed(REQUEST_USER_PHOTOS);

        notifyDelegateRequestStarted("userPhotos");

        User.photos(this.userId, null, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback<Api.ApiResponse<List<UserProgressPhoto>>>() {
            public void onDone(final Api.ApiResponse<List<UserProgressPhoto>> result) {
                ProgressPhotosDataSource.this.clearLoading(REQUEST_USER_PHOTOS);
                ProgressPhotosDataSource.this.setLoaded(REQUEST_USER_PHOTOS);

                processUserPhotosResponse(result.getResult());
                notifyDelegateDataUpdated("userPhotos");
            }
        }).fail(new FailCallback() {
            public void onFail(Object result) {
                ProgressPhotosDataSource.this.clearLoading(REQUEST_USER_PHOTOS);
                ProgressPhotosDataSource.this.setFailed(REQUEST_USER_PHOTOS);
            }
        }).always(new AlwaysCallback() {
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                notifyDelegateRequestResolved("userPhotos");
            }
        });
    }

    private void processUserResponse(final User user) {
        this.user = user;
        synchronizeViewModel();
    }

    private void processUserPhotosResponse(final List<UserProgressPhoto> photos) {
        this.photos = photos;
        synchronizeViewModel();
    }

    /**
     * Example: a loaded user with an empty photo list gives false, so no rows are built.
     */
    public Boolean canShowData() {
        return this.user != null && this.photos != null && this.photos.size() > 0;
    }

    public void generateViewModel() {
        // Returning here leaves the previous sections untouched and skips the superclass call.
        if (!this.canShowData()) {
            return;
        }

        List<Map<String, Object>> rows = new ArrayList<>();

        for (final UserProgressPhoto photo: this.photos) {
            // "type" selects the cell view class, and "payload" and "photo" both hold the same
            // photo object.
            rows.add(new HashMap<String, Object>() {{
                put("type", ProgressPhotosPhotoCellView.class);
                put("message", Messages.showPhoto.name());
                put("payload", photo);
                put("photo", photo);
            }});
        }

        // A new sections list replaces the old one; three photos give one section with three rows,
        // in response order.
        this.sections = new ArrayList<>();
        this.sections.add(new HashMap<String, Object>() {{
            put("rows", rows);
        }});

        // Called only after sections has been replaced, so the superclass works from the new rows.
        super.generateViewModel();
    }
}
