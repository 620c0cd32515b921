package com.pelletix.pfizermedsredesign;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in server and the app as Android would, taps the views named in
 * -Dlaunch.taps (ids, comma-separated) one after another, prints the screen that shows and its text, saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        AppHost.startServer();
        try {
            AppHost host = new AppHost();
            Activity screen = host.launch();
            for (String tap : System.getProperty("launch.taps", "").split(",")) {
                if (tap.isEmpty()) continue;
                screen = host.tap(screen.getResources().getIdentifier(tap.trim(), "id", screen.getPackageName()));
            }
            String png = System.getProperty("launch.png", "target/screen.png");
            host.screenshot(png);
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " (saved as " + png + ")\n" + host.text());
        } finally {
            AppHost.stopServer();
        }
    }
}
