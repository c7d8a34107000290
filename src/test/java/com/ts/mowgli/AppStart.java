/*
 * Runs a single launch of the app and records where it ends, printing the final activity's class
 * name and the absolute path of its screenshot.
 */
package com.ts.mowgli;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the Android host: `mvn -q test -Dtest=AppStart`.
 * It does the host's part only: Robolectric creates the manifest's Application; AppRun sets up the
 * providers that the manifest declares, starts the LAUNCHER activity, runs the main looper on, and
 * starts each activity that the app starts until the app waits for the user. What the screen then
 * shows is saved as a PNG under target/, and its path printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must come before launch: it clears the shared state and registers the providers that the
        // first screen may query.
        AppRun.startProcess();
        Activity screen = AppRun.launch(null);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Saved: " + AppRun.screenshot(screen, "start"));
    }
}
