package com.jallafen.android.common;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * Starts the app on its host: the stand-in server in this process, then the manifest's launcher
 * activity under Robolectric, as the home screen would. It draws the first screen to
 * target/screens/start.png and prints the texts it shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() {
        // The server starts before the launch, so the first screen's requests reach it.
        AppTestSupport.startServer();
        System.out.println("Stand-in server: " + StubServer.API_URL + " and " + StubServer.WEB_URL);

        Activity activity = AppTestSupport.launch();
        File png = AppTestSupport.screenshot(activity, "start");

        System.out.println("Launched " + activity.getClass().getSimpleName() + "; screen drawn to " + png.getPath());
        System.out.println("It shows: " + String.join(" | ", AppTestSupport.visibleTexts(activity)));

        // This runs only if nothing above throws.
        AppTestSupport.stopServer();
    }
}
