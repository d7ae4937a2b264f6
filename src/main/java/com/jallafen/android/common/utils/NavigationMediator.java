package com.jallafen.android.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.fragments.account.ProgressPhotosFragment;
import com.jallafen.android.common.fragments.conversations.ConversationsFragmentLegacy;
import com.jallafen.android.common.fragments.dashboard.DashboardFragment;
import com.jallafen.android.common.fragments.exercises.ExerciseFragment;
import com.jallafen.android.common.fragments.groups.GroupsHomeFragmentLegacy;
import com.jallafen.android.common.fragments.plans.PlanDescriptionFragment;
import com.jallafen.android.common.fragments.plans.PlanFragmentLegacy;
import com.jallafen.android.common.fragments.plans.PlanWorkoutsFragmentLegacy;
import com.jallafen.android.common.fragments.plans.PlansFragment;
import com.jallafen.android.common.fragments.plans.UserPlansFragment;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.fragments.workouts.ClientSelectorFragmentLegacy;
import com.jallafen.android.common.fragments.workouts.WorkoutSelectorFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

/**
 * Maps the URLs the app meets (tabs, drawer and profile menus from /settings, links in content,
 * deep links, pushes) to the screen that shows them. App screens use the scheme {@link #SCHEME}
 * ("wtcom://profile"); web pages under {@link Settings#webBaseUrl()} open in a WebFragment.
 *
 * The flag tells where the URL comes from: true for the app's own menus and content, where any
 * http(s) page may open in a WebFragment; false for URLs from outside (deep links, web pages),
 * where an http(s) page outside the web base gives null so the caller can open it elsewhere.
 * Every fragment returned carries an arguments Bundle.
 */
public class NavigationMediator {

    public static final String SCHEME = "wtcom";

