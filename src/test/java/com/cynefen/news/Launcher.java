package com.cynefen.news;

import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

/**
 * The start command (README): starts the app from its manifest as Android does, against the
 * replacement server, lets it run, then prints the front screen's activity and texts and writes a
 * PNG of it to target/screen.png. -Dlaunch.uri=... delivers a deep link instead of the launcher
 * intent; -Dlaunch.seconds=... sets how long the app runs (8 by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Test
    public void run() throws IOException {
        Host host = new Host();
        String uri = System.getProperty("launch.uri", "");
        if (uri.isEmpty()) {
            host.launch();
        } else {
            host.open(Uri.parse(uri));
        }
        host.run(Long.getLong("launch.seconds", 8) * 1000);
        System.out.println("In front: " + host.activity().getClass().getName());
        System.out.println("It shows:");
        for (String text : host.texts()) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        File png = new File("target/screen.png");
        host.screenshot(png);
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
