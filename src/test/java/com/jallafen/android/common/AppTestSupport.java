package com.jallafen.android.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.ItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * Drives the app as a user does, for tests and the start launcher: starts the stand-in server,
 * launches the manifest's launcher activity, logs in on the login screen, follows the activities
 * the app starts, waits for the server's answers, finds views by id or text, taps, types, and
 * navigates by tab and drawer. Typical use:
 *
 * <pre>
 *   &#64;AfterClass public static void stopServer() { AppTestSupport.stopServer(); }
 *   &#64;Before public void setUp() { server = AppTestSupport.startServer(); }
 *   &#64;After public void tearDown() { AppTestSupport.finishActivities(); }
 *
 *   MainActivity main = AppTestSupport.logIn(AppTestSupport.CLIENT_EMAIL, AppTestSupport.CLIENT_PASSWORD);
 *   AppTestSupport.openDrawerItem(main, "Groups");
 *   AppTestSupport.waitUntil("the groups", () -> AppTestSupport.hasText(main, "Morning Runners"));
 *   // server.store() holds what the server has now
 * </pre>
 *
 * Every wait is bounded (TIMEOUT_MS) and fails the test with what it waited for.
 */
public final class AppTestSupport {

    /**
     * logIn with a pair the server refuses does not fail at once. It times out in
     * followStartedActivity.
     */
    public static final String TRAINER_EMAIL = "trainer@example.com";
    public static final String TRAINER_PASSWORD = "trainer123";
    public static final String CLIENT_EMAIL = "client@example.com";
    public static final String CLIENT_PASSWORD = "client123";

    /**
     * Measured in real time, not on the looper's clock, which idleFor moves ahead on its own.
     */
    public static final long TIMEOUT_MS = 10000;
    /**
     * Longer than TIMEOUT_MS because freeing the port may wait on garbage collection of the last
     * class loader's server.
     */
    private static final long PORT_WAIT_MS = 60000;
    /**
     * Each wait step advances the looper clock and sleeps this long in real time, so a 10000 ms
     * wait is at most about 200 steps.
     */
    private static final Duration STEP = Duration.ofMillis(50);

    // App singletons that would otherwise carry one test's user, settings and observers into the next
    private static final String[] SINGLETON_CLASSES = {
            "com.jallafen.android.common.services.Messenger",
            "com.jallafen.android.common.services.Settings",
            "com.jallafen.android.common.services.Api",
            "com.jallafen.android.common.services.Cache",
            "com.jallafen.android.common.services.Debug",
            "com.jallafen.android.common.services.Inbox",
            "com.jallafen.android.common.services.Resource",
            "com.jallafen.android.common.services.Offline",
            "com.jallafen.android.common.receivers.NetworkReceiver",
            "com.jallafen.android.common.services.Alarm",
            "com.jallafen.android.common.services.Video",
            "com.jallafen.android.common.caches.TakePhotoCache",
            "com.jallafen.android.common.caches.InProgressWorkoutFormCache",
            "com.jallafen.android.common.caches.UserInfoCache",
            "com.jallafen.android.common.caches.OfflineWorkoutsCache",
            "com.jallafen.android.common.caches.NotificationDataCache",
            "com.jallafen.android.common.caches.UserSettingsCache",
            "com.activeandroid.manager.SingleDBManager",
    };

    /**
     * Static, so it spans tests. finishActivities tears down each launch and empties it.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    private AppTestSupport() {
    }

    // Server and app state

    /**
     * Starts the stand-in server, or puts it back to its seed, and clears what the app kept of
     * the last test (signed-in user, service singletons, open activities).
     */
    public static StubServer startServer() {
        // Activities finish and their requests drain before the reset, so late answers cannot
        // write into the fresh singletons.
        finishActivities();
        resetAppState();
        // A server just stopped (by the test class before, in another class loader) may hold the
        // port a moment longer: its socket is only closed once collected. (Other test runs on the
        // same machine take the port too.)
        long end = System.currentTimeMillis() + PORT_WAIT_MS;
        while (true) {
            try {
                // Only UncheckedIOException is retried; anything else from reset fails at once.
                return StubServer.reset();
            } catch (UncheckedIOException e) {
                // Retries every STEP for up to PORT_WAIT_MS, then rethrows the last failure.
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                System.gc();
                sleep(STEP);
            }
        }
    }

