/*
 * Hosts the app's main screen: a toolbar, a side drawer built from the settings' main menu, a
 * bottom tab bar built from the settings' tabs, a web modal for inbox alerts, and one fragment
 * container. Each tab keeps its own stack of StackItem entries in the stacks map, keyed by tab
 * index. Tab taps, drawer picks, deep links and modal navigation go through switchToTab,
 * pushFragment or popFragment, which change the current tab's stack and then call showFragment to
 * swap the container's fragment and refresh the toolbar and insets. A fullscreen flag on stack
 * entries decides whether the tab bar stays hidden for app and collection fragments. Messenger
 * channels and view delegates feed events in through the two handleMessage overloads, and the
 * first window insets pass unlocks the modal and web view preloading.
 */
package com.jallafen.android.common.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.activeandroid.manager.DBManagerRuntime;
import com.activeandroid.manager.SingleDBManager;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.NotificationAdapter;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.DebugFragmentLegacy;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutDataSource;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.push.PushUtils;
import com.jallafen.android.common.receivers.NetworkReceiver;
import com.jallafen.android.common.responses.NotificationResponseHelper;
import com.jallafen.android.common.services.Inbox;
import com.jallafen.android.common.services.Messenger;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.NavigationMediator;
import com.jallafen.android.common.views.DrawerHeaderView;
import com.jallafen.android.common.views.WebModalView;
import com.jallafen.android.common.views.notifications.NotificationPopupListView;
import com.lorretor.android.activities.BackstackHandler;
import com.lorretor.android.dialogs.DialogModule;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.joanzapata.iconify.IconDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements MessageDelegate, for messages from its own drawer header and modal views, and
 * Messenger.Observer, for app-wide channels; the two handleMessage overloads are told apart by
 * payload type, Object versus Map.
 */
public class MainActivity extends AppCompatActivity implements MessageDelegate, Messenger.Observer {

    /**
     * Used only by the log call for view messages that match no known branch.
     */
    private static final String TAG = "MainActivity";

    /**
     * Set once a modal alert finishes loading; loadModal then skips non-forced alerts. Only a
     * forced alert in loadModal sets it back to false.
     */
    private boolean didShowAlert;
    private DrawerLayout drawerLayout;
    private NavigationView drawerView;
    private WebModalView modalView;
    private ActionBarDrawerToggle drawerToggle;
    private BottomNavigationView tabView;
    private FragmentContainerView containerView;
    /**
     * Index of the active tab, also its stack key and menu item id; it starts at 0 and changes
     * only in switchToTab.
     */
    private int currentTabId;
    /**
     * Built in initTabs from the tab menu and the drawer layout, and read by onSupportNavigateUp.
     */
    private AppBarConfiguration appBarConfiguration;

    // Tab ID -> Stack<StackItem>
    private Map<Integer, Stack<StackItem>> stacks;

    // StackItem

    private class StackItem {

        /**
         * Fragment instance shown while this entry is on top; the same instance is shown again
         * when the entries above it are popped.
         */
        Fragment fragment;
        /**
         * Left null by the one-argument constructor; hasFullscreenAncestor treats null as false.
         */
        Boolean wantsFullscreen;

        /**
         * Used only for a tab's root entry, built in switchToTab.
         */
        public StackItem(Fragment fragment) {

            this.fragment = fragment;
        }

        public StackItem(Fragment fragment, Boolean wantsFullscreen) {

            this.fragment = fragment;
            this.wantsFullscreen = wantsFullscreen;
        }
    }

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Views are looked up only after setContentView, and deep links are handled last, after
        // initTabs has run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialise Toolbar
        setSupportActionBar(findViewById(R.id.main_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.drawerView = findViewById(R.id.drawer_nav_view);
        this.tabView = findViewById(R.id.tab_nav_view);
        this.containerView = findViewById(R.id.nav_host_fragment);

        this.modalView = findViewById(R.id.modal_view);
        // The modal reports load, close, navigate and share events back through
        // handleMessage(String, Object).
        this.modalView.setMessageDelegate(this);

        this.initDrawerMenu();
        this.initTabs();

        // Each channel registered here has a matching unregister call in onDestroy; adding a
        // channel means adding both and a branch in handleMessage(String, Map).
        Messenger.getInstance().register("services::user::identity::changed", this);
        Messenger.getInstance().register("services::settings::data::changed", this);
        Messenger.getInstance().register("services::alarm::timer::expired", this);
        Messenger.getInstance().register("ui::screens::webview::events::navigation", this);
        Messenger.getInstance().register("services::inbox::unread::count::changed", this);
        Messenger.getInstance().register("services::inbox::alerts::changed", this);

        // Reinitialise the DB managers
        DBManagerRuntime.restartManagers();

        // Register network receiver
        registerReceiver(NetworkReceiver.getSharedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Check push registration
        PushUtils.checkPushRegistration();

        // Get Google tag manager container
        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(true);

        // Loads the tag container, preferring a non-default one and falling back to the bundled
        // raw resource; the result callback is given a two-second limit.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault("GTM-XXXXXXX", R.raw.gtm_default);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {

                Container container = containerHolder.getContainer();
            }
        }, 2, TimeUnit.SECONDS);

