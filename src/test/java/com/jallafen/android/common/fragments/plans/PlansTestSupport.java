package com.jallafen.android.common.fragments.plans;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.views.ItemView;

import java.util.List;

import stub.server.StubServer;

/**
 * What the plan tests share: reaching a plan from the Plans tab, tapping list rows and links in
 * text, and reading the server's user plans.
 */
final class PlansTestSupport {

    static final long CLIENT_ID = 102;

    private PlansTestSupport() {
    }

    /** Opens the Plans tab and waits for its plans. */
    static void openPlansTab(MainActivity main) {
        waitUntil("the first tab", () -> currentScreen(main) != null);
        selectTab(main, "Plans");
        waitUntil("the plans", () -> currentScreen(main) instanceof PlansFragment && hasText(main, "Strength Starter"));
    }

    /** Opens the plan with this name from the Plans tab and waits for its weeks. */
    static PlanFragmentLegacy openPlan(MainActivity main, String name) {
        openPlansTab(main);
        tapText(main, name);
        waitUntil("the plan " + name, () -> currentScreen(main) instanceof PlanFragmentLegacy && hasText(main, "Week 1"));
        return (PlanFragmentLegacy) currentScreen(main);
    }

    /** Waits until the screen on top is of this class and returns it. */
    static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        waitUntil("the screen " + type.getSimpleName(), () -> type.isInstance(currentScreen(main)));
        return type.cast(currentScreen(main));
    }

    /**
     * Taps the list row showing the text: its row button (the legacy cells cover the row with one),
     * else the row.
     */
    static void tapRow(Activity activity, String text) {
        View view = findText(activity, text);
        assertNotNull("no \"" + text + "\" on the screen; it shows " + visibleTexts(activity), view);
        while (!(view instanceof ItemView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        View button = view.findViewById(R.id.itemButtonView);
        tap(button != null ? button : view);
    }

    /** The shown text view whose text contains this link text. */
    static TextView textViewWith(Activity activity, String linkText) {
        TextView found = textViewWith(activity.getWindow().getDecorView(), linkText);
        assertNotNull("no text with \"" + linkText + "\"; the screen shows " + visibleTexts(activity), found);
        return found;
    }

    static boolean showsTextContaining(Activity activity, String text) {
        return textViewWith(activity.getWindow().getDecorView(), text) != null;
    }

    private static TextView textViewWith(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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
    static void tapLink(TextView textView, String linkText) {
        int start = textView.getText().toString().indexOf(linkText);
        assertTrue("no \"" + linkText + "\" in " + textView.getText(), start >= 0);
        Layout layout = textView.getLayout();
        assertNotNull("the text is not laid out", layout);
        int offset = start + linkText.length() / 2;
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + textView.getTotalPaddingLeft() - textView.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + textView.getTotalPaddingTop() - textView.getScrollY();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        textView.dispatchTouchEvent(down);
        textView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** The user's plans the server holds. */
    static List<JSONObject> userPlansOf(StubServer server, long userId) {
        return server.store().where("user_plans", r -> r.getLongValue("user_id") == userId);
    }

    static JSONObject userPlanOf(StubServer server, long userId, long planId) {
        for (JSONObject userPlan : userPlansOf(server, userId)) {
            if (userPlan.getLongValue("workout_plan_id") == planId) {
                return userPlan;
            }
        }
        return null;
    }
}
