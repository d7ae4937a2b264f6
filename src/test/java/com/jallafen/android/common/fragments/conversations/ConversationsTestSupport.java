package com.jallafen.android.common.fragments.conversations;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.views.ItemView;

import java.util.ArrayList;
import java.util.List;

/** Steps the conversation tests share: the inbox from the drawer, its rows, the views of a form. */
final class ConversationsTestSupport {

    private ConversationsTestSupport() {
    }

    /** Opens the inbox from the drawer's Messages item and waits for its conversations. */
    static void openMessages(MainActivity main) {
        waitUntil("the main screen", () -> currentScreen(main) != null);
        openDrawerItem(main, "Messages");
        waitUntil("the inbox", () -> currentScreen(main) instanceof ConversationsFragmentLegacy);
    }

    /** The list row (cell view) that shows the given text. */
    static View row(Activity activity, String text) {
        waitUntil("a row showing \"" + text + "\"", () -> hasText(activity, text));
        View view = findText(activity, text);
        while (!(view instanceof ItemView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static String textIn(View view, int id) {
        TextView textView = view.findViewById(id);
        assertNotNull("no view " + id, textView);
        return textView.getText().toString();
    }

    /** The shown views with the given id, top to bottom. */
    static List<View> viewsWithId(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
