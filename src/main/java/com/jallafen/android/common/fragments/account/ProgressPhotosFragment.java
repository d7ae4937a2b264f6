/*
 * Shows a user's progress photos in a two-column grid and lets the user add new ones from the
 * camera or the gallery. Adding runs from the Add menu item or the empty panel to a context menu,
 * then to the camera (after the CAMERA permission) or the picker, and back into onActivityResult.
 * A picked image is copied to a cache file and sent to AdjustPhotoActivity with request code 77.
 * Camera and adjust results are read from the shared TakePhotoCache bitmap, written to that same
 * file, reloaded downsampled and uploaded, after which the data source is asked for fresh data. A
 * showPhoto message pushes ViewPhotoFragment with every photo and the chosen index.
 */
package com.jallafen.android.common.fragments.account;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.AdjustPhotoActivity;
import com.jallafen.android.common.activities.TakePhotoActivity;
import com.jallafen.android.common.caches.TakePhotoCache;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserProgressPhoto;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.utils.CameraUtils;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.camera.CameraActivity;
import com.lorretor.android.powerinflater.menuitem.PowerMenu;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.joanzapata.iconify.IconDrawable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * This Fragment is the main screen to see photos.
 */
public class ProgressPhotosFragment extends CollectionFragment {

    private final static String TAG = "ProgressPhotosFragment";


    /**
     * Read from the "userId" argument only when a new data source is built; a reused data source
     * keeps its own user.
     */
    private Long userId;
    /**
     * Built in onCreate, so it exists before uploadPhoto can show it.
     */
    private LoadingDialog uploadDialog;

    /**
     * Sets inherited fields that pick this screen's layout and hide the profile button.
     */
    public ProgressPhotosFragment() {
        this.fragmentLayout = R.layout.fragment_progress_photos;
        this.showsProfileButton = false;
    }