        // Draw behind system bars
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Get layout insets so we can apply them to views
        ViewCompat.setOnApplyWindowInsetsListener(this.drawerView, new OnApplyWindowInsetsListener() {

            // Each insets pass stores the insets app-wide first, because updateSafeAreaInsets,
            // loadModal and preloadWebViews all read them from Application and return early while
            // they are null.
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {

                // Store insets for future use
                Application.setInsets(insets);

                // Adjust paddings for system windows (notch, status bar, bottom bar, etc)
                updateSafeAreaInsets();

                // Load modal if needed
                loadModal();

                // Preload webviews with new insets
                preloadWebViews();

                // Returned unchanged, so they are not marked consumed.
                return insets;
            }
        });

        // Deeplinks
        this.handleIntent(getIntent());
    }

    /**
     * Registers this activity as the current one each time it returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Update current activity
        Application.setCurrentActivity(this);
    }

    /**
     * Clears the current activity only while Application's main activity is this instance, leaving
     * any other registered instance in place.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Clear current activity
        if (Application.getMainActivity() == this) {
            Application.setCurrentActivity(null);
        }
    }

    /**
     * Undoes the receiver and Messenger registrations made in onCreate; unregisterReceiver needs
     * the same shared receiver object that was registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // De-register network receiver
        unregisterReceiver(NetworkReceiver.getSharedReceiver());

        Messenger.getInstance().unregister("services::user::identity::changed", this);
        Messenger.getInstance().unregister("services::settings::data::changed", this);
        Messenger.getInstance().unregister("services::alarm::timer::expired", this);
        Messenger.getInstance().unregister("ui::screens::webview::events::navigation", this);
        Messenger.getInstance().unregister("services::inbox::unread::count::changed", this);
        Messenger.getInstance().unregister("services::inbox::alerts::changed", this);

        // Clear current activity
        if (Application.getMainActivity() == this) {
            Application.setCurrentActivity(null);
        }
    }

    /**
     * When this activity is reused, a new deep link arrives here instead of onCreate and takes the
     * same handleIntent path.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Deeplinks
        this.handleIntent(intent);
    }

    /**
     * Delegates up-navigation to NavigationUI with the configuration from initTabs, falling back
     * to the default when it is not handled.
     */
    @Override
    public boolean onSupportNavigateUp() {

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return (NavigationUI.navigateUp(navController, this.appBarConfiguration))
                || super.onSupportNavigateUp();
    }

    /**
     * Back is resolved in a fixed order: close an open drawer, step back in a top web fragment's
     * history, then, above a tab's root, let a BackstackHandler fragment consume it before
     * popping; at the root it falls to the default. Example: stack [root web, profile] with the
     * drawer closed pops back to the root web view.
     */
    @Override
    public void onBackPressed() {

        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // Assumes the current tab's stack exists and is not empty; elementAt(size - 1) is the top
        // entry.
        Stack<StackItem> stack = this.stacks.get(this.currentTabId);
        Fragment current = stack.elementAt(stack.size() - 1).fragment;

        if (current instanceof WebFragment) {
            WebFragment web = (WebFragment) current;
            if (web.canGoBack()) {
                web.goBack();
                return;
            }
        }

        // The fragment's own handler is asked only when a pop is possible, so a root fragment that
        // implements BackstackHandler never sees back presses here.
        if (stack.size() > 1) {

            // Let the fragment handle back if it wants to
            if (current instanceof BackstackHandler && ((BackstackHandler)current).onBackPressed()) {
                return;
            }

            this.popFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Messages are matched against the enum constant names of the header and modal views; anything
     * unmatched is only logged.
     */
    @Override
    public void handleMessage(String message, Object payload) {

        // NOTE: these are special cases for messages coming from within this instance of the main activity

        // DrawerHeaderView - Close button pressed
        if (message.equals(DrawerHeaderView.Messages.closeButtonPressed.name())) {

            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (message.equals(DrawerHeaderView.Messages.profileViewPressed.name())) {

            this.drawerLayout.closeDrawer(GravityCompat.START);

            Bundle args = new Bundle();
            args.putSerializable("userId", User.currentUser().getUserId());

            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(args);

            // Pushed with fullscreen set for the signed-in user's profile, which later
            // one-argument pushes on this tab inherit through hasFullscreenAncestor.
            this.pushFragment(fragment, true);
        } else if (message.equals(DrawerHeaderView.Messages.showDebug.name())) {

            // Uses the one-argument push, so the debug screen inherits the current stack's
            // fullscreen state.
            this.pushFragment(new DebugFragmentLegacy());
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (message.equals(WebModalView.Messages.didFinishLoading.name())) {

            // The modal becomes visible only once its page has loaded, and marking didShowAlert
            // stops loadModal from loading other non-forced alerts.
            this.modalView.setVisibility(View.VISIBLE);
            this.didShowAlert = true;
        } else if (message.equals(WebModalView.Messages.didFailLoading.name())) {

            // A failed load leaves didShowAlert unchanged, so a later loadModal call can try
            // again.
            this.modalView.setVisibility(View.GONE);
        } else if (message.equals(WebModalView.Messages.close.name())) {

            this.modalView.setVisibility(View.GONE);
            // Hiding first matters: loadModal returns early while the modal is visible. If
            // didShowAlert is true from an earlier load, only a forced alert is loaded here.
            this.loadModal();
        } else if (message.equals(WebModalView.Messages.navigate.name())) {

            this.modalView.setVisibility(View.GONE);

            String target = (String) payload;

            // The payload is read as the target URL string; a URL the mediator maps to a fragment
            // is pushed, anything else goes to the system as a view intent.
            Fragment fragment = NavigationMediator.fragmentForUrl(target, false);
            if (fragment != null) {

                this.pushFragment(fragment);
            } else {

                // Any failure to start the view intent, such as no app handling the URL, is
                // ignored.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                    this.startActivity(intent);
                } catch (Exception e) {}
            }

            return;
        } else if (message.equals(WebModalView.Messages.sendText.name())) {

            // The payload is the text to share; createChooser shows the system share sheet with no
            // title.
            String content = (String) payload;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, null);
            this.startActivity(shareIntent);
        } else {

            Log.i(TAG, message + ":" + payload);
        }
    }

    /**
     * Channels are matched by exact name; the payload map is read only for the alarm type.
     */
    @Override
    public void handleMessage(String channel, Map<String, ?> payload) {

        if (channel.equals("services::user::identity::changed")) {
            // Preloaded web views are dropped only when no user is signed in after the change; a
            // switch to another user keeps them.
            if (User.currentUser() == null) {
                WebFragment.clearPreloadWebViews();
            }
        } else if (channel.equals("services::settings::data::changed")) {

            // Clear preloaded web views
            WebFragment.clearPreloadWebViews();

            // Rebuild tab controllers
            this.updateTabControllers();
            // Runs after updateTabControllers so the workout is pushed onto the freshly built
            // current stack rather than one about to be replaced.
            this.openWorkoutInProgress();

        } else if (channel.equals("services::alarm::timer::expired")) {
            // Skips the dialog while the activity is finishing, when it no longer has a live
            // window for it.
            if (this.isFinishing()) {
                return;
            }

            // The alarmType value is inserted as is; a missing key puts the text null into the
            // message.
            String type = (String) payload.get("alarmType");
            String title = Application.getInstance().getApplicationContext().getString(R.string.rest_timer_finished_title);
            String message = "Your " + type + " timer is done!";

            // Dismissed by the Close button or, being cancelable, by back; the click listener adds
            // nothing to the default dismissal.
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    })
                    .create().show();

        } else if(channel.equals("ui::screens::webview::events::navigation")) {
            // Navigation inside a web view can change canGoBack, which updateNavigationUi uses to
            // choose the back arrow or the drawer icon.
            updateNavigationUi();
        } else if (channel.equals("services::inbox::unread::count::changed")) {
            updateNavigationUi();

            // Badges are refreshed by index: drawer item i was added for main menu entry i in
            // initDrawerMenu, and the loop stops at the shorter of the two lists.
            Integer count = Inbox.getInstance().getUnreadCount();
            List<JSONObject> menu = Settings.getInstance().getMainMenu();
            for (int i = 0; i < menu.size() && i < this.drawerView.getMenu().size(); i++) {

                JSONObject object = (JSONObject) menu.get(i);
                MenuItem item = this.drawerView.getMenu().getItem(i);
                View wrapper = item.getActionView().findViewById(R.id.countWrapperView);
                TextView label = item.getActionView().findViewById(R.id.countTextView);

                String target = object.getString("target");
                // Every badge is hidden first, so only the messages entry can show a count, and
                // only while it is above zero; with 3 unread its label reads 3.
                wrapper.setVisibility(View.GONE);

                if (target.equals("wtcom://messages") && count > 0) {
                    wrapper.setVisibility(View.VISIBLE);
                    label.setText("" + count);
                }
            }
        } else if (channel.equals("services::inbox::alerts::changed")) {

            // A changed alert list may hold a new or forced alert; loadModal still skips it while
            // the modal is visible.
            this.loadModal();
        }
    }

    // Menus

    private void initDrawerMenu() {

        // One drawer item per main menu entry, with the list index as item id so the selection
        // listener can map back to the entry; each gets a badge action view that the unread-count
        // handler fills in.
        List<JSONObject> drawerMenu = Settings.getInstance().getMainMenu();
        for (int i = 0; i < drawerMenu.size(); i++) {

            JSONObject item = (JSONObject) drawerMenu.get(i);
            final String name = item.getString("name");
            this.drawerView.getMenu().add(Menu.NONE, i, Menu.NONE, name).setActionView(R.layout.view_menu_item_badge);
        }

        this.drawerView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // The lookup relies on item ids being indexes into this same captured list.
                final JSONObject jsonObject = drawerMenu.get(item.getItemId());
                final String target = jsonObject.getString("target");

                // The mediator is asked with true, as for tab roots, and the result goes onto
                // whichever tab is current.
                final Fragment fragment = NavigationMediator.fragmentForUrl(target, true);
                pushFragment(fragment);
                drawerLayout.closeDrawer(GravityCompat.START);

                // Returning false leaves the drawer item unselected.
                return false;
            }
        });
    }

    /**
     * Sets up the drawer layout, toolbar drawer toggle, header delegate and tab listener, then
     * builds the tabs and reopens any workout in progress; drawerLayout is assigned only here, so
     * every drawer call elsewhere depends on this method having run.
     */
    private void initTabs() {

        // Setup nav controller
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);

        this.appBarConfiguration = new AppBarConfiguration.Builder(
                this.tabView.getMenu())
                .setOpenableLayout(this.drawerLayout)
                .build();

        // Opening the drawer asks the inbox to refresh unread data; both callbacks invalidate the
        // options menu so it is rebuilt.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.drawer_toggle_open, R.string.drawer_toggle_close) {

            @Override
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View v) {

                Inbox.getInstance().updateUnread();
                supportInvalidateOptionsMenu();
            }
        };

        // The toggle's own indicator is turned off; updateNavigationUi sets the icon and click
        // listener itself.
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerLayout.addDrawerListener(this.drawerToggle);

        // Setup header view
        DrawerHeaderView headerView = this.drawerView.getHeaderView(0).findViewById(R.id.drawerHeaderView);
        // Header view events come back through handleMessage(String, Object).
        headerView.setMessageDelegate(this);

        // Setup tab controller
        this.tabView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The item is checked here and false returned; switchToTab makes all fragment
                // changes.
                item.setChecked(true);
                switchToTab(item.getItemId());
                return false;
            }
        });

        // Setup menu content
        this.updateTabControllers();


        this.openWorkoutInProgress();
    }

    /**
     * Reopens the workout that was being logged; called whenever the tabs are built, since
     * building them empties the stacks.
     */
    private void openWorkoutInProgress() {
        // Check for active workouts
        UserWorkoutFormObject savedForm = LogWorkoutDataSource.loadSavedUserWorkoutForm();
        // The saved form is reopened only when the in-progress flag is set and a form was saved;
        // either alone does nothing.
        Boolean isInProgress = LogWorkoutDataSource.loadWorkoutInProgressFlag();
        if (isInProgress && savedForm != null) {

            Bundle args = new Bundle();
            args.putSerializable("workoutForm", savedForm);

            LogWorkoutFragment fragment = new LogWorkoutFragment();
            fragment.setArguments(args);

            // Pushed with fullscreen set, so screens opened from the workout on this tab inherit
            // fullscreen too.
            this.pushFragment(fragment, true);
        }
    }

    /**
     * Chooses the toolbar navigation control from the current tab's top entry: a back arrow wired
     * to onBackPressed, or the drawer icon that toggles the drawer. Example: a lone web fragment
     * with no history and 2 unread messages gets the dot drawer icon.
     */
    private void updateNavigationUi() {

        Stack<StackItem> stack = this.stacks.get(this.currentTabId);
        Fragment current = stack.elementAt(stack.size() - 1).fragment;

        Boolean hasBackButton = false;
        if (current instanceof WebFragment) {

            WebFragment web = (WebFragment) current;
            if (web.canGoBack()) {
                hasBackButton = true;
            }
        }

        // A stack above its root, or a root web fragment with history, counts as able to go back.
        if (hasBackButton || stack.size() > 1) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            this.drawerToggle.syncState();
            this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    onBackPressed();
                }
            });

        } else {

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // Show open drawer indicator
            this.drawerToggle.syncState();

            // The plain menu icon is used only at zero unread; any other count switches to the dot
            // variant.
            int resource = R.drawable.icon_menu_normal;
            Integer count = Inbox.getInstance().getUnreadCount();
            if (count == 0) {

                Drawable drawable = getResources().getDrawable(resource);
                this.drawerToggle.setHomeAsUpIndicator(drawable);
            } else {

                resource = R.drawable.icon_menu_dot;

                Drawable drawable = getResources().getDrawable(resource);
                this.drawerToggle.setHomeAsUpIndicator(drawable);
            }

            // Each tap toggles the drawer: closed when visible, opened otherwise.
            this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
        }
    }

    /**
     * Clears the tab menu, then, only with a signed-in user, adds one item per settings tab up to
     * the bar's maximum, replaces every tab stack with an empty one, selects tab 0 and preloads
     * web views. With no user it returns right after clearing, leaving the stacks map as it was.
     */
    private void updateTabControllers() {

        // Remove existing menu items
        this.tabView.getMenu().clear();

        // Setup menu content
        if (User.currentUser() == null) {
            return;
        }

        List<Settings.MenuItem> tabs = Settings.getInstance().getTabs();
        // Tabs beyond getMaxItemCount are not shown; the item id is the list index, which
        // switchToTab uses to find both the stack and the tab's URL.
        for (int i = 0; i < tabs.size() && i < this.tabView.getMaxItemCount(); i++) {

            Settings.MenuItem data = tabs.get(i);
            this.tabView.getMenu().add(Menu.NONE, i, Menu.NONE, data.getName());

            try {
                int color = Color.GRAY;
                // Each icon is a font glyph drawn in gray onto a 256 by 256 bitmap; any failure is
                // swallowed and the item is left without an icon.
                IconDrawable icon = new IconDrawable(this, "fal-" + data.getIcon()).color(color);

                Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);

                this.tabView.getMenu().getItem(i).setIcon(new BitmapDrawable(bitmap));
            } catch (Exception e) {}
        }

        // Reset view stack
        this.stacks = new HashMap<Integer, Stack<StackItem>>();
        // A stack is made for every settings tab, including any beyond the bar's limit, each keyed
        // by index and empty so switchToTab builds the root on first visit.
        for (int i = 0; i < tabs.size(); i++) {
            this.stacks.put(i, new Stack<StackItem>());
        }

        // Activate first tab
        this.tabView.setSelectedItemId(0);

        // Preload webviews
        this.preloadWebViews();
    }

    /**
     * Pads edge-reaching views with the stored system insets; the container gets no top padding
     * and bottom padding only while the tab bar is gone. Example: insets 0, 80, 0, 48 give the
     * container 0, 0, 0, 48 with the bar hidden and all zeros with it shown.
     */
    private void updateSafeAreaInsets() {

        WindowInsetsCompat insets = Application.getInsets();
        if (insets == null) {
            return;
        }

        // NOTE: adjust the padding of any views that extend to the scrn edge:
        this.drawerView.setPadding(
                insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom()
        );

        if (this.tabView.getVisibility() == View.GONE) {
            this.containerView.setPadding(
                    insets.getSystemWindowInsetLeft(),
                    0,
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom()
            );
        } else {
            this.containerView.setPadding(
                    insets.getSystemWindowInsetLeft(),
                    0,
                    insets.getSystemWindowInsetRight(),
                    0
            );
        }
    }

    // Fragment Navigation

    private void switchToTab(Integer tabId) {

        // Return the active tab to its root if we're on it
        if (this.currentTabId == tabId) {
            // Tapping the active tab again returns it toward its root: a deeper stack is popped
            // down to one entry, and a lone web fragment walks back through its whole history.
            if (this.stacks.get(tabId).size() > 1) {
                this.clearStack();
                return;
            } else if (this.stacks.get(tabId).size() == 1) {
                Fragment fragment = this.stacks.get(tabId).lastElement().fragment;
                if (fragment instanceof WebFragment) {

                    while (((WebFragment)fragment).canGoBack()) {
                        ((WebFragment)fragment).goBack();
                    }
                }
                return;
            }
        }

        // Regular tab switching
        this.currentTabId = tabId;

        // Regular switch: reuse the top of the tab's stack if it has one, reapplying a web
        // fragment's top and bottom bar choices, or build the root from the tab's URL and push it.
        // Example: a first visit to tab 2 creates its root from getTabs().get(2).
        Fragment fragment = null;
        if (this.stacks.get(tabId).size() > 0) {
            fragment = this.stacks.get(tabId).lastElement().fragment;

            if (fragment instanceof WebFragment) {

                WebFragment web = (WebFragment) fragment;

                // Goes through Application's main activity rather than this instance; bar choices
                // are reapplied only for web fragments.
                if (web.allowsNavbar()) {
                    Application.getMainActivity().showTopBar();
                } else {
                    Application.getMainActivity().hideTopBar();
                }

                if (web.allowsTabbar()) {
                    Application.getMainActivity().showBottomBar();
                } else {
                    Application.getMainActivity().hideBottomBar();
                }
            }
        } else {
            final String target = Settings.getInstance().getTabs().get(tabId).getUrl();
            fragment = NavigationMediator.fragmentForUrl(target, true);

            this.stacks.get(tabId).push(new StackItem(fragment));
        }

        this.showFragment(fragment);
    }

    /**
     * Inherits fullscreen from the current stack: true when any entry from the bottom up to the
     * present top wants it. The stack must be non-empty, as elementAt(size - 1) reads its top.
     */
    public void pushFragment(final Fragment fragment) {

        final Stack<StackItem> stack = this.stacks.get(this.currentTabId);

        StackItem top = stack.elementAt(stack.size() - 1);
        Boolean wantsFS = this.hasFullscreenAncestor(stack, top);

        this.pushFragment(fragment, wantsFS);
    }

    /**
     * Pushes an entry onto the current tab's stack and shows it, except for a WebFragment whose
     * Url argument ends with the account management path, which opens in the browser and never
     * enters the stack.
     */
    public void pushFragment(final Fragment fragment, Boolean wantsFS) {

        if (fragment instanceof WebFragment) {

            Bundle args = fragment.getArguments();

            if (args != null && args.containsKey("Url")) {

                String urlString = args.getString("Url");

                if (urlString != null && urlString.endsWith("/dashboard/me/account/")) {

                    // If we're navigating to account management, open in the browser
                    if (this.isWebBaseHost(urlString)) {
                        // The auth token is appended only for URLs on the web base host, joined
                        // with & when the URL already holds a ? and with ? otherwise; other hosts
                        // open unchanged.
                        urlString = urlString + ((urlString.contains("?")) ? "&" : "?") + "auth_token=" + User.currentUser.getAuthToken();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    this.startActivity(intent);

                    return;
                }
            }
        }

        // Hide tab bar for fullscreen AppFragments and CollectionFragments
        if (fragment instanceof AppFragment) {
            // Only app and collection fragments change the tab bar on push; other types leave it
            // as it was, though wantsFS is still recorded on their entry.
            this.tabView.setVisibility(wantsFS ? View.GONE : View.VISIBLE);
        } else if (fragment instanceof CollectionFragment) {
            this.tabView.setVisibility(wantsFS ? View.GONE : View.VISIBLE);
        }

        // Update stack
        final Stack<StackItem> stack = this.stacks.get(this.currentTabId);
        stack.push(new StackItem(fragment, wantsFS));

        this.showFragment(fragment);
    }

    /**
     * Pops the current tab down to its root, one popFragment at a time so the tab bar and shown
     * fragment are updated at each step; a stack of one or zero entries is left alone.
     */
    public void clearStack() {

        final Stack<StackItem> stack = this.stacks.get(this.currentTabId);
        while (stack.size() > 1) {
            this.popFragment();
        }
    }

    /**
     * Pops, then hands the message to the newly exposed top fragment if it is a MessageDelegate;
     * delivery is posted with no delay to the current thread's handler, so it runs on a later loop
     * pass rather than during this call.
     */
    public void popFragment(final String message, final Object payload) {

        this.popFragment();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                final Stack<StackItem> stack = MainActivity.this.stacks.get(MainActivity.this.currentTabId);
                // The stack is read again when the runnable runs, so it uses whatever is on top
                // then.
                Fragment fragment = stack.elementAt(stack.size() - 1).fragment;

                if (fragment instanceof MessageDelegate) {

                    ((MessageDelegate) fragment).handleMessage(message, payload);
                }
            }
        }, 0);
    }

    /**
     * Removes the current tab's top entry and shows the one below; the stack must hold at least
     * two entries, since elementAt(size - 2) is read before popping.
     */
    public void popFragment() {

        final Stack<StackItem> stack = this.stacks.get(this.currentTabId);
        StackItem item = stack.elementAt(stack.size() - 2);

        Fragment fragment = item.fragment;
        // The bar stays hidden only if the new top is not the root and some entry up to it wants
        // fullscreen. Example: popping C from [root, A fullscreen, B, C] leaves B, size 4 makes
        // wantsFS true and A makes the ancestor check true, so the bar stays gone; popping down to
        // the root always shows it.
        Boolean wantsFS = stack.size() > 2;
        Boolean newFS = this.hasFullscreenAncestor(stack, item) && wantsFS;

        // Show/hide the tabbar for the top fragment if we're going down
        // We only hide it based on ancestors, and only show it when a non-fullscreen fragment appears
        this.tabView.setVisibility(newFS ? View.GONE : View.VISIBLE);
        stack.pop();

        this.showFragment(fragment);
    }

    /**
     * Does nothing once the fragment manager is destroyed; otherwise swaps the fragment and
     * refreshes the toolbar and insets, which depend on the stack and tab bar state callers have
     * just changed.
     */
    private void showFragment(Fragment fragment) {

        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }

        // Update the back button icon
        String icon = this.getBackButtonIconCode(fragment);
        // The icon comes from the fragment about to be shown and is set before the swap.
        customiseBackButton(icon);

        // Swap fragments
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The class simple name is the tag, so two fragments of one class share a tag.
        transaction.replace(R.id.nav_host_fragment, fragment, fragment.getClass().getSimpleName());
        // commit schedules the replacement rather than running it at once; the refreshes below
        // read the stacks, not the fragment manager.
        transaction.commit();

        this.updateNavigationUi();
        this.updateSafeAreaInsets();
    }

    /**
     * Preloads a web view for each shown tab whose URL starts with the web base URL, waiting until
     * insets are known and a user is signed in, with the same tab cap as the tab bar.
     */
    public void preloadWebViews() {

        WindowInsetsCompat insets = Application.getInsets();
        if (insets == null) {
            return;
        }

        if (User.currentUser() == null) {
            return;
        }

        List<Settings.MenuItem> tabs = Settings.getInstance().getTabs();
        if (tabs == null) {
            return;
        }

        for (int i = 0; i < tabs.size() && i < this.tabView.getMaxItemCount(); i++) {

            Settings.MenuItem data = tabs.get(i);

            if (data.getUrl().startsWith(Settings.webBaseUrl())) {
                WebFragment.preloadWebView(this, data.getUrl(), data.getTitle());
            }
        }
    }

    /**
     * Loads at most one inbox alert: the first forced one if any, else the first. Example: alerts
     * [A, B forced] load B even after an alert was shown; alerts [A, C] load A only if none was
     * shown yet. The modal shows later, on didFinishLoading.
     */
    private void loadModal() {

        WindowInsetsCompat insets = Application.getInsets();
        if (insets == null) {
            return;
        }

        if (this.modalView.getVisibility() == View.VISIBLE) {
            // Don't load anything if we already have a loaded modal
            return;
        }

        if (Inbox.getInstance().getAlerts().size() < 1) {
            // No alerts to show
            return;
        }

        // Load first alert
        Inbox.AlertItem item = Inbox.getInstance().getAlerts().get(0);

        for (Inbox.AlertItem it : Inbox.getInstance().getAlerts()) {

            // Look for alert with forceShow
            if (it.getForceShow()) {
                item = it;
                break;
            }
        }

        // Show forced alerts even if there was one shown before
        if (item.getForceShow()) {
            didShowAlert = false;
        }

        // Don't show alert if one of them is already shown
        if (didShowAlert) {
            return;
        }

        modalView.loadUrl(item.getUrl(), insets);
    }

    // UI

    public void customiseBackButton(String icon) {

        // A blank code sets a transparent drawable as the indicator instead of an icon.
        if (StringUtils.isBlank(icon)) {
            ColorDrawable empty = new ColorDrawable(Color.TRANSPARENT);
            getSupportActionBar().setHomeAsUpIndicator(empty);
            return;
        }

        // Get normalised screen scale density
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Render icon with glyphs
        Integer size = new Double(64 * metrics.scaledDensity).intValue();

        // The glyph bitmap is 64 scaled pixels square: a scaledDensity of 3.0 gives 192 by 192
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The glyph is tinted with the navigation bar button colour before drawing.
        Integer actionBarButtonTint = getResources().getColor(R.color.navigation_bar_button);

        IconDrawable iconDrawable = new IconDrawable(this, icon).color(actionBarButtonTint);
        iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        iconDrawable.draw(canvas);

        getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(bitmap));
    }

    /**
     * Returns true only while the tab bar is visible; nothing else is read.
     */
    public Boolean isModal() {

        return this.tabView.getVisibility() == View.VISIBLE;
    }

    /**
     * App fragments supply their own icon code, which customiseBackButton hides if blank; every
     * other fragment gets the default left arrow.
     */
    private String getBackButtonIconCode(Fragment fragment) {

        if (fragment instanceof AppFragment) {

            AppFragment appFragment = (AppFragment) fragment;
            return appFragment.getBackButtonIconCode();
        }

        return "fas-fa-arrow-left";
    }

    // Deeplinks

    protected void handleIntent(Intent intent) {

        // A tapped push gets its screen as the intent's data, or asks for the notification list
        if (intent != null && intent.hasExtra("notificationUrl")
                && !NotificationResponseHelper.applyNotificationIntent(intent)
                && intent.getBooleanExtra("ShowNotification", false)) {
            // Reached only when the intent has notificationUrl, applyNotificationIntent returns
            // false and ShowNotification is true; in any other case the method goes on and still
            // navigates by the intent's data, if any.
            this.showNotifications();
            return;
        }

        if (intent == null || intent.getData() == null) {
            return;
        }

        // Navigate
        final String target = intent.getData().toString();
        // Deep links ask the mediator with false, unlike tab roots and drawer items; a URL it
        // returns no fragment for is ignored.
        final Fragment fragment = NavigationMediator.fragmentForUrl(target, false);
        if (fragment != null) {
            this.pushFragment(fragment);
        }
    }

    // Notifications

    private void showNotifications() {

        // A tap on a row saves that notification as read in the background, closes the popup and
        // replays it through handleIntent.
        final NotificationAdapter adapter = new NotificationAdapter();
        final NotificationPopupListView popup = new NotificationPopupListView(this);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opened as a tapped push of the same notification: marked read, its screen shown
                NotificationObject notification = adapter.getItem(position);
                notification.setRead(true);
                SingleDBManager.getSharedInstance().addInBackground(notification);
                popup.dismiss();

                // The rebuilt intent has no ShowNotification extra, so it cannot reopen this list;
                // the time is passed as a string.
                handleIntent(new Intent().putExtra("notificationUrl", notification.getLink())
                        .putExtra("time", "" + notification.getTime())
                        .putExtra("type", notification.getType()));
            }
        });
        popup.show();
    }

    // Bars

    public void showBottomBar() {
        // Changes only the tab bar's visibility; the container padding follows at the next
        // updateSafeAreaInsets call.
        this.tabView.setVisibility(View.VISIBLE);
    }

    public void showTopBar() {
        getSupportActionBar().show();
    }

    public void hideBottomBar() {
        this.tabView.setVisibility(View.GONE);
    }

    public void hideTopBar() {
        getSupportActionBar().hide();
    }

    public boolean isDrawerOpen() { return this.drawerLayout.isDrawerOpen(GravityCompat.START); }

    /**
     * Builds a new module on each call, started with this activity and no saved state; nothing is
     * kept between calls.
     */
    public DialogModule getDialogModule() {

        DialogModule dialogModule = new DialogModule();
        dialogModule.onCreate(this, null);
        return dialogModule;
    }

    // Utils

    private boolean isWebBaseHost(String urlString) {

        // Compares scheme and host ignoring case and requires equal ports; Uri.getPort gives -1
        // when no port is written, so an explicit default port does not match a base URL without
        // one. A URL with no host, such as a relative path, never matches.
        Uri url = Uri.parse(urlString);
        Uri base = Uri.parse(Settings.webBaseUrl());

        return url.getHost() != null
                && StringUtils.equalsIgnoreCase(url.getScheme(), base.getScheme())
                && StringUtils.equalsIgnoreCase(url.getHost(), base.getHost())
                && url.getPort() == base.getPort();
    }

    /**
     * Scans from the bottom of the stack up to and including the given entry and reports whether
     * any asks for fullscreen; null flags count as false, and an entry not in the stack means the
     * whole stack is scanned. Example: [root, A fullscreen, B] gives true for B and false for
     * root.
     */
    private Boolean hasFullscreenAncestor(Stack<StackItem> stack, StackItem ancestor) {

        for (int i = 0; i < stack.size(); i++) {

            if (BooleanUtils.isTrue(stack.get(i).wantsFullscreen)) {
                return true;
            }

            if (stack.get(i) == ancestor) {
                break;
            }
        }

        return false;
    }
}
