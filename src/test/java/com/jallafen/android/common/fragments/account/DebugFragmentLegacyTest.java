/*
 * Covers the hidden debug screen, opened by a long press on the drawer's profile header, and the
 * resource download that follows login. One test checks that the request log lists the sign-in
 * call and that Reset empties it. Another waits for the image stage, checks that plan images were
 * saved and that the PDF content provider serves them back byte for byte, then checks that the
 * debug screen shows each stage's time. A third points a plan image at a missing file and expects
 * the image stage to stay unset while the user-resources stage completes.
 */
package com.jallafen.android.common.fragments.account;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.providers.PDFProvider;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Resource;
import com.jallafen.android.common.utils.StaticPrefs;
import com.lorretor.android.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DebugFragmentLegacyTest {

    /**
     * The five resource stages whose times the debug screen must show; each is a StaticPrefs key
     * holding epoch milliseconds, which is how new Date reads it below.
     */
    private static final String[] STAMPS = {
            Resource.RESOURCE_SEEDED_TIMESTAMP, Resource.RESOURCE_AUGMENTED_TIMESTAMP, Resource.RESOURCE_SYNCED_TIMESTAMP,
            Resource.RESOURCE_USER_RESOURCES_TIMESTAMP, Resource.RESOURCE_IMAGE_RESOURCES_TIMESTAMP };

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // The server handle is kept so tests can read and edit its data store, such as plan 201.
        server = startServer();
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    // DB1
    @Test
    public void aLongPressOnTheDrawerHeaderShowsTheRequestLogAndResetClearsIt() {
        logInAsClient();
        // The log message is captured before the debug screen opens, so the later checks compare
        // against the exact text recorded for the sign-in request.
        String signIn = logLine("/users/sign_in");

        openDebug();
        ListView list = main.findViewById(R.id.listView);
        assertTrue("the log shows the sign-in request", logRows(list).contains(signIn));

        tapText(main, "Reset");
        // Gives the list time to refresh after Reset before its rows are read again.
        idleFor(Duration.ofMillis(300));
        assertFalse("the log is cleared", logRows(list).contains(signIn));
    }

    @Test
    public void afterLoginTheResourcesAreFetchedAndTheDebugScreenShowsWhen() throws Exception {
        logInAsClient();
        // Only the image stage is waited on; the missing-image test shows the user-resources stage
        // can be stamped while this one stays at 0.
        waitUntil("the resource stages", () -> StaticPrefs.getLong(Resource.RESOURCE_IMAGE_RESOURCES_TIMESTAMP, 0L) > 0);

        // The images of the user's current plan are downloaded files that PDFProvider serves
        JSONObject plan = server.store().find("plans", 201);
        for (String key : new String[] { "small_plan_image", "large_plan_image" }) {
            String url = plan.getString(key);
            // The local copy is named from the URL through createFilePathWithCRC with 128, and
            // only that file name is kept, placed under the app's downloads folder.
            File file = new File(main.getFilesDir(), "downloads/" + new File(FileUtils.createFilePathWithCRC(main, url, 128)).getName());
            assertTrue(url, file.length() > 0);
            // The provider gets the path without its leading "/" (Android folds the "//" of its
            // URIs) and so reads it from the working directory, which is "/" on a device: here
            // the path is given relative to this process's working directory.
            String path = Paths.get("").toAbsolutePath().relativize(file.toPath().toAbsolutePath()).toString();
            // The provider is opened with the same relative path, so this read goes through the
            // content resolver rather than the file directly.
            try (InputStream served = main.getContentResolver().openInputStream(PDFProvider.getURI(path))) {
                assertNotNull(served);
                // The bytes served must equal the file on disk, not merely arrive as a non-null
                // stream.
                assertArrayEquals(Files.readAllBytes(file.toPath()), served.readAllBytes());
            }
        }

        openDebug();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String stamp : STAMPS) {
            // Each stage's stored time, formatted as the screen is expected to print it, must
            // appear in the visible text; a stage still at 0 would be looked for as the epoch in
            // the local zone.
            String shown = format.format(new Date(StaticPrefs.getLong(stamp, 0L)));
            assertTrue(stamp + " shown", hasText(main, shown));
        }
    }

    @Test
    public void aMissingImageLeavesTheImageStageUndoneAndIsLogged() {
        JSONObject plan = server.store().find("plans", 201);
        // The plan is edited before login, because the resource fetch that login starts is what
        // reads the image URLs.
        plan.put("large_plan_image", StubServer.BASE_URL + "/images/missing.png");

        logInAsClient();
        // The wait is on the log line, since a failed image download leaves no timestamp to watch.
        waitUntil("the failed download logged", () -> logLine("/images/missing.png") != null);

        assertTrue(StaticPrefs.getLong(Resource.RESOURCE_USER_RESOURCES_TIMESTAMP, 0L) > 0);
        // The image stage keeps the default 0 even though the user-resources stage was stamped.
        assertEquals(0L, (long) StaticPrefs.getLong(Resource.RESOURCE_IMAGE_RESOURCES_TIMESTAMP, 0L));
    }

    private void logInAsClient() {
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
    }

    private void openDebug() {
        // The wait also requires the Reset action, so the list is built before a test reads its
        // rows.
        main.findViewById(R.id.profileView).performLongClick();
        waitUntil("the debug screen", () -> currentScreen(main) instanceof DebugFragmentLegacy && hasText(main, "Reset"));
    }

    /** The first log line whose message contains the text. */
    private static String logLine(String text) {
        for (Map<String, Object> line : Debug.getInstance().getLogs()) {
            // Every entry is expected to carry a String message, and entries are scanned in log
            // order, so the earliest match wins.
            if (((String) line.get("message")).contains(text)) {
                return (String) line.get("message");
            }
        }
        return null;
    }

    /** The log lines the debug list shows, row by row (its first rows are the status and the actions). */
    private static List<String> logRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, and rows with no message label, such as
            // the status and action rows, are skipped.
            TextView message = list.getAdapter().getView(i, null, list).findViewById(R.id.messageLabelView);
            if (message != null) {
                rows.add(message.getText().toString());
            }
        }
        return rows;
    }
}
