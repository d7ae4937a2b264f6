/*
 * Robolectric tests for the exercise detail screen: the media cell, the steps and expandable tips,
 * the favourite heart, the video player's lifetime, the history button without a login, and
 * reaching an exercise from a link in the logger. setUp starts the StubServer and logs in as the
 * client before each test. Favourites are checked as rows in the server's store, and live players
 * are counted as threads named "ExoPlayer:Playback".
 */
package com.jallafen.android.common.fragments.exercises;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.exercises.views.ExerciseMediaCellView;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.NavigationMediator;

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
public class ExerciseFragmentTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = startServer();
        // The client is user 102, whose favourites the favorites helper counts.
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @AfterClass
    public static void tearDownClass() {
        stopServer();
    }

    /** The drawer's link to the exercise of the week, the goblet squat (it has a video). */
    private void openExerciseOfTheWeek() {
        openDrawerItem(main, "Exercise of the week");
        waitUntil("the exercise", () -> currentScreen(main) instanceof ExerciseFragment && hasText(main, "Goblet Squat"));
    }

    @Test
    public void theDetailShowsMediaStepsAndTipsAndTheHeartTogglesTheFavorite() {
        openExerciseOfTheWeek();
        ExpandableListView list = main.findViewById(R.id.listView);
        // With the list at its top, child 0 is the media cell.
        View media = list.getChildAt(0);
        assertTrue(media instanceof ExerciseMediaCellView);
        assertTrue("the exercise's image", media.findViewById(R.id.mainImageView).isShown());
        scrollUntilShown(list, "Step 1: Hold the weight at your chest.");
        scrollUntilShown(list, "Tips");
        // Tips is a collapsed group. Its rows appear only after it is tapped.
        tapRow(list, "Tips");
        scrollUntilShown(list, "Tip 1: Knees follow your toes.");
        list.setSelection(0);

        // A favourite already: the heart is coloured; it removes and adds the favourite again
        waitUntil("the favourite shown", () -> heartColor() == main.getColor(R.color.main_color));
        tap(main.findViewById(R.id.favoriteButtonView));
        // The tap reaches the server. The favorites helper counts rows for user 102 and exercise
        // 602.
        waitUntil("the favourite removed", () -> favorites() == 0);
        assertEquals(main.getColor(R.color.bottom_navigation_view_unselected), heartColor());
        tap(main.findViewById(R.id.favoriteButtonView));
        waitUntil("the favourite added", () -> favorites() == 1);
        assertEquals(main.getColor(R.color.main_color), heartColor());
    }

    // a favourite opened by its slug, as a link to its page gives it, shows as a favourite
    @Test
    public void aFavoriteOpenedByItsSlugShowsAsAFavorite() {
        // Opens the screen from its web URL, the way a link would, rather than by exercise id.
        main.pushFragment(NavigationMediator.fragmentForUrl(Settings.webBaseUrl() + "/exercises/goblet-squat", true));
        waitUntil("the exercise", () -> currentScreen(main) instanceof ExerciseFragment && hasText(main, "Goblet Squat"));
        waitUntil("the favourite shown", () -> heartColor() == main.getColor(R.color.main_color));
    }

    @Test
    public void aVideoThatCannotPlayKeepsTheImageAndReleasesItsPlayer() {
        openExerciseOfTheWeek();
        // the stand-in serves no video, so the player gives up and is released
        waitUntil("the player released", () -> playbackThreads() == 0);

        View media = ((ExpandableListView) main.findViewById(R.id.listView)).getChildAt(0);
        assertTrue(media.findViewById(R.id.mainImageView).isShown());
        assertTrue("Play tries again", media.findViewById(R.id.playButtonView).isShown());
    }

    @Test
    public void thePlayerIsReleasedWhenTheScreenCloses() {
        openExerciseOfTheWeek();
        // A playback thread exists as soon as the screen has opened.
        assertTrue("a player plays the exercise's video", playbackThreads() > 0);

        // leave before the main looper hears from the player
        main.onBackPressed();
        // Runs the pop at once, so the screen is gone before the wait below.
        main.getSupportFragmentManager().executePendingTransactions();

        // This loop only yields the thread and runs nothing on the main looper. The player must
        // therefore be released without a message it posts there, within TIMEOUT_MS.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (playbackThreads() > 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals(0, playbackThreads());
    }

    @Test
    public void theHistoryNeedsALogin() {
        openExerciseOfTheWeek();
        // Logging out after the screen opened leaves its content on screen while no user is logged
        // in.
        User.logout();
        tap(main.findViewById(R.id.historyButtonView));

        assertTrue("asks to log in", hasText(main, main.getString(R.string.not_logged_in_message)));
        // The tap shows the message and does not navigate away.
        assertTrue(currentScreen(main) instanceof ExerciseFragment);
    }

    // from the logger: the link in a plan exercise's instructions
    @Test
    public void aLinkInTheLoggersExerciseOpensTheExercise() {
        openDrawerItem(main, "Log a Workout");
        waitUntil("the workout selector", () -> hasText(main, "Scheduled Workout"));
        tapText(main, "Scheduled Workout");
        waitUntil("the scheduled workouts", () -> hasText(main, "Conditioning"));
        tapText(main, "Conditioning");
        waitUntil("the logger", () -> currentScreen(main) instanceof LogWorkoutFragment && hasText(main, "Push-up"));
        // Qualified because this class's own tapRow(AbsListView, String) shadows the statically
        // imported method of the same name.
        AppTestSupport.tapRow(main, "Push-up");
        waitUntil("the push-up's instructions", () -> showsTextContaining(main, "How to do a push-up"));

        // Taps the link inside the instructions text view that carries the link's text.
        tapLink(textViewWith(main, "How to do a push-up"), "How to do a push-up");

        waitUntil("the exercise", () -> currentScreen(main) instanceof ExerciseFragment && hasText(main, "Push-up")
                && hasText(main, "A bodyweight press from the floor."));
    }

    private void scrollUntilShown(AbsListView list, String text) {
        // At most 20 scrolls of a third of the list's height each. The assertion after them fails
        // if the text never shows.
        for (int i = 0; i < 20 && !hasText(main, text); i++) {
            list.scrollListBy(list.getHeight() / 3);
            idle();
        }
        assertTrue("no \"" + text + "\" in the list", hasText(main, text));
    }

    private void tapRow(AbsListView list, String text) {
        View row = findText(main, text);
        // Climbs to the view that is a direct child of the list, whose position the list can
        // report.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private int heartColor() {
        return ((TextView) main.findViewById(R.id.favoriteButtonIconView)).getCurrentTextColor();
    }

    private int favorites() {
        return server.store().where("favorites", f -> f.getLongValue("user_id") == 102
                && "exercise".equals(f.getString("favoriteable_type")) && f.getLongValue("favoriteable_id") == 602).size();
    }

    private static int playbackThreads() {
        int count = 0;
        // Counts only live threads with exactly this name, so the result is the number of players
        // still running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().equals("ExoPlayer:Playback")) {
                count++;
            }
        }
        return count;
    }
}