    public static Fragment fragmentForUrl(String url, boolean inApp) {

        if (StringUtils.isBlank(url)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // Checked before both scheme branches: a plan page under the web base would otherwise open
        // in a WebFragment.
        Fragment plansFragment = plansFragment(url, uri);
        if (plansFragment != null) {
            return plansFragment;
        }

        if (SCHEME.equalsIgnoreCase(scheme)) {
            // An unknown wtcom host gives null, whatever inApp is.
            return fragmentForScreen(uri.getHost(), uri.getPathSegments());
        }

        // Other schemes, and a relative URL with no scheme, give null.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }

        if (isUnderWebBase(url)) {
            // The path is read from the part after the base: WEB/exercises/squat gives [exercises,
            // squat], with or without a trailing "/" on the base.
            Fragment screen = fragmentForWebPage(Uri.parse(url.substring(Settings.webBaseUrl().length())).getPathSegments());
            if (screen != null) {
                return screen;
            }
        }

        // A page under the web base opens in the app even from outside; other http(s) pages only
        // when inApp.
        if (inApp || isUnderWebBase(url)) {
            return webFragment(url, null);
        }

        return null;
    }

    /**
     * Points the intent at the screen of the URL, so that MainActivity opens it when the intent
     * reaches it (its data is read as a deep link). A URL no screen takes leaves the intent as it is.
     */
    public static void navigate(Intent intent, String url, boolean inApp) {

        // The fragment is built only to learn whether one exists, then dropped; a blank url
        // returns here too.
        if (intent == null || fragmentForUrl(url, inApp) == null) {
            return;
        }

        intent.setData(Uri.parse(url));
    }

    private static Fragment fragmentForScreen(String screen, List<String> path) {

        if ("dashboard".equals(screen)) {
            return withArguments(new DashboardFragment(), new Bundle());
        }

        if ("profile".equals(screen) || "progress-photos".equals(screen)) {

            // Both screens show the signed-in user, so with nobody signed in there is nothing to
            // show.
            User user = User.currentUser();
            if (user == null) {
                return null;
            }

            Bundle args = new Bundle();
            args.putLong("userId", user.getUserId());
            // The userId is always the current user's; no path or query picks another user.
            return withArguments("profile".equals(screen) ? new ProfileFragment() : new ProgressPhotosFragment(), args);
        }

        // wtcom://messages: the inbox; wtcom://messages/<id> opens that conversation over it
        if ("messages".equals(screen)) {

            Bundle args = new Bundle();
            // A non-numeric first segment opens the inbox alone.
            if (path.size() > 0 && path.get(0).matches("\\d+")) {
                args.putLong("conversationId", Long.parseLong(path.get(0)));
            }
            return withArguments(new ConversationsFragmentLegacy(), args);
        }

        if ("log-workout".equals(screen)) {

            User user = User.currentUser();
            if (user == null) {
                return null;
            }

            // As the dashboard's "log custom workout": a trainer in trainer mode first picks a client
            Bundle args = new Bundle();
            if (Settings.getInstance().getTrainerMode() && user.getIsTrainer()) {
                // The client selector gets a Joda DateTime, the workout selector a java.time
                // LocalDate, under the same key.
                args.putSerializable("date", DateTime.now());
                return withArguments(new ClientSelectorFragmentLegacy(), args);
            }
            args.putLong("userId", user.getUserId());
            args.putSerializable("date", LocalDate.now());
            return withArguments(new WorkoutSelectorFragment(), args);
        }

        if ("groups".equals(screen)) {
            return withArguments(new GroupsHomeFragmentLegacy(), new Bundle());
        }

        if ("settings".equals(screen)) {
            return withArguments(new SettingsFragment(), new Bundle());
        }

        return null;
    }

    /** The app's own screen of a page under the web base (path relative to it), or null. */
    private static Fragment fragmentForWebPage(List<String> path) {

        // Only exactly WEB/exercises/ID or slug; a shorter or deeper path falls back to the web
        // page.
        if (path.size() == 2 && "exercises".equals(path.get(0))) {

            // an id (as a Long) or a slug
            Bundle args = new Bundle();
            // Ids go in as Long and slugs as String under the same key, so the reader must check
            // the type.
            if (path.get(1).matches("\\d+")) {
                args.putLong("exerciseIdOrSlug", Long.parseLong(path.get(1)));
            } else {
                args.putString("exerciseIdOrSlug", path.get(1));
            }
            return withArguments(new ExerciseFragment(), args);
        }

        return null;
    }

    /**
     * The plan screens: wtcom://plans (all plans), wtcom://my-plans (the plans the user follows),
     * wtcom://plan-workouts/ID (a user's plan week by week; "user_id" and "date" (yyyy-MM-dd) default
     * to the current user and today), wtcom://plan-description?title=TITLE&description=HTML, and a
     * plan's page WEB/workout-plans/ID (or slug).
     */
    private static Fragment plansFragment(String url, Uri uri) {

        User user = User.currentUser();
        // Only wtcom URLs have a screen; for http(s) the host is the site and must not match a
        // screen name.
        String screen = SCHEME.equalsIgnoreCase(uri.getScheme()) ? uri.getHost() : null;
        List<String> path = uri.getPathSegments();
        Bundle args = new Bundle();

        // With nobody signed in, plans and my-plans give null here and again in fragmentForScreen,
        // which has no such host.
        if (("plans".equals(screen) || "my-plans".equals(screen)) && user != null) {
            args.putLong("userId", user.getUserId());
            return withArguments("plans".equals(screen) ? new PlansFragment() : new UserPlansFragment(), args);
        }

        if ("plan-workouts".equals(screen) && path.size() == 1 && user != null) {
            String userId = uri.getQueryParameter("user_id");
            String date = uri.getQueryParameter("date");
            try {
                args.putLong("userId", userId == null ? user.getUserId() : Long.parseLong(userId));
                // Without a date the week holds today, from the start of the day in the device's
                // time zone.
                args.putSerializable("date", date == null ? DateTime.now().withTimeAtStartOfDay() : DateTime.parse(date));
            } catch (IllegalArgumentException e) {
                // A non-numeric user_id (NumberFormatException is an IllegalArgumentException) or
                // a bad date gives no screen rather than a crash.
                return null;
            }
            args.putSerializable("planIdOrSlug", idOrSlug(path.get(0)));
            return withArguments(new PlanWorkoutsFragmentLegacy(), args);
        }

        if ("plan-description".equals(screen)) {
            args.putString("Title", uri.getQueryParameter("title"));
            // A missing description becomes "", while a missing title stays null.
            args.putString("Description", StringUtils.defaultString(uri.getQueryParameter("description")));
            return withArguments(new PlanDescriptionFragment(), args);
        }

        String planPage = Settings.webBaseUrl() + "/workout-plans/";
        String planIdOrSlug = uri.getLastPathSegment();
        // The last segment must follow the prefix directly: WEB/workout-plans/12 and
        // WEB/workout-plans/12?week=2 match; WEB/workout-plans/12/edit does not, as its last
        // segment is edit.
        if (url.startsWith(planPage) && planIdOrSlug != null && url.startsWith(planPage + planIdOrSlug)) {
            args.putSerializable("planIdOrSlug", idOrSlug(planIdOrSlug));
            return withArguments(new PlanFragmentLegacy(), args);
        }

        return null;
    }

    /** A plan's id as a Long (the plan screens compare ids with Long.equals), else its slug. */
    private static Serializable idOrSlug(String idOrSlug) {

        // Digits only: "12" gives 12L, while "-3" and "12a" stay strings.
        return StringUtils.isNumeric(idOrSlug) ? (Serializable) Long.valueOf(idOrSlug) : idOrSlug;
    }

    /** Whether the URL is the web base itself or a page under it. */
    public static boolean isUnderWebBase(String url) {

        String base = Settings.webBaseUrl();
        if (!url.startsWith(base)) {
            return false;
        }
        String rest = url.substring(base.length());
        // The base must end at a boundary: with base WEB, WEB/x, WEB?q and WEB#a count but WEBx
        // does not. A base ending in "/" already ends at one.
        return base.endsWith("/") || rest.isEmpty() || "/?#".indexOf(rest.charAt(0)) >= 0;
    }

    private static Fragment webFragment(String url, String title) {

        Bundle args = new Bundle();
        args.putString("Url", url);
        args.putString("Title", title);
        return withArguments(new WebFragment(), args);
    }

    private static Fragment withArguments(Fragment fragment, Bundle args) {

        fragment.setArguments(args);
        return fragment;
    }
}