    /**
     * Robolectric builds a new Application for each test but keeps the app's static state, so
     * the singletons of the last test (its user, settings, observers, caches on its files) are
     * dropped and the Application's onCreate runs again to start fresh ones. The stored user goes
     * too: the last test's user may have been refreshed into this test's preferences.
     */
    /**
     * Stops the stand-in server; each test class calls it when done (@AfterClass), since a class
     * with its own Robolectric config runs in a new class loader, whose server would find the
     * port still taken.
     */
    public static void stopServer() {
        // Activities go first, so their requests under way are answered before the server stops.
        finishActivities();
        StubServer.stop();
    }

    public static void resetAppState() {
        // Both the in-memory and the stored user go, or the app would start signed in.
        User.currentUser = null;
        StaticPrefs.remove(User.SERVICES_USER_CURRENT_KEY);
        WebFragment.clearPreloadWebViews();
        AppRequest.clearExecutor();
        // A name not found on the classpath is skipped, so the list may name optional classes.
        for (String name : SINGLETON_CLASSES) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    // Only a static, non-final field of the class's own type counts as its
                    // instance. Other statics keep their values.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ClassNotFoundException e) {
                // not in the build
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs with the listed singletons already cleared, so none from the last test is seen.
        RuntimeEnvironment.getApplication().onCreate();
        // Here providers come after onCreate, whereas Android creates them before the
        // Application's onCreate.
        installContentProviders();
    }

