package com.jallafen.android.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.splash.LoginFragment;
import com.jallafen.android.common.models.User;

/**
 * The launcher. It shows the splash for a moment, then the login screen in R.id.container when no
 * user is signed in (SignupFragment replaces it there), or else MainActivity.
 *
 * Started with the extra "skipSplash" (after logging out) it goes on at once. MainActivity is
 * started for a result: when it finishes with RESULT_LOGGED_OUT (its user logged out or deleted
 * the account) this screen shows the login screen again; any other result means the user left the
 * app, and this screen finishes too.
 */
public class SplashActivity extends AppCompatActivity {

    public static final String EXTRA_SKIP_SPLASH = "skipSplash";
    /**
     * Set by MainActivity when its user logs out. Any other result from it finishes this screen as
     * well.
     */
    public static final int RESULT_LOGGED_OUT = 666;

    private static final int REQUEST_MAIN = 1;
    private static final long SPLASH_DURATION = 1000;
    private static final String STATE_ROUTED = "routed";

    /**
     * Whether route() has run. It is saved so that a recreated activity does not route a second
     * time.
     */
    private boolean routed;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A recreated activity that has already routed has its fragments back already
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_ROUTED)) {
            routed = true;
            return;
        }

        // After logging out there is no splash delay.
        if (getIntent().getBooleanExtra(EXTRA_SKIP_SPLASH, false)) {
            this.route();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    route();
                }
            }, SPLASH_DURATION);
        }
    }

    /**
     * Keeps the newest intent, so that later getIntent() calls read its extras rather than those
     * of the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ROUTED, routed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a delayed route() that has not run yet, so it never runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the MainActivity result is handled here.
        if (requestCode != REQUEST_MAIN) {
            return;
        }

        if (resultCode == RESULT_LOGGED_OUT) {
            this.showLogin();
        } else {
            finish();
        }
    }

    private void route() {

        // The user may have backed out during the splash delay.
        if (isFinishing()) {
            return;
        }

        // Set before the screen changes, so that a state save right after this records it.
        routed = true;

        if (User.currentUser() == null) {
            this.showLogin();
        } else {
            // The answer comes back in onActivityResult under REQUEST_MAIN.
            startActivityForResult(new Intent(this, MainActivity.class), REQUEST_MAIN);
        }
    }

    private void showLogin() {

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new LoginFragment())
                .commit();
    }
}
