/*
 * Checks EditTextDialogBuilder, which shows an AlertDialog holding an EditText of the given input
 * type. When the positive button is pressed, the typed text goes through the validity checker to
 * onSuccess or onFailure. A refused text keeps the dialog open, and an accepted one closes it.
 */
package com.lorretor.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditTextDialogBuilderTest {

    private final List<String> accepted = new ArrayList<String>();
    private final List<String> refused = new ArrayList<String>();

    /**
     * Depth-first search of the view tree for the first EditText, returning null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void handsBackTheTypedTextOnceItIsValid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the email variation is passed, and the assertion below shows the field reports it
        // combined with TYPE_CLASS_TEXT.
        EditTextDialogBuilder builder = new EditTextDialogBuilder(activity, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null);
        builder.setTitle("Email");
        builder.setNegativeButton("Cancel", null);
        // The positive listener is null here; the input check still runs when the button is
        // pressed.
        builder.setPositiveButton("Done", null);
        builder.setValidityChecker(text -> text.contains("@")).setInputCheckListener(new EditTextDialogBuilder.InputCheckListener() {
            @Override
            public void onSuccess(String text) {
                accepted.add(text);
            }

            @Override
            public void onFailure(String text) {
                refused.add(text);
            }
        });
        builder.show();
        // Showing is posted to the main looper, which must be idled before the dialog can be read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = findEditText(dialog.getWindow().getDecorView());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());

        field.setText("kim.example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Text without "@" is handed to onFailure once, and nothing reaches onSuccess.
        assertEquals(List.of("kim.example.com"), refused);
        assertTrue(dialog.isShowing());

        field.setText("kim@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal is posted, so the looper is idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("kim@example.com"), accepted);
        assertFalse(dialog.isShowing());
    }
}
