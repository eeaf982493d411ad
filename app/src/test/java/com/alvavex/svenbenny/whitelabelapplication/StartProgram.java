package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stand-in backend, launches the launcher under Robolectric
 * through its manifest intent, lets it load (-Dstart.seconds, default 15), prints what the screen
 * shows, leaves a PNG of it in app/target/screen.png and prints the calls the backend recorded.
 * Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        LauncherHost host = new LauncherHost().startServices();
        try {
            Activity activity = host.launch();
            // The system property is in seconds, so the default 15 gives 15000 ms. The condition
            // is never true, so the full time always passes.
            LauncherHost.settle(() -> false, 1000L * Integer.getInteger("start.seconds", 15));
            // Relative to the working directory.
            File png = new File("target/screen.png");
            LauncherHost.screenshot(activity, png);
            System.out.println("=== " + activity.getClass().getName() + " ===");
            System.out.print(LauncherHost.describe(activity));
            System.out.println("=== screen: " + png.getAbsolutePath() + " ===");
            // The requests the backend recorded during the run.
            System.out.println("=== the backend received: " + host.server.received + " ===");
        } finally {
            host.stop();
        }
    }
}
