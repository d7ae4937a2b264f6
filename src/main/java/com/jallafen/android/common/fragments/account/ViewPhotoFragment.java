/*
 * Photos and the start index arrive as PowerInflater arguments. The pager adapter reads the photos
 * list directly, so every successful server callback that changes the list or a caption calls
 * notifyDataSetChanged afterwards. Both toolbar actions take the photo shown at tap time, go
 * through a dialog, check login and network, then send the request. Failures show the rejection's
 * message in a toast.
 */
package com.jallafen.android.common.fragments.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.account.views.ViewPhotoView;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserProgressPhoto;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.views.EditTextDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * Pages through progress photos ("photos"), starting at "currentIndex". Each page is a ViewPhotoView
 * (the photo, its date and caption); the toolbar edits the shown photo's caption or deletes the
 * photo on the server. Deleting the last photo goes back.
 */
public class ViewPhotoFragment extends AppFragment {

    private static final String TAG = "ViewPhotoFragment";

    @PIArg
    private int currentIndex = 0;

    @PIArg
    private ArrayList<UserProgressPhoto> photos = new ArrayList<>();

    @PIView
    private ViewPager photoPagerView;

    private PhotoPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_view_photo;
        mTitle = getString(R.string.progress_photo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagerAdapter = new PhotoPagerAdapter();
        photoPagerView.setAdapter(pagerAdapter);
        // The pager jumps without a scroll animation; ViewPager clamps an index outside the list
        // to the nearest page.
        photoPagerView.setCurrentItem(currentIndex, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items from the superclass, so only the two items added here are
        // shown.
        menu.clear();

        menu.add(0, R.id.edit, 0, getString(R.string.edit_caption))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, R.id.delete, 0, getString(R.string.delete))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // PowerInflater routes the item clicks to the @PIMenuMethod methods below; nothing in this
        // class calls them directly, which is why their unused warnings are suppressed.
        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    private UserProgressPhoto shownPhoto() {
        // The pager's page number is the list index, because the adapter builds page i from
        // photos.get(i).
        return photos.get(photoPagerView.getCurrentItem());
    }

    @SuppressWarnings("unused")
    @PIMenuMethod
    private void onMenuItemClickEdit() {
        // The photo is captured when the item is tapped, so paging while the dialog is open still
        // edits the photo that was shown then.
        final UserProgressPhoto photo = shownPhoto();

        EditTextDialogBuilder builder = new EditTextDialogBuilder(getActivity(),
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, photo.getCaption());
        builder.setTitle(getString(R.string.edit_caption));
        builder.setNegativeButton(getString(R.string.cancel), null);
        // Save has no click listener of its own; the typed caption reaches updateCaption only
        // through the input check listener's onSuccess.
        builder.setPositiveButton(getString(R.string.save), null);
        builder.setInputCheckListener(new EditTextDialogBuilder.InputCheckListener() {
            @Override
            public void onSuccess(String caption) {
                updateCaption(photo, caption);
            }

            // Input rejected by the builder's check is dropped with no message.
            @Override
            public void onFailure(String caption) {
            }
        });
        builder.create().show();
    }

    @SuppressWarnings("unused")
    @PIMenuMethod
    private void onMenuItemClickDelete() {
        final UserProgressPhoto photo = shownPhoto();

        new AlertDialog.Builder(getActivity()).setCancelable(true)
                .setMessage(getString(R.string.delete_photo_question))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deletePhoto(photo);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    private void updateCaption(final UserProgressPhoto photo, final String caption) {
        // When this check fails, no request is sent and the caption stays unchanged.
        if (!canPerformActionWithLoggedInAndNetwork()) {
            return;
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("caption", caption);

        User.updatePhotoCaption(photo.getProgressPhotoId(), parameters).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // The local caption changes only after the server accepts it, so a failed request
                // leaves the displayed caption as it was.
                photo.setCaption(caption);
                if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                showFailure(rejection);
            }
        });
    }

    private void deletePhoto(final UserProgressPhoto photo) {
        if (!canPerformActionWithLoggedInAndNetwork()) {
            return;
        }

        User.deletePhoto(photo.getProgressPhotoId(), null).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // The photo is removed before the screen check, so the list matches the server
                // even if the screen has gone.
                photos.remove(photo);
                // The fragment may have left the screen while the request ran
                if (getMainActivity() == null || pagerAdapter == null) return;

                // Once the list is empty there is no page to show, so the screen is left.
                // Otherwise the pages are rebuilt; for example, deleting the middle of three
                // photos leaves two pages.
                if (photos.isEmpty()) {
                    getMainActivity().popFragment();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                showFailure(rejection);
            }
        });
    }

    private void showFailure(Object rejection) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), ((Throwable) rejection).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One ViewPhotoView a photo. Pages are rebuilt on every change, so a new caption or a removed
     * photo shows at once.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Map<String, Object> data = new HashMap<>();
            // ViewPhotoView receives the photo under the "photo" key.
            data.put("photo", photos.get(position));

            ViewPhotoView view = new ViewPhotoView(container.getContext());
            view.setData(data);
            // The view is added to the container here and returned as the page key that
            // isViewFromObject matches.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Because every page reports POSITION_NONE, notifyDataSetChanged destroys and rebuilds
            // every page from the current list. For example, after the photo at index 1 of three
            // is deleted, index 1 shows the photo that came after it.
            return POSITION_NONE;
        }
    }
}
