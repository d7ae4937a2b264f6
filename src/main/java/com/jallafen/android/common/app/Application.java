/*
 * Process-wide Application subclass that sets up shared services at launch and gives static access
 * to the context, resources, the current activity and window insets. onCreate stores the context
 * first, then sets up crash reporting, the dialog theme, cookies, debug flags, the database
 * manager, the app's service singletons, icon fonts and a process lifecycle observer. Other code
 * records the current activity and the insets through the static setters. The observer refreshes
 * the current user each time the app returns to the foreground.
 */
package com.jallafen.android.common.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.activeandroid.app.AAApplication;
import com.activeandroid.manager.SingleDBManager;
import com.activeandroid.util.AALog;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fonts.FontAwesomeLightModule;
import com.jallafen.android.common.fonts.FontAwesomeRegularModule;
import com.jallafen.android.common.fonts.FontAwesomeSolidModule;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Inbox;
import com.jallafen.android.common.services.Offline;
import com.jallafen.android.common.services.Resource;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.dialogs.AlertThemeOptions;
import com.lorretor.android.dialogs.DialogModule;
import com.lorretor.android.powercookiemonster.FuzzyConfig;
import com.lorretor.android.powerinflater.bundle.Bundler;
import com.lorretor.android.util.FZConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.Iconify;

public class Application extends AAApplication
{
    /**
     * Static application context; it stays null until onCreate runs, and every static resource
     * helper here reads it.
     */
    private static Context mContext;
    private static Activity currentActivity;

    private static WindowInsetsCompat insets;

    public static boolean sendData = true;
    public static boolean useModifiedSince = true;

    /**
     * Created while the Application is constructed on the main thread, so this handler posts to
     * the main looper.
     */
    private Handler mainThreadHandler = new Handler();

    public static Handler getHandler()
    {
        // Casts the stored context back to Application, so this is only valid after onCreate.
        return ((Application) Application.getInstance()).mainThreadHandler;
    }

    @Override
    public void onCreate()
    {
        // The context is stored right after super.onCreate, so the static helpers work for
        // everything set up below.
        super.onCreate();

        // set context
        mContext = this;

        // setup crash logging
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // set global alert dialog theme
        DialogModule.setGlobalThemeOptions(new AlertThemeOptions());

        // cookies
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted globally, and sync flushes the cookie store.
        cookieManager.setAcceptCookie(true);
        cookieSyncManager.sync();

        FuzzyCookieMonster.initialize(this);
        FuzzyCookieMonster.setDomain("");
        FuzzyConfig.DEBUG_ON = false;

        // fuz common
        FZConfig.setDebugMode(false);

        // POWER INFLATER
        Bundler.setsUseConstraints(true);
        AALog.setEnabled(false);

        // initialize the Common Library
        GlobalContext.initialize(this);

        // The database manager, the cache and the service singletons are all created here at
        // launch instead of on first use.
        SingleDBManager.getSharedInstance();
        Cache.getInstance(this);

        Debug.getInstance();
        Api.getInstance();
        Inbox.getInstance();
        Resource.getInstance();
        Alarm.getInstance(this);
        Offline.getInstance();

        // Registers three FontAwesome icon font modules with Iconify.
        Iconify.with(new FontAwesomeLightModule()).with(new FontAwesomeRegularModule()).with(new FontAwesomeSolidModule());

        // setup app level state for listeners
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
    }

    /**
     * Returns the application context, or null if onCreate has not run yet.
     */
    public static Context getInstance()
    {
        return mContext;
    }

    public Context getContext()
    {
        return this;
    }

    /**
     * Gets the stored window insets
     *
     * @return WindowInsetsCompat
     */
    public static WindowInsetsCompat getInsets()
    {
        return insets;
    }

    /***
     * Stores the window insets for later lookup
     */
    public static void setInsets(WindowInsetsCompat insets)
    {
        Application.insets = insets;
    }

    public static void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    public static MainActivity getMainActivity()
    {
        // Returns null when no activity has been recorded or the recorded one is not a
        // MainActivity. The reference stays held until it is replaced.
        if (currentActivity != null && currentActivity instanceof MainActivity)
        {
            return (MainActivity) currentActivity;
        }

        return null;
    }

    public static float getDimension(int resourceID)
    {
        return getInstance().getResources().getDimension(resourceID);
    }

    public static int getColorForResource(int resourceID)
    {
        // Uses the theme-less Resources.getColor.
        return getInstance().getResources().getColor(resourceID);
    }

    public static String getResourceString(int resource)
    {
        // Any failure, including a call before onCreate when the context is still null, gives an
        // empty string instead of an exception.
        try
        {
            return getInstance().getString(resource);
        } catch (Throwable t)
        {
            return "";
        }
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before any classes from
        // secondary dex files are needed.
        MultiDex.install(this);
    }

    public class AppLifecycleListener implements LifecycleObserver
    {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground()
        {
            // Runs on the process ON_START event, each time the app's first activity becomes
            // visible after all of them were stopped.
            User.refreshCurrent();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground()
        {
        }
    }
}
