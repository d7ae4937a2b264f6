/*
 * Tests editing the profile: saving the form, refusing an empty nickname, uploading a new photo,
 * requesting a password reset, and deleting the account. setUp pins the default time zone to UTC,
 * logs in, opens the Profile tab and then the edit form. tearDown finishes the activities and
 * restores the saved zone. Results are read from the stub server's copy of the client user, found
 * by e-mail. The photo test drives the pick-and-adjust flow by handing results back to the
 * activities through Robolectric shadows.
 */
package com.jallafen.android.common.fragments.userprof;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.AdjustPhotoActivity;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditFragmentTest {

    private StubServer server;
    private MainActivity main;
    /**
     * Holds the default time zone from before the test, because TimeZone.setDefault changes it for
     * the whole JVM and tearDown must put it back.
     */
    private TimeZone zone;

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        // The birthdate picker works in the device's zone; the day it stores is checked in UTC
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        server = startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
        selectTab(main, "Profile");
        waitUntil("the profile", () -> hasText(main, "Cal Client"));
        tap(main.findViewById(R.id.settingsWrapperView));
        // The wait also needs the nickname container, so typing starts only once the form's fields
        // are in the layout.
        waitUntil("the profile form", () -> currentScreen(main) instanceof ProfileEditFragment
                && main.findViewById(R.id.nicknameContainerView) != null);
    }

    @After
    public void tearDown() {
        finishActivities();
        TimeZone.setDefault(zone);
    }

    @Test
    public void theEditedProfileIsSavedOnTheServer() {
        type(editTextIn(main.findViewById(R.id.firstNameContainerView)), "Carl");
        type(editTextIn(main.findViewById(R.id.lastNameContainerView)), "Clientson");
        type(editTextIn(main.findViewById(R.id.nicknameContainerView)), "Carlo");
        ((Spinner) main.findViewById(R.id.genderSpinnerView)).setSelection(2);
        type(editTextIn(main.findViewById(R.id.zipCodeContainerView)), "94110");

        tap(main.findViewById(R.id.birthdateButtonView));
        DatePickerDialog picker = (DatePickerDialog) shownDialog();
        // DatePicker months count from zero, so 4 is the fifth month, shown below as 05/17/1990.
        picker.updateDate(1990, 4, 17);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("05/17/1990", editTextIn(main.findViewById(R.id.birthdateContainerView)).getText().toString());

        tapMenuItem(main, R.id.done);

        // Saving is asynchronous; waiting on the nickname makes sure the record is updated before
        // the other fields are read.
        waitUntil("the saved profile", () -> "Carlo".equals(user().getString("nickname")));
        JSONObject user = user();
        assertEquals("Carl", user.getString("first_name"));
        assertEquals("Clientson", user.getString("last_name"));
        assertEquals("Female", user.getString("gender"));
        assertEquals("94110", user.getString("zip_code"));
        // This is the picked day at midnight UTC, in seconds: 7305 days for the twenty years from
        // the epoch plus 136 days into the year gives 7441 days, and 7441 × 86400 = 642902400.
        assertEquals(642902400L, user.getLongValue("birthdate"));

        // Back on the profile, which shows the new name
        waitUntil("the profile with the new name", () -> hasText(main, "Carl Clientson"));
    }

    // the nickname is required
    @Test
    public void anEmptyNicknameIsRefused() {
        type(editTextIn(main.findViewById(R.id.firstNameContainerView)), "Carl");
        type(editTextIn(main.findViewById(R.id.nicknameContainerView)), "");

        tapMenuItem(main, R.id.done);
        // drainRequests lets any request the tap would have sent finish. The unchanged first name
        // then shows that nothing was saved, not even the valid edit.
        drainRequests();

        assertEquals("Please enter a nickname", ShadowToast.getTextOfLatestToast());
        assertEquals("Cal", user().getString("first_name"));
        assertEquals("CalC", user().getString("nickname"));
        assertTrue(currentScreen(main) instanceof ProfileEditFragment);
    }

    @Test
    public void aNewPhotoIsUploaded() throws IOException {
        String before = user().getString("profile_image");

        tap(main.findViewById(R.id.profileImageButtonView));
        tapListItem("Choose photo");

        // The photo library hands back an image file
        Intent pick = nextStartedActivity(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is written as JPEG in the cache, while the final check expects PNG bytes
        // at the new URL.
        File image = writeImage(new File(main.getCacheDir(), "library.jpg"));
        // receiveResult hands the pick back as though the library returned it, with the file's URI
        // as the result data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();

        AdjustPhotoActivity adjust = followStartedActivity(main, AdjustPhotoActivity.class);
        tap(adjust.findViewById(R.id.usePhotoButton));
        // returnResult passes the adjust screen's result back to main; the upload is checked only
        // after Done.
        returnResult(adjust, main);

        tapMenuItem(main, R.id.done);

        // Waits until the stored image URL differs from the one read before the change.
        waitUntil("the uploaded photo", () -> !before.equals(user().getString("profile_image")));
        assertTrue("the server serves the uploaded PNG", isPng(user().getString("profile_image")));
    }

    @Test
    public void changePasswordSendsTheReset() {
        tap(main.findViewById(R.id.changePasswordButtonView));

        // The reset is seen on the server as a non-null password_reset_requested_at on the
        // client's record.
        waitUntil("the reset request", () -> server.store().userByEmail(CLIENT_EMAIL).get("password_reset_requested_at") != null);
    }

    @Test
    public void deletingTheAccountRemovesTheUserAndReturnsToTheLoginScreen() {
        tap(main.findViewById(R.id.deleteAccountButtonView));
        // The positive button confirms the deletion.
        tap(((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        Activity splash = followStartedActivity(main, SplashActivity.class);
        assertNull(server.store().userByEmail(CLIENT_EMAIL));
        waitUntil("the login screen", () -> splash.findViewById(R.id.loginButton) != null);
    }

    private JSONObject user() {
        return server.store().userByEmail(CLIENT_EMAIL);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the first non-null one must be
     * kept. A lambda cannot assign a local variable, so the intent is stored in a one-element
     * array.
     */
    private Intent nextStartedActivity(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Writes a 60 by 80 bitmap filled with one colour as a JPEG at quality 90. try-with-resources
     * closes the stream even if compress fails, and the same File is returned.
     */
    private static File writeImage(File file) throws IOException {
        Bitmap image = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(40, 160, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Opens the URL and compares the first four bytes with the start of the PNG signature. 0x89 is
     * cast because Java bytes are signed. A read that returns fewer than four bytes counts as not
     * PNG.
     */
    private static boolean isPng(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            byte[] head = new byte[4];
            return in.read(head) == 4 && head[0] == (byte) 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        }
    }
}
