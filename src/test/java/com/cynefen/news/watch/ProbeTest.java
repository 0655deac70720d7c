package com.cynefen.news.watch;

import android.content.Intent;
import android.view.View;

import com.cynefen.news.Host;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.ui.VideoDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void probe() {
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        Watch.signIn(host, "amal@example.com", "password1");
        System.out.println("PROBE signed in " + host.activity());
        VideoDetailActivity a = (VideoDetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("param_video_id", "1"));
        Watch.pass(host, 3000);
        System.out.println("PROBE front " + host.activity());
        System.out.println("PROBE texts " + host.texts());
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("PROBE history " + Watch.api("GET", "user/me/history", null));
        System.out.println("PROBE video " + Watch.api("GET", "videos/1", null));
    }
}