    /*
     *  Lifecycle and UI Methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create the upload dialog
        this.uploadDialog = new LoadingDialog(getActivity())
                .setMessage("Uploading...")
                .setFinalMessage("Progress Photo Uploaded")
                .setTimeOut(AppRequest.LONGEST_TIMEOUT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty panel's button is hidden, so a click anywhere on the panel opens the add
        // options instead.
        this.emptyPanelView.setButtonVisibility(View.GONE);
        this.emptyPanelView.setMessage("Start adding photos to keep track of your progress");
        this.emptyPanelView.getTextView().setTextColor(getResources().getColor(R.color.main_color));
        this.emptyPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPhotoOptions();
            }
        });


        // A data source that can already show data is rebound to the newly created list view and
        // refreshed. Otherwise a new one is built for the argument user. Bundle.getLong gives 0
        // when "userId" is absent.
        ProgressPhotosDataSource datasource = this.getDataSource();
        if(datasource != null && datasource.canShowData()){
            this.getDataSource().setCollectionView(this.listView);
            this.getDataSource().requestData();
        }else{
            this.userId = this.getArguments().getLong("userId");
            this.initDataSource();
        }

        // Two columns; SpacingItemDecoration's row arithmetic divides positions by 2 and relies on
        // this.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        this.listView.setLayoutManager(mLayoutManager);
        this.listView.setItemAnimator(new DefaultItemAnimator());

        //Margin for the first column
        int margin = (int) getResources().getDimension(R.dimen.margin);
        // The cast needs the list view's parent to be a FrameLayout. Only a left margin is set
        // because each item adds its own right offset. With margin m this gives m at the left
        // edge, m between the columns and m at the right edge.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.listView.getLayoutParams();
        params.setMargins(margin, 0, 0, 0);
        this.listView.setLayoutParams(params);

        //Add space between each photo
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(margin);
        this.listView.addItemDecoration(itemDecoration);
    }

    /**
     * Gives each grid cell a bottom and right gap of one spacing unit, and doubles the top gap for
     * the first row and the bottom gap for the last row.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int pxSpacing;

        public SpacingItemDecoration(int pxSpace) {
            this.pxSpacing = pxSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = pxSpacing;
            outRect.left = 0;
            outRect.right = pxSpacing;

            Integer itemPosition = parent.getChildAdapterPosition(view);
            // Positions 0 and 1 form the first row of the two-column grid.
            if (itemPosition < 2) {
                outRect.top = pxSpacing * 2;
            }

            // Compares this item's row with the last item's row. Example with 5 items: the last
            // row is (5-1)/2 = 2, so only position 4 gets the doubled bottom, while position 3 is
            // in row 1.
            if ((itemPosition / 2) == ((parent.getAdapter().getItemCount() - 1) / 2)) {
                outRect.bottom = pxSpacing * 2;
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops any items already in the menu, so Add is the only action shown.
        menu.clear();

        IconDrawable plusIcon = new IconDrawable(getContext(), "fas-fa-plus")
                .actionBarSize()
                .color(getResources().getColor(R.color.navigation_bar_button));
        menu.add(0, R.id.add, 0, getString(R.string.add))
                .setIcon(plusIcon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        PowerInflater.setNativeOnMenuItemClicks(this, this.getActivity(), menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the two add options shown by showAddPhotoOptions.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, R.id.takePhoto, 0, getString(R.string.take_photo)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.choosePhoto, 0, getString(R.string.choose_photo)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        PowerMenu.setOnMenuItemClicks(this, this.getMainActivity(), menu);
    }

    // Permission Codes
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 200;


    @Override public boolean onOptionsItemSelected(final android.view.MenuItem item) {
        if (item.getItemId() == R.id.add) {
            this.showAddPhotoOptions();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the content panel only for the duration of this call, so the panel serves as a
     * host for the menu without later long-presses opening it.
     */
    private void showAddPhotoOptions(){
        this.registerForContextMenu(this.contentPanelView);
        this.contentPanelView.showContextMenu();
        this.unregisterForContextMenu(this.contentPanelView);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The camera needs the CAMERA permission. When it is missing it is requested, and the
        // answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE_CAMERA.
        if(item.getItemId() == R.id.takePhoto){
            if(ContextCompat.checkSelfPermission(
                    getActivity(),
                    android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED){
                //Permission was granted
                this.launchCameraPickerScreen();
            }else{
                //Need to request permission
                requestPermissions(
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_CAMERA
                );
            }

        }else if(item.getItemId() == R.id.choosePhoto){
            this.launchLibraryPickerScreen();
        }

        // Reports every item as handled, including ids this method does not match.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch(requestCode){
            // A denial or an empty result array (an interrupted request) leaves the screen as it
            // was.
            case ProgressPhotosFragment.PERMISSION_REQUEST_CODE_CAMERA: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    this.launchCameraPickerScreen();
                }
            }
        }
    }

    /**
     * Context Menu - Camera
     */

    public final static int SELECT_PICTURE = 75;
    public final static int CAMERA_REQUEST = 76;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == ProgressPhotosFragment.SELECT_PICTURE && resultCode == this.getMainActivity().RESULT_OK) {

                Uri selectedImageUri = data.getData();

                // Both the gallery and camera branches write this one cache file, so each new
                // image overwrites the last.
                String photoPath = getActivity().getCacheDir().toString() + "/progress.png";

                //Copies it because this is a content URI, not direct to image path
                InputStream in = getActivity().getContentResolver().openInputStream(selectedImageUri);
                OutputStream out = new FileOutputStream(photoPath);

                this.copyFile(in, out);
                in.close();
                out.close();

                //Now we need to allow the user to adjust the image
                Intent intent = new Intent(getActivity(), AdjustPhotoActivity.class);
                intent.putExtra("photo", photoPath);
                intent.putExtra("isProgress", true);
                // Code 77 marks the adjust screen. Its result is handled by the cache branch
                // below, together with CAMERA_REQUEST.
                this.startActivityForResult(intent, 77);

                // Returning here skips the super call for a handled result.
                return;
            }

            TakePhotoCache cache = TakePhotoCache.getSharedInstance();

            // Camera and adjust results carry the image in TakePhotoCache rather than in the
            // intent. A null bitmap means there is nothing to upload.
            Boolean isPhotoRequest = requestCode == ProgressPhotosFragment.CAMERA_REQUEST || requestCode == 77;
            Boolean isResultOK = resultCode == this.getMainActivity().RESULT_OK;
            if(isPhotoRequest && isResultOK && cache.getBitMap() != null){
                //Save to file
                String photoPath = getActivity().getCacheDir().toString() + "/progress.png";
                OutputStream out = new FileOutputStream(photoPath);
                // PNG is lossless, so the quality argument has no effect on the file written.
                cache.getBitMap().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();


                // Clears the shared bitmap so a later result cannot upload the same image again.
                cache.setBitMap(null);

                this.uploadPhoto(photoPath, cache.getCaption());

                return;
            }

        }catch (Throwable e) {
            Log.e(TAG, "" + e.getMessage());
            Log.e(TAG, "" + e.getStackTrace());
            Debug.getInstance().add(Debug.Level.error, TAG, "" + e.getMessage());
            Debug.getInstance().add(Debug.Level.error, TAG, "" + e.getStackTrace());
        }

        // Reached for other request codes, for results that are not OK, for an empty cache and
        // after a caught error.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void launchCameraPickerScreen(){
        // The "isProgress" extra travels with the camera intent, the picker intent and the adjust
        // intent.
        Intent cameraIntent = TakePhotoActivity.getCameraIntent(this.getMainActivity());
        cameraIntent.putExtra("isProgress", true);
        this.startActivityForResult(cameraIntent, ProgressPhotosFragment.CAMERA_REQUEST);
    }

    private void launchLibraryPickerScreen(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra("isProgress", true);
        this.startActivityForResult(intent, ProgressPhotosFragment.SELECT_PICTURE);
    }

    @Override
    public void handleMessage(String message, Object data) {
        // Only showPhoto is handled here; every other message goes to the superclass.
        if(message.equals(ProgressPhotosDataSource.Messages.showPhoto.name())){
            UserProgressPhoto photo = (UserProgressPhoto) data;
            Bundle args = new Bundle();

            //Set the current index to start at and send all of the photos as a Collection
            int currentIndex = this.getDataSource().photos.indexOf(photo);
            args.putInt("currentIndex", currentIndex);
            // The cast succeeds only if the runtime list class is Serializable.
            args.putSerializable("photos", (Serializable) this.getDataSource().photos);

            Fragment fragment = new ViewPhotoFragment();
            fragment.setArguments(args);
            this.getMainActivity().pushFragment(fragment);
        }else{
            super.handleMessage(message, data);
        }

    }

    @Override
    public void updateMainUi() {
        super.updateMainUi();
        if(!this.getDataSource().canShowData()){
            //TODO: if empty
        }
    }

    private void uploadPhoto(String imageFileUrl, String caption) {

        // The dialog is shown before decoding, so it also covers the time loadImage takes.
        this.uploadDialog.show();


        //Load the bitmap
        Bitmap bitMap = this.loadImage(imageFileUrl);

        //Upload the photo to the server
        User.progress(User.currentUser().getUserId(), bitMap, caption).done(new DoneCallback() {
            @Override
            public void onDone(Object arg) {
                uploadDialog.dismiss();
                // Refreshes the grid so the new photo appears.
                getDataSource().requestData();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object arg) {
                uploadDialog.showError("Upload Failed");
                // The fail value is cast to Throwable to get its message.
                Toast.makeText(ProgressPhotosFragment.this.getActivity(), ((Throwable) arg).getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }


    /*
     * Helper methods
     */

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1. Closing both streams is left to the caller.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Decodes the file in two passes: the first reads only the bounds, the second decodes a sample
     * scaled toward 200 by 200. It then rotates the result to match the EXIF orientation.
     */
    protected Bitmap loadImage(String imageFilePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Only the width and height are filled in; no pixels are allocated.
            options.inJustDecodeBounds = true;

            FileInputStream in = new FileInputStream(imageFilePath);

            BitmapFactory.decodeStream(in, null, options);
            in.close();
            in = new FileInputStream(imageFilePath);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

            //Sample size is computed from the bounds read above
            decodeOptions.inSampleSize = CameraUtils.calculateInSampleSize(options, 200, 200);

            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
            in.close();
            //Check if we need to fix the rotation
            int rotate = CameraActivity.getExifOrientation(imageFilePath);

            // A positive value is applied through postRotate, which takes degrees. Zero or
            // negative values leave the bitmap as decoded.
            if (rotate > 0) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(rotate);
                // Passing true filters the pixels while rotating, which smooths the rotated image.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        rotateMatrix, true);
            }

            return bitmap;
        } catch (Throwable e) {
            Log.e(TAG, "" + e.getMessage());
            Log.e(TAG, "" + e.getStackTrace());
            Debug.getInstance().add(Debug.Level.error, TAG, "" + e.getMessage());
            Debug.getInstance().add(Debug.Level.error, TAG, "" + e.getStackTrace());
        }
        // Any failure to open, decode or rotate ends here with null.
        return null;
    }

    //Sets a properly configured data source object
    protected void initDataSource(){
        // Binds the new data source to the current list view with the user id read in
        // onViewCreated.
        this.setDataSource(new ProgressPhotosDataSource(this.listView, this, this, this.userId));
    }

    @Override
    public ProgressPhotosDataSource getDataSource() {
        // Narrows the inherited data source so callers can reach canShowData and photos.
        return (ProgressPhotosDataSource) super.getDataSource();
    }
}