    /**
     * Creates the manifest's content providers (Android does so at process start, Robolectric
     * does not); Picasso, for one, takes its context from its provider.
     */
    @SuppressWarnings("unchecked")
    private static void installContentProviders() {
        try {
            // FileProvider keeps the roots it read per authority for the process; each test has its own files
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // Without GET_PROVIDERS, info.providers is not filled in.
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            // An app whose manifest declares no providers gets null here.
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo provider : info.providers) {
                // The manifest's ProviderInfo is passed along, so each provider gets its authority
                // as on a device.
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app's requests still under way be answered and handled, then destroys the
     * activities this helper started. (An answer handled in the next test would bring back this
     * test's user there.)
     */
    public static void finishActivities() {
        drainRequests();
        for (ActivityController<?> controller : controllers) {
            try {
                // Tried per controller; one that throws does not keep the rest from being torn
                // down.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        // Cleared even when some teardown failed, so no controller reaches the next test.
        controllers.clear();
    }

    // Launching

    /** The manifest's launcher activity, launched as the home screen does, past its splash. */
    public static Activity launch() {
        // setPackage limits the query to this app's own launcher activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            fail("the manifest names no launcher activity");
        }
        // With several launcher activities, the first one resolved is used.
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity activity = launch(main);
        // Looper time only: 2 s of delayed work runs at once, with no real waiting.
        idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Starts the activity the intent names, through its whole start (create, start, resume, layout). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must be explicit, since getComponent() is null otherwise.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            // Recorded for finishActivities, or the activity would outlive the test.
            controllers.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity class " + intent.getComponent(), e);
        }
    }

    /**
     * Waits until the activity starts another one (Robolectric only records it) and launches that.
     */
    public static <T extends Activity> T followStartedActivity(Activity from, Class<T> expected) {
        // A one-element array lets the lambda hand the intent out.
        final Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(), () -> {
            // getNextStartedActivity removes what it returns, so each started activity is seen
            // once.
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        // Only the class name is compared; extras and flags are not checked.
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        }
        return launch(next[0]);
    }

    /**
     * From the launch: types the email and password on the login screen, taps "Log in" and
     * returns the main screen once the app has started it and its requests are answered.
     */
    public static MainActivity logIn(String email, String password) {
        Activity splash = launch();
        typeLogin(splash, email, password);
        MainActivity main = followStartedActivity(splash, MainActivity.class);
        // What a login sets off (resources, settings, inbox) is done before the test goes on: a
        // settings change rebuilds the tabs
        drainRequests();
        return main;
    }

    /** Fills in and submits the login screen shown by the given (splash) activity. */
    public static void typeLogin(Activity splash, String email, String password) {
        // The login screen may appear only after the splash's own work, so it is waited for.
        waitUntil("the login screen", () -> splash.findViewById(R.id.loginButton) != null);
        type(editTextIn(splash.findViewById(R.id.emailContainerView)), email);
        type(editTextIn(splash.findViewById(R.id.passwordContainerView)), password);
        tap(splash.findViewById(R.id.loginButton));
    }

    /** The text field inside a FormEditTextView. */
    public static TextView editTextIn(View formEditTextView) {
        assertNotNull("no form field", formEditTextView);
        // Null when the container holds no R.id.editText, and type then fails its assert.
        return formEditTextView.findViewById(R.id.editText);
    }

    // Loopers

    /** Runs what is due on the main looper now. */
    public static void idle() {
        // Only tasks due now run; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (its clock moves, delayed work runs). */
    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Idles the main looper, letting its clock and real time go on in small steps, so that the
     * answers of OkHttp and Volley (which come back through the main looper) arrive, until the
     * condition holds; fails after TIMEOUT_MS.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Checked right after idling, so work already due counts before the clock moves on.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop never runs past the deadline.
                fail("timed out waiting for " + what);
            }
            // Both clocks advance: delayed looper work runs, and background threads get real time
            // to post their answers.
            idleFor(STEP);
            sleep(STEP);
        }
    }

    /**
     * Waits (bounded) until the app's HTTP client has no call running or queued for a few steps
     * in a row, running the main looper meanwhile so that answers are handled (and follow-up
     * calls made).
     */
    public static void drainRequests() {
        // Read by reflection, so the check never creates an Api instance.
        Api api = runningApi();
        // With no Api yet, no request can be running.
        if (api == null) {
            return;
        }
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        int quietSteps = 0;
        // Four quiet steps in a row (about 200 ms) count as drained, and any call resets the
        // count. Past TIMEOUT_MS it returns without failing.
        while (quietSteps < 4 && System.currentTimeMillis() < end) {
            idleFor(STEP);
            // Both of Api's OkHttp clients are counted.
            boolean busy = calls(api.patientClient) + calls(api.rapidBailOutClient) > 0;
            quietSteps = busy ? 0 : quietSteps + 1;
            sleep(STEP);
        }
    }

    private static void sleep(Duration duration) {
        try {
            Thread.sleep(duration.toMillis());
        } catch (InterruptedException e) {
            // An interrupt ends the test with an AssertionError instead of a silent return.
            throw new AssertionError(e);
        }
    }

    private static int calls(OkHttpClient client) {
        // A queued call waiting for a free slot counts as busy too.
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
    }

    private static Api runningApi() {
        try {
            Field field = Api.class.getDeclaredField("instance");
            field.setAccessible(true);
            return (Api) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Views

    public static void tap(View view) {
        assertNotNull("nothing to tap", view);
        // performClick calls the click listener directly. No touch events are sent, so touch
        // handlers do not run.
        view.performClick();
        idle();
    }

    public static void type(TextView field, String text) {
        assertNotNull("no field to type in", field);
        // Focus comes first, so focus listeners see the field before its text changes.
        field.requestFocus();
        // TextWatchers see one change with the whole text, not one per character.
        field.setText(text);
        idle();
    }

    /** The shown view whose text is exactly the given one, in the activity or an open dialog. */
    public static View findText(Activity activity, String text) {
        // The activity comes first, then dialogs in the order shown, and the first match wins.
        for (View root : roots(activity)) {
            View view = findText(root, text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public static boolean hasText(Activity activity, String text) {
        return findText(activity, text) != null;
    }

    public static void tapText(Activity activity, String text) {
        View view = findText(activity, text);
        assertNotNull("no \"" + text + "\" on the screen; it shows " + visibleTexts(activity), view);
        // A label inside a clickable row: tap the row
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The texts the screen shows (activity, then open dialogs), top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : roots(activity)) {
            collectTexts(root, texts);
        }
        return texts;
    }

    /** The shown views with the given id (activity, then open dialogs), top to bottom. */
    public static List<View> viewsWithId(Activity activity, int id) {
        List<View> views = new ArrayList<>();
        for (View root : roots(activity)) {
            collectViews(root, id, views);
        }
        return views;
    }

    /** The list row (an ItemView cell) that shows the given text, once it shows. */
    public static View rowShowing(Activity activity, String text) {
        waitUntil("a row showing \"" + text + "\"", () -> hasText(activity, text));
        View view = findText(activity, text);
        // The text must sit inside an ItemView; unlike tapRow, this does not stop at the root.
        while (!(view instanceof ItemView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Taps the list row showing the text: its row button when it has one (the cells of the logger
     * and the legacy lists cover the row with one), else the row.
     */
    public static void tapRow(Activity activity, String text) {
        View view = findText(activity, text);
        assertNotNull("no \"" + text + "\" on the screen; it shows " + visibleTexts(activity), view);
        // Stops at the root when no ItemView encloses the text, and that view is tapped instead.
        while (!(view instanceof ItemView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        View button = view.findViewById(R.id.itemButtonView);
        tap(button != null ? button : view);
    }

    /** The shown text view whose text contains this link text. */
    public static TextView textViewWith(Activity activity, String linkText) {
        // Only the activity window is searched, not dialogs.
        TextView found = textViewWith(activity.getWindow().getDecorView(), linkText);
        assertNotNull("no text with \"" + linkText + "\"; the screen shows " + visibleTexts(activity), found);
        return found;
    }

    /** Whether a shown text view's text contains the given text. */
    public static boolean showsTextContaining(Activity activity, String text) {
        return textViewWith(activity.getWindow().getDecorView(), text) != null;
    }

    private static TextView textViewWith(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches with contains, so a link inside a longer sentence is found.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textViewWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the middle of the link text in the text view, as a finger does. */
    public static void tapLink(TextView textView, String linkText) {
        int start = textView.getText().toString().indexOf(linkText);
        assertTrue("no \"" + linkText + "\" in " + textView.getText(), start >= 0);
        Layout layout = textView.getLayout();
        assertNotNull("the text is not laid out", layout);
        // The middle character: "Terms" starting at 10 gives offset 12.
        int offset = start + linkText.length() / 2;
        int line = layout.getLineForOffset(offset);
        // Layout positions are within the text area. Padding and scroll turn them into the view's
        // touch coordinates.
        float x = layout.getPrimaryHorizontal(offset) + textView.getTotalPaddingLeft() - textView.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + textView.getTotalPaddingTop() - textView.getScrollY();
        long now = SystemClock.uptimeMillis();
        // Up follows down by 50 ms, as one short tap. A ClickableSpan under LinkMovementMethod
        // reacts on the up.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        textView.dispatchTouchEvent(down);
        textView.dispatchTouchEvent(up);
        // Obtained events come from a pool and are handed back to it.
        down.recycle();
        up.recycle();
        idle();
    }

    /** The first shown view of the class, in the activity's window. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /** The first shown view of the class in the view or below it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the query in the search of the main screen's toolbar. */
    public static void search(MainActivity main, String query) {
        // Rebuilt first, so a search item that the current screen adds is present.
        main.invalidateOptionsMenu();
        idle();
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if (item.getActionView() instanceof SearchView) {
                item.expandActionView();
                ((SearchView) item.getActionView()).setQuery(query, false);
                idle();
                return;
            }
        }
        throw new AssertionError("no search in the toolbar");
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog also returns a dismissed dialog, which isShowing filters out.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the item with the given text in the shown list dialog (e.g. a context menu). */
    public static void tapListItem(String text) {
        Dialog dialog = shownDialog();
        // instanceof is false for null, so having no shown dialog fails here too.
        assertTrue("no list dialog is shown", dialog instanceof android.app.AlertDialog);
        ListView list = ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared by their String.valueOf text, which is what an ArrayAdapter
            // shows.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no item \"" + text + "\" in the list dialog");
    }

    /**
     * Hands the result a finished activity set back to the activity that started it for that
     * result (Robolectric only records both).
     */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        // The finished activity's intent identifies the startActivityForResult call, and so its
        // request code.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    // Main screen navigation

    /** The screen shown in the main screen's content area. */
    public static Fragment currentScreen(FragmentActivity activity) {
        // Pending transactions run first, so a screen just navigated to is the one found.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Scrolls the list of the screen shown to its last row. */
    public static void scrollToEnd(MainActivity activity) {
        RecyclerView list = currentScreen(activity).getView().findViewById(R.id.listView);
        // Needs at least one row in the adapter.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    /** Taps the bottom tab with the given title. */
    public static void selectTab(MainActivity activity, String title) {
        BottomNavigationView tabs = activity.findViewById(R.id.tab_nav_view);
        MenuItem item = menuItem(tabs.getMenu(), title);
        View tab = tabs.findViewById(item.getItemId());
        if (tab != null) {
            tap(tab);
        } else {
            // With no view for the tab, it is selected by menu id, which runs the selection
            // listener as a tap would.
            tabs.setSelectedItemId(item.getItemId());
            idle();
        }
    }

    /** Opens the drawer and taps the item with the given title. */
    public static void openDrawerItem(MainActivity activity, String title) {
        NavigationView drawer = activity.findViewById(R.id.drawer_nav_view);
        MenuItem item = menuItem(drawer.getMenu(), title);
        // Runs the item's action through the menu directly.
        drawer.getMenu().performIdentifierAction(item.getItemId(), 0);
        idle();
    }

    /** Taps the item with the given id in the main screen's toolbar. */
    public static void tapMenuItem(MainActivity activity, int id) {
        // the screens build their menus in code: build it anew first
        activity.invalidateOptionsMenu();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        // false when the menu holds no item with that id, and the message lists the titles
        // present.
        assertTrue("no toolbar item " + activity.getResources().getResourceEntryName(id) + " in " + menuTitles(toolbar.getMenu()),
                toolbar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    public static List<String> menuTitles(android.view.Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    // Screens

    /**
     * Draws the activity's window to target/screens/NAME.png and returns the file.
     * (The test class needs @GraphicsMode(NATIVE) for real pixels.)
     */
    public static File screenshot(Activity activity, String name) {
        View decor = activity.getWindow().getDecorView();
        // Width and height must be above zero, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run.
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return png;
    }

    // Internals

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        // Dialogs no longer showing, or without a window, are left out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static View findText(View view, String text) {
        // A view that is not VISIBLE is skipped along with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact text only; a hint does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectViews(View view, int id, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), id, views);
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty field reports its hint instead, so failure messages show what the field is
            // for.
            if (text.length() == 0 && textView.getHint() != null) {
                text = textView.getHint();
            }
            // Empty fields without a hint are left out.
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static MenuItem menuItem(android.view.Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // Titles must match exactly as shown.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item \"" + title + "\" in " + menuTitles(menu));
    }
}
