/*
 * Drives the app, logged in as the stub server's client, from the Exercise of the week screen to
 * the legacy history list, and checks what that list shows. The list groups sets under date
 * headers. dates() reads those headers back in order, and day() builds the expected header text
 * from today's date, so the expectations hold on any day the test runs. The test starts the shared
 * stub server itself. Activities are finished after each test, and the server is stopped once
 * after the class.
 */
package com.jallafen.android.common.fragments.exercises;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryFragmentLegacyTest {

    @After
    public void tearDown() {
        finishActivities();
    }

    @AfterClass
    public static void tearDownClass() {
        stopServer();
    }

    @Test
    public void theHistoryListsTheLoggedSetsNewestDateFirstWithTotals() {
        startServer();
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
        openDrawerItem(main, "Exercise of the week");
        waitUntil("the exercise", () -> currentScreen(main) instanceof ExerciseFragment && hasText(main, "Goblet Squat"));
        // The history button is on the exercise screen, so the wait above for ExerciseFragment
        // must come first.
        tap(main.findViewById(R.id.historyButtonView));

        waitUntil("the history", () -> currentScreen(main) instanceof ExerciseHistoryFragmentLegacy
                && hasText(main, "34 reps | 850 lbs"));
        StickyListHeadersListView list = main.findViewById(R.id.listView);
        // The expected headers are two days back and then nine days back, so the nearer date has
        // to come first.
        assertEquals("newest date first", Arrays.asList(day(2), day(9)), dates(list));
        // The parent of the set's text is its row, which also holds that set's star.
        View firstSet = (View) findText(main, "12 x 25 lbs").getParent();
        assertEquals("a personal record", View.VISIBLE, firstSet.findViewById(R.id.setStarImageView).getVisibility());
        assertTrue(hasText(main, "Notes: Go heavier next time."));
        assertEquals(View.GONE, main.findViewById(R.id.userMnemonicView).getVisibility());

        // Scrolling to the last row lays out the older section before its totals are looked for.
        // Without it, the wait below could time out.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil("the older totals", () -> hasText(main, "20 reps | 400 lbs"));
    }

    /** The dates of the list's section headers, top to bottom. */
    private static List<String> dates(StickyListHeadersListView list) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every position in a section returns the same header, so a header's text is added
            // only the first time it appears. A header with no date label is skipped.
            TextView date = list.getAdapter().getHeaderView(i, null, list).findViewById(R.id.dateLabelView);
            if (date != null && !dates.contains(date.getText().toString())) {
                dates.add(date.getText().toString());
            }
        }
        return dates;
    }

    private static String day(int daysAgo) {
        // The pattern must match the header text exactly, with the weekday and month spelled out,
        // or the list comparison fails.
        return DateTimeFormat.forPattern("EEEE, MMMM d, yyyy").print(DateTime.now().minusDays(daysAgo));
    }
}
