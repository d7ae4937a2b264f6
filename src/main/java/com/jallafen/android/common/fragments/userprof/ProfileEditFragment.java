/*
 * Lets the signed-in user edit a profile by working on a clone of the current user, so edits stay
 * on that copy instead of the shared user object. The form is filled from the clone when the view
 * is created, and form values are written back only when Save is tapped. A new photo comes either
 * from the camera screen or from the system picker; a picked image is copied to a cache file and
 * sent through an adjust screen. Both routes end by reading a bitmap from the shared photo cache
 * and writing it to the same cache file, whose path is kept for upload. Saving checks the nickname
 * and the login and network state, then sends the fields plus a downscaled bitmap; other buttons
 * request a password-recovery email or delete the account, which also clears local data and
 * restarts at the splash screen.
 */
package com.jallafen.android.common.fragments.userprof;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.activeandroid.manager.DBManagerRuntime;
import com.activeandroid.manager.SingleDBManager;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.AdjustPhotoActivity;
import com.jallafen.android.common.activities.SplashActivity;
import com.jallafen.android.common.activities.TakePhotoActivity;
import com.jallafen.android.common.caches.InProgressWorkoutFormCache;
import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.caches.TakePhotoCache;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.jallafen.android.common.utils.CameraUtils;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.jallafen.android.common.views.FormEditTextView;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.camera.CameraActivity;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.bundle.Bundler;
import com.lorretor.android.powerinflater.bundle.PISave;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.menuitem.PowerMenu;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ProfileEditFragment extends AppFragment {

    private static final String TAG = "ProfileEditFragment";

    /**
     * Request codes for startActivityForResult. The adjust-photo screen is started with the
     * literal code 77, and onActivityResult treats 77 like CAMERA_REQUEST.
     */
    public static final int SELECT_PICTURE = 75;
    public static final int CAMERA_REQUEST = 76;

    /**
     * Working copy of the signed-in user that every edit goes into. It is saved by
     * onSaveInstanceState and reloaded in onViewStateRestored.
     */
    @PISave
    private User currentUser;

    /**
     * Set to true once a new photo has been written to the cache file and shown.
     */
    @PISave
    private volatile boolean isPictureChanged = false;


    @PIView
    private MaterialCardView profileImageWrapperView;

    @PIView
    private ImageView profileImageView;

    @PIView
    private FormEditTextView firstNameContainerView;
    /**
     * Only the containers are injected, so each inner text field is looked up inside its container
     * in onViewCreated.
     */
    private TextInputEditText firstName;

    @PIView
    private FormEditTextView lastNameContainerView;
    private TextInputEditText lastName;

    @PIView
    private FormEditTextView nicknameContainerView;
    private TextInputEditText nickname;

    @PIView
    private Spinner genderSpinnerView;

    @PIView
    private FormEditTextView birthdateContainerView;
    private TextInputEditText birthdate;

    @PIView
    private FormEditTextView zipCodeContainerView;
    private TextInputEditText zipCode;

    /**
     * Progress dialogs for saving, password recovery and account deletion, built once in onCreate
     * and reused on every tap; each has a working message and a final message.
     */
    private LoadingDialog savingDialog;
    private LoadingDialog recoverDialog;

    private LoadingDialog deleteDialog;

    /**
     * Path of the newly captured photo file. It is reset to null at the start of every
     * onActivityResult and set only when a photo result is processed, so saveChanges sends an
     * image only if the latest result delivered a photo.
     */
    private String mImagePath;

    /**
     * Blocks a second birthdate dialog while one is open; the dialog's dismiss listener clears it.
     */
    private boolean isBirthdayDialogShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout id and title are set in onCreate, so they are in place before the view is
        // created later in the lifecycle.
        mLayout = R.layout.fragment_profile_edit;

        // Cloning keeps unsaved edits off the shared current-user object.
        if (currentUser == null) currentUser = User.currentUser().clone();

        // The title is the nickname as it stood at creation, so later edits to the nickname field
        // do not change it.
        mTitle = currentUser.getNickname();

        // Only the save dialog gets a timeout, and it uses the long request timeout.
        savingDialog = new LoadingDialog(getMainActivity())
                .setMessage(this.getString(R.string.alert_updating_user_profile))
                .setFinalMessage(this.getString(R.string.alert_user_profile_updated))
                .setTimeOut(AppRequest.LONG_TIMEOUT);

        recoverDialog = new LoadingDialog(getActivity())
                .setMessage(getString(R.string.recovering))
                .setFinalMessage(getString(R.string.recovery_email_sent_message));

        deleteDialog = new LoadingDialog(getActivity())
                .setMessage(getString(R.string.deleting))
                .setFinalMessage(getString(R.string.account_deleted_message));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must run before populateEditFields, which writes into the fields they
        // return.
        firstName = firstNameContainerView.findViewById(R.id.editText);
        lastName = lastNameContainerView.findViewById(R.id.editText);
        nickname = nicknameContainerView.findViewById(R.id.editText);
        genderSpinnerView = (Spinner) findViewById(R.id.genderSpinnerView);
        birthdate = birthdateContainerView.findViewById(R.id.editText);
        zipCode = zipCodeContainerView.findViewById(R.id.editText);

        firstName.setInputType(InputType.TYPE_CLASS_TEXT);
        lastName.setInputType(InputType.TYPE_CLASS_TEXT);
        nickname.setInputType(InputType.TYPE_CLASS_TEXT);
        // The zip code field opens a numeric keyboard, while the name fields use plain text.
        zipCode.setInputType(InputType.TYPE_CLASS_NUMBER);

        // On every selection, the spinner's first child (the view showing the current choice) is
        // restyled to the body text style and edit-text colour, with 12dp left padding, so it
        // matches the text fields.
        genderSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // font
                ((TextView) parent.getChildAt(0)).setTextAppearance(getContext(), R.style.TextAppearance_MaterialComponents_Body2);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.edit_text_text));
                ((TextView) parent.getChildAt(0)).setPadding(DeviceInfo.dip(12, getContext()), 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        populateEditFields();
    }

    /**
     * Copies the clone's values into the form. Fields whose value is null or missing are left as
     * they were, except the spinner, which always gets a position.
     */
    private void populateEditFields() {
        setProfileImage();

        firstName.setText(currentUser.getFirstName());
        lastName.setText(currentUser.getLastName());
        nickname.setText(currentUser.getNickname());
        // Handle Gender spinner
        if (StringUtils.stringNotNullOrEmpty(currentUser.getGender())) {
            // "Male" selects position 1, and any other non-empty value, "Female" included, selects
            // position 2; a null or empty gender selects position 0.
            genderSpinnerView.setSelection(currentUser.getGender().equals("Male") ? 1 : 2);
        } else {
            genderSpinnerView.setSelection(0);
        }
        if (currentUser.getBirthdate() != null) {
            // DateUtils.getBirthday takes seconds, so the millisecond value is divided by 1000
            // with truncation; for example, 1,500,000,000,123 ms becomes 1,500,000,000 s.
            long timeInSeconds = currentUser.getBirthdate().getMillis() / 1000;
            birthdate.setText(DateUtils.getBirthday(timeInSeconds));
        }
        zipCode.setText(currentUser.getZipCode());
    }

    /**
     * Shows the placeholder at once. When the user has an image URL, Picasso loads it
     * asynchronously and keeps the placeholder while it loads and if the load fails.
     */
    private void setProfileImage() {
        profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_image_placeholder));

        if (StringUtils.stringNotNullOrEmpty(currentUser.getImageUrl())) {
            Picasso.get().load(currentUser.getImageUrl())
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(profileImageView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing the menu drops any inherited items, so Save is the only action and is always
        // shown with its text.
        menu.clear();
        menu.add(0, R.id.done, 0, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The helper wires this menu's clicks to the @PIMenuMethod handlers, which is how Save
        // reaches onMenuItemClickDone.
        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @SuppressWarnings("unused")
    @PIMenuMethod
    private void onMenuItemClickDone() {
        saveChanges();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The annotated fields are added to the bundle before the base class stores its own state.
        outState.putAll(Bundler.createBundle(this));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The saved fields are reloaded after the base class restores the views, and then the
        // helper's setup methods run again against the current view.
        Bundler.loadBundle(this, savedInstanceState);
        PowerInflater.invokeSetupMethods(this, getActivity(), getView());
    }

    @SuppressWarnings("unused")
    @PIMethod
    private void onClickProfileImageButtonView(Button view) {
        // The wrapper is registered only long enough to show the menu, so a long press on it opens
        // no context menu at other times; onCreateContextMenu supplies the items.
        registerForContextMenu(profileImageWrapperView);
        profileImageWrapperView.showContextMenu();
        unregisterForContextMenu(profileImageWrapperView);
    }

    @SuppressWarnings("unused")
    @PIMethod
    private void onClickBirthdateButtonView() {
        openCalendar();
    }

    @SuppressWarnings("unused")
    @PIMethod
    private void onClickChangePasswordButtonView() {
        // Asks the server to send a recovery email to the clone's address and shows progress
        // meanwhile.
        recoverDialog.show();

        User.recover(currentUser.getEmail()).done(new DoneCallback<Api.ApiResponse>() {
            @Override
            public void onDone(Api.ApiResponse result) {
                Integer success = ((JSONObject) result.getJson()).getInteger("success");

                // Only a "success" value of 1 counts as success; any other value leaves the dialog
                // showing an error.
                if (success.intValue() == 1) {
                    recoverDialog.dismiss();
                } else {
                    recoverDialog.showError("Recovery Failed");
                }
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable rejection) {
                // A failed request shows the error in the dialog and also toasts the exception
                // message.
                recoverDialog.showError("Recovery Failed");
                Toast.makeText(getActivity(), rejection.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog, while Yes deletes the account on
     * the server and tears down local state only after the server confirms.
     */
    @SuppressWarnings("unused")
    private void onClickDeleteAccountButtonView (View button) {
        final AlertDialog.Builder deleteConf = new AlertDialog.Builder(getActivity());

        deleteConf.setCancelable(true)
                .setTitle("Delete Account")
                .setMessage("Are you sure you want to delete your account? This action can't be undone.")
                .setPositiveButton("Yes, delete my account",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDialog.show();
                                User.delete(currentUser.getUserId()).done(new DoneCallback() {
                                    @Override
                                    public void onDone(Object result) {
                                        deleteDialog.dismiss();

                                        // Tear down user's data from app
                                        User.logout();
                                        // After logout, every notification this app has posted is
                                        // cancelled, since it belonged to the deleted account.
                                        NotificationManagerCompat.from(getContext()).cancelAll();
                                        // Local cleanup runs on a background thread and in order.
                                        // Stored workout form and notification data are removed
                                        // before the database runtime quits, and requests are
                                        // cancelled and their cache cleared before the executor
                                        // itself is cleared.
                                        BackgroundExecutor.processOnBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                InProgressWorkoutFormCache.getSharedInstance().erase();
                                                SingleDBManager.getSharedInstance().deleteAll(NotificationObject.class);
                                                NotificationDataCache.getSharedInstance().delete();

                                                DBManagerRuntime.quit();

                                                AppRequest.getExecutor().cancelRequests();
                                                AppRequest.getExecutor().getQueue().getCache().clear();

                                                FuzzyCookieMonster.clearCookies();
                                                AppRequest.clearExecutor();
                                            }
                                        });

                                        // Return to the splash screen
                                        getActivity().setResult(666);

                                        // A new splash screen starts and this activity finishes;
                                        // the background cleanup above may still be running at
                                        // this point.
                                        Intent intent = new Intent(getMainActivity(), SplashActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).fail(new FailCallback<Throwable>() {
                                    @Override
                                    public void onFail(Throwable rejection) {
                                        deleteDialog.showError("Account Deletion Failed");
                                        Toast.makeText(getActivity(), rejection.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Both items route through PowerMenu to the @PIMenuMethod handlers below.
        menu.add(0, R.id.takePhoto, 0, getString(R.string.take_photo)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.choosePhoto, 0, getString(R.string.choose_photo)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        PowerMenu.setOnMenuItemClicks(this, getMainActivity(), menu);
    }

    @SuppressWarnings("unused")
    @PIMenuMethod
    private void onMenuItemClickTakePhoto() {
        // Without camera permission it only asks for it, and the camera is launched later from
        // onRequestPermissionsResult if the request is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCameraPickerScreen();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
        }
    }

    @SuppressWarnings("unused")
    @PIMenuMethod
    private void onMenuItemClickChoosePhoto() {
        launchLibraryPickerScreen();
    }

    public static final int PERMISSION_REQUEST_CODE_CAMERA = 200;

    /**
     * An empty grantResults array or a denial does nothing and shows no message, so the user must
     * tap Take Photo again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCameraPickerScreen();
                }
                break;
        }
    }

    /**
     * Handles gallery picks, camera results and adjust-screen results. Any exception is logged and
     * swallowed, and the result is then passed to the base class. The base class also gets results
     * that match no branch, but not those where a branch returned early.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {

            mImagePath = null;

            switch (requestCode) {
                case SELECT_PICTURE:
                    if (resultCode == getMainActivity().RESULT_OK) {
                        // For an OK pick, the returned Intent carries the content URI of the
                        // chosen image.
                        final Uri selectedImage = data.getData();

                        // The picked image is copied to a file because the adjust screen receives
                        // a file path in the "photo" extra. The fixed progress.png name means each
                        // copy overwrites the previous temp photo.
                        String tempPhotoPath = getActivity().getCacheDir().toString() + "/progress.png";
                        final InputStream inputStream = getActivity().getContentResolver().openInputStream(selectedImage);
                        final FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoPath);

                        copyFile(inputStream, fileOutputStream);

                        inputStream.close();
                        fileOutputStream.close();

                        Intent intent = new Intent(getActivity(), AdjustPhotoActivity.class);
                        intent.putExtra("photo", tempPhotoPath);
                        // The adjust screen's result comes back with request code 77 and is
                        // handled by the photo branch below.
                        startActivityForResult(intent, 77);
                        return;
                    }
                    break;
            }

            final TakePhotoCache takePhotoCache = TakePhotoCache.getSharedInstance();

            // Camera results and adjusted gallery picks both land here, and both need RESULT_OK
            // and a bitmap waiting in the shared photo cache.
            Boolean isPhotoRequest = requestCode == CAMERA_REQUEST || requestCode == 77;
            Boolean isResultOk = resultCode == getMainActivity().RESULT_OK;

            // Check if we have a picture from the camera
            if (isPhotoRequest && isResultOk && takePhotoCache.getBitMap() != null) {
                // The cached bitmap is written as PNG, which is lossless so the quality argument
                // has no effect. The cache is then emptied so a later result cannot reuse it, and
                // the file is read back downscaled for display.
                String tempPhotoPath = getActivity().getCacheDir().toString() + "/progress.png";
                final FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoPath);

                takePhotoCache.getBitMap().compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                takePhotoCache.setBitMap(null);

                Bitmap theImage = getImage(tempPhotoPath);
                setImage(theImage);

                // Kept for saveChanges, which decodes this file again for the upload.
                mImagePath = tempPhotoPath;

                isPictureChanged = true;

                return;
            }
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
            Log.e(TAG, "" + t.getStackTrace());
            Debug.getInstance().add(Debug.Level.error, TAG, "" + t.getMessage());
            Debug.getInstance().add(Debug.Level.error, TAG, "" + t.getStackTrace());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes arrive as 1024,
     * 1024 and 452. Neither stream is closed here, as the caller closes both.
     */
    private void copyFile(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the dimensions,
     * and CameraUtils turns them into a sample size aimed at about 200 by 200. The second pass
     * decodes at that reduced size; an inSampleSize of 4 turns a 4000x3000 image into 1000x750.
     * Returns null on IOException.
     */
    protected Bitmap getImage(final String imageFilePath) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            final int REQUIRED_SIZE = 200;

            FileInputStream fis = new FileInputStream(imageFilePath);

            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            final BitmapFactory.Options normalOptions = new BitmapFactory.Options();
            normalOptions.inSampleSize = CameraUtils.calculateInSampleSize(options, REQUIRED_SIZE, REQUIRED_SIZE);

            // Decode bitmap with inSampleSize set
            fis = new FileInputStream(imageFilePath);

            final Bitmap processImage = BitmapFactory.decodeStream(fis, null, normalOptions);

            final int exifOrientation = CameraActivity.getExifOrientation(imageFilePath);

            Bitmap rotatedImage = null;
            // A positive EXIF orientation is used as degrees for rotation; zero or a negative
            // value keeps the decoded bitmap as it is.
            if (exifOrientation > 0) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(exifOrientation);
                rotatedImage = Bitmap.createBitmap(processImage, 0, 0, processImage.getWidth(), processImage.getHeight(), matrix, true);
            } else {
                rotatedImage = processImage;
            }

            fis.close();

            return rotatedImage;

        } catch (IOException e) {

        }
        return null;
    }

    protected void setImage(final Bitmap theImage) {
        profileImageView.setImageBitmap(theImage);
    }

    /**
     * The camera screen's result comes back as CAMERA_REQUEST and is read from the shared photo
     * cache.
     */
    private void launchCameraPickerScreen() {
        final Intent intent = TakePhotoActivity.getCameraIntent(getMainActivity());
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void launchLibraryPickerScreen() {
        final Intent pictureActionIntent = new Intent(Intent.ACTION_PICK);

        pictureActionIntent.setType("image/*");

        startActivityForResult(pictureActionIntent, SELECT_PICTURE);
    }

    /**
     * Opens a date picker at the stored birthdate, or at a fixed default in UTC when none is set.
     * The flag drops repeated taps while the dialog is open.
     */
    private void openCalendar() {
        if (isBirthdayDialogShowing) return;

        isBirthdayDialogShowing = true;

        DateTime initialDate = null;

        if (currentUser.getBirthdate() != null) {
            initialDate = currentUser.getBirthdate();
        } else {
            initialDate = new DateTime(2000, 1, 1, 0, 0, DateTimeZone.UTC);
        }

        // The Calendar keeps the DateTime's own zone, so the picker opens on the stored day and
        // not on a day shifted by the device zone.
        final Calendar cal = initialDate.toCalendar(Locale.getDefault());

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getMainActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        // month is zero-based
                        // The chosen day is turned into midnight UTC, so the stored birthdate has
                        // no time of day.
                        DateTime newDate = new DateTime(year, month + 1, day, 0, 0, DateTimeZone.UTC);

                        // A date later than the minimum-age cutoff is rejected with a toast,
                        // leaving both the clone and the field unchanged.
                        if (newDate.getMillis() > DateUtils.getAgeMinimumDate()) {
                            Toast.makeText(getMainActivity(), getString(R.string.error_age_invalid), Toast.LENGTH_SHORT).show();
                        } else {
                            // The clone is updated right away, while the other fields reach it
                            // only in saveChanges; either way, nothing reaches the server until
                            // Save.
                            currentUser.setBirthdate(newDate);

                            long unixTime = newDate.getMillis() / 1000;
                            birthdate.setText(DateUtils.getBirthday(unixTime));
                        }
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMaxDate(DateUtils.getAgeMinimumDate());
        datePickerDialog.setTitle(getString(R.string.select_birthdate));
        // The flag is cleared on every dismissal, whether a date was set or the dialog was
        // cancelled.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isBirthdayDialogShowing = false;
            }
        });
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Form values are copied into the clone before validation, so even a rejected save leaves them
     * on the clone. Nothing is sent if the nickname is empty or the login and network check fails.
     */
    private void saveChanges() {

        currentUser.setFirstName(firstName.getText().toString());
        currentUser.setLastName(lastName.getText().toString());
        currentUser.setNickname(nickname.getText().toString());

        Object selectedGender = genderSpinnerView.getSelectedItem();

        // Only an exact "Male" or "Female" entry is stored, and any other selection clears gender
        // to null.
        if (selectedGender.equals("Male")) {
            currentUser.setGender("Male");
        } else if (selectedGender.equals("Female")) {
            currentUser.setGender("Female");
        } else {
            currentUser.setGender(null);
        }
        currentUser.setZipCode(zipCode.getText().toString());

        // Nickname is required
        if (StringUtils.stringNullOrEmpty(nickname.getText().toString())) {
            Toast.makeText(getMainActivity(), getString(R.string.alert_no_username), Toast.LENGTH_LONG).show();
            return;
        }

        if (!canPerformActionWithLoggedInAndNetwork()) {
            return;
        }

        // Fire update request
        savingDialog.show();

        JSONObject fields = currentUser.submissionJson();
        // The photo is decoded again from the saved file at the same reduced size used for
        // display, so the upload is a small bitmap and not the full image.
        Bitmap image = mImagePath != null ? getImage(mImagePath) : null;

        User.update(currentUser.getUserId(), fields, image).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                savingDialog.dismiss();

                // On success the screen goes back, but only while the fragment still has its
                // activity, since the callback can arrive after it has been detached.
                if (getMainActivity() != null) getMainActivity().onBackPressed();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                savingDialog.dismissSuper();

                // The rejection is cast to Exception to show its message in a generic error
                // dialog.
                if (getMainActivity() != null)
                    getMainActivity().getDialogModule().makeDialog(((Exception) rejection).getMessage(), getString(R.string.alert_generic_error_title), null);
            }
        });
    }
}
