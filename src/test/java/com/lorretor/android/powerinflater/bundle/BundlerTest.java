/*
 * Checks Bundler.loadBundle copying Bundle entries into @PIArg fields and its static constraint
 * switch. Keys come from field names or argName; required and nonNull are enforced only after
 * setsUseConstraints(true). The @After method turns the switch off, since its state would
 * otherwise carry into the next test.
 */
package com.lorretor.android.powerinflater.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Bundle;

import com.lorretor.android.powerinflater.exception.ArgumentNonNullException;
import com.lorretor.android.powerinflater.exception.ArgumentRequiredException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundlerTest {

    static class PlanArgs {
        /**
         * Filled from the key "Title": the field's leading "m" is dropped from the key.
         */
        @PIArg private String mTitle;
        /**
         * argName sets the key itself, so the field name userId plays no part.
         */
        @PIArg(argName = "user_id") private Long userId;
        @PIArg private ArrayList<String> tags;
    }

    static class WebArgs {
        @PIArg(required = true, nonNull = true) private String url;
    }

    @After
    public void constraintsOff() {
        Bundler.setsUseConstraints(false);
    }

    @Test
    public void loadsArgFieldsByNameWithoutTheMemberPrefix() {
        Bundle bundle = new Bundle();
        bundle.putString("Title", "Strength");
        bundle.putLong("user_id", 7L);
        bundle.putStringArrayList("tags", new ArrayList<String>(Arrays.asList("legs", "core")));

        PlanArgs args = new PlanArgs();
        Bundler.loadBundle(args, bundle);

        assertEquals("Strength", args.mTitle);
        assertEquals(Long.valueOf(7L), args.userId);
        assertEquals(Arrays.asList("legs", "core"), args.tags);
    }

    @Test
    public void requiredAndNonNullRulesApplyOnlyWithConstraints() {
        // With constraints off, a missing required field is passed over without an exception.
        Bundler.loadBundle(new WebArgs(), new Bundle());

        Bundler.setsUseConstraints(true);
        assertThrows(ArgumentRequiredException.class, () -> Bundler.loadBundle(new WebArgs(), new Bundle()));
        Bundle nullUrl = new Bundle();
        nullUrl.putString("url", null);
        WebArgs args = new WebArgs();
        assertThrows(ArgumentNonNullException.class, () -> Bundler.loadBundle(args, nullUrl));
        // The exception comes before the field is written, so url keeps its null.
        assertNull(args.url);
    }
}
