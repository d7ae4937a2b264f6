/*
 * Checks Messenger's register, trigger and unregister. A message should reach only the observers
 * registered for its name, and an observer registered twice should still get it once. Delivery
 * should run on the main thread, including when the trigger comes from a worker thread, and should
 * stop after unregister. Only a looper is needed, so the plain Application replaces the app's own.
 */
package com.jallafen.android.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// Messenger needs no more of the app than a looper.
@Config(application = android.app.Application.class)
public class MessengerTest {

    /**
     * Each entry records the message name, the payload's alarmType and whether the call ran on the
     * main looper.
     */
    private static class Recorder implements Messenger.Observer {
        final List<String> received = new ArrayList<>();

        @Override
        public void handleMessage(String name, Map<String, ?> payload) {
            received.add(name + ":" + payload.get("alarmType") + "@" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    @Test
    public void aMessageReachesOnlyTheObserversRegisteredForIt() throws Exception {
        Recorder timer = new Recorder();
        Recorder settings = new Recorder();
        Messenger.getInstance().register("test::timer::expired", timer);
        // The second registration of the same observer must not make it receive the message twice,
        // as the single entry below shows.
        Messenger.getInstance().register("test::timer::expired", timer);
        Messenger.getInstance().register("test::settings::changed", settings);

        Messenger.getInstance().trigger("test::timer::expired", Collections.singletonMap("alarmType", "Rest"));
        assertEquals(Collections.singletonList("test::timer::expired:Rest@true"), timer.received);
        assertTrue(settings.received.isEmpty());

        // From a worker thread (as the API's 401 broadcast is), delivery waits for the main thread.
        Thread worker = new Thread(() -> Messenger.getInstance().trigger("test::settings::changed"));
        worker.start();
        // Joining makes sure trigger has returned before the checks, so an empty list means
        // delivery was queued rather than lost.
        worker.join();
        assertTrue(settings.received.isEmpty());
        // Running the main looper delivers the queued message.
        shadowOf(Looper.getMainLooper()).idle();
        // The one-argument trigger reaches the observer with a payload whose alarmType is null.
        assertEquals(Collections.singletonList("test::settings::changed:null@true"), settings.received);

        Messenger.getInstance().unregister("test::timer::expired", timer);
        Messenger.getInstance().trigger("test::timer::expired");
        // The count stays at 1, so an unregistered observer gets nothing more.
        assertEquals(1, timer.received.size());
    }
}
