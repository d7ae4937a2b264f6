/*
 * Tests a workout already logged and one just finished. The first test opens a logged workout from
 * the recent list and checks its notes. It then toggles the favorite twice, checking the stub
 * server's favorites rows, and sets a mood. The second test logs a recent workout, reaches the
 * share screen, and checks that Share sends a PNG image file written under the app cache.
 */
package com.jallafen.android.common.fragments.workouts;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.workouts.WorkoutsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * A logged workout: viewing it with its favorite and mood, sharing it once finished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoggedWorkoutTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @AfterClass
    public static void tearDownClass() {
        stopServer();
    }

    @Test
    public void aLoggedWorkoutIsShownFavoritedAndGivenAMood() {
        openWorkoutSelector(main);
        tapText(main, "Recent Workout");
        waitUntil("the recent workouts", () -> hasText(main, "Full Body A"));
        // The row's action button opens the logged-workout view; tapping the row's text opens the
        // logger, as in the other test.
        tapInRow(main, "Full Body A", R.id.actionButtonView);

        waitUntil("the logged workout", () -> currentScreen(main) instanceof UserWorkoutFragmentLegacy
                && hasText(main, "Goblet Squat"));
        assertTrue(hasText(main, "Felt good."));
        assertTrue(hasText(main, "Go heavier next time."));

        // it is a favorite: the heart takes it out, and puts it back
        assertTrue(hasFavoriteTitle(main, "Remove Favorite Workout"));
        tapFavorite(main);
        // Favorite state is checked on the server: no favorites row with favoriteable_id 901 after
        // the first tap, and at least one after the second.
        waitUntil("the favorite removed", () -> server.store().where("favorites",
                f -> f.getLongValue("favoriteable_id") == 901).isEmpty());
        tapFavorite(main);
        waitUntil("the favorite back", () -> !server.store().where("favorites",
                f -> f.getLongValue("favoriteable_id") == 901).isEmpty());

        tapText(main, "Okay");
        // The mood is read from workouts record 901; tapping "Okay" must store 2 there.
        waitUntil("the mood saved", () -> server.store().find("workouts", 901).getLongValue("mood") == 2);
    }

    /**
     * Matches by suffix, so any visible text that ends with the title counts, even with other text
     * before it. Returns false when none does.
     */
    private static boolean hasFavoriteTitle(MainActivity main, String title) {
        for (String text : visibleTexts(main)) {
            if (text.endsWith(title)) {
                return true;
            }
        }
        return false;
    }

    private static void tapFavorite(MainActivity main) {
        // The tap goes to the inner buttonView of the favorite button view.
        tap(main.findViewById(R.id.favoriteButtonView).findViewById(R.id.buttonView));
    }

    @Test
    public void aFinishedWorkoutIsSharedAsAnImage() {
        openWorkoutSelector(main);
        tapText(main, "Recent Workout");
        waitUntil("the recent workouts", () -> hasText(main, "Full Body A"));
        tapText(main, "Full Body A");
        logger(main);
        // The clock is advanced 90 seconds while the logger is open, before the workout is logged.
        idleFor(Duration.ofSeconds(90));
        tapText(main, "Log Workout");

        waitUntil("the share screen", () -> currentScreen(main) instanceof ShareWorkoutFragment
                && hasText(main, "Full Body A"));
        drainRequests();
        // Lets pending requests and posted work run before Share is tapped.
        idleFor(Duration.ofMillis(500));
        tapText(main, "Share");

        // Share must start an activity right away, so the intent is read without waiting.
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing shared", shared);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("image/png", shared.getType());
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("no image", image);
        // the share provider serves the file written in the app's cache
        File png = new File(new File(main.getCacheDir(), "share"), image.getLastPathSegment());
        try {
            // ByteBuffer reads big-endian by default, as PNG stores numbers. After the 8-byte
            // signature, the IHDR chunk's length and type take 8 more bytes, which puts the width
            // at offset 16 and the height at 20.
            ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(png.toPath()));
            // Bytes 1 to 3 of the PNG signature are the ASCII letters P, N and G; byte 0 is 0x89.
            assertEquals("PNG", new String(Arrays.copyOfRange(bytes.array(), 1, 4), StandardCharsets.US_ASCII));
            // the picture of the screen: its width and height in the header
            assertTrue(bytes.getInt(16) > 0 && bytes.getInt(20) > 0);
        } catch (IOException e) {
            // The test method declares no checked exceptions, so a read failure is rethrown as a
            // failing assertion.
            throw new AssertionError(e);
        }
    }
}
