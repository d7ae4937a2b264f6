/*
 * Opens the newest progress photo from the profile grid and checks the single-photo screen. It
 * covers the date and caption line, editing the caption through a dialog, and deleting photos
 * until none are left. Each change is confirmed first in the stub server's store, found through
 * photo(id), and then on screen. Setup waits for the two seeded photos and taps the first cell,
 * which is photo 1502.
 */
package com.jallafen.android.common.fragments.account;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPhotoFragmentTest {

    private StubServer server;
    private MainActivity main;

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        server = startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
        selectTab(main, "Profile");
        waitUntil("the profile menu", () -> hasText(main, "Progress Photos"));
        tapText(main, "Progress Photos");

        // The newest photo comes first
        RecyclerView grid = main.findViewById(R.id.listView);
        // Laid-out children are counted rather than adapter items, so both cells must exist as
        // views before the first one is tapped.
        waitUntil("the photo grid", () -> grid.getChildCount() == 2);
        tap(grid.getChildAt(0));
        waitUntil("the photo", () -> currentScreen(main) instanceof ViewPhotoFragment);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @Test
    public void aPhotoShowsItsDateAndCaptionAndTheCaptionIsEditedOnTheServer() {
        String taken = date(1502);
        // The screen joins the date and caption with " - ", and the date comes from the server's
        // updated_at, so the expected text follows the seed data.
        waitUntil("the date and caption", () -> hasText(main, taken + " - Week 3"));

        tapMenuItem(main, R.id.edit);
        AlertDialog dialog = (AlertDialog) shownDialog();
        // The dialog's custom view holds the text field as its first child, and the field starts
        // filled with the current caption.
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("Week 3", field.getText().toString());
        type(field, "Week 3, after the holidays");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // The save is asynchronous: the store is polled for the new caption first, then the screen
        // for the updated line.
        waitUntil("the new caption", () -> "Week 3, after the holidays".equals(photo(1502).getString("caption")));
        waitUntil("the new caption on the screen", () -> hasText(main, taken + " - Week 3, after the holidays"));
    }

    @Test
    public void deletingPhotosRemovesThemOnTheServerAndTheLastGoesBack() {
        tapMenuItem(main, R.id.delete);
        tap(((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        waitUntil("the deletion", () -> photo(1502) == null);
        // After 1502 is deleted, the screen moves on to the remaining photo 1501 instead of
        // closing.
        waitUntil("the other photo", () -> hasText(main, date(1501) + " - Week 1"));

        tapMenuItem(main, R.id.delete);
        tap(((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        waitUntil("the last deletion", () -> photo(1501) == null);
        // Deleting the last photo leaves the single-photo screen for the grid, which then shows
        // its empty-state message.
        waitUntil("the empty grid", () -> currentScreen(main) instanceof ProgressPhotosFragment
                && hasText(main, "Start adding photos to keep track of your progress"));
    }

    private JSONObject photo(long id) {
        return server.store().find("progress_photos", id);
    }

    private String date(long photoId) {
        // Formats the photo's updated_at seconds as MM/dd/yyyy in UTC, so the screen's date must
        // be printed in UTC for the texts to match.
        return DateTimeFormatter.ofPattern("MM/dd/yyyy").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochSecond(photo(photoId).getLongValue("updated_at")));
    }
}
