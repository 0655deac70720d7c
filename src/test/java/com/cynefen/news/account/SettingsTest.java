package com.cynefen.news.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.cynefen.common.util.PrefUtils;
import com.cynefen.news.Host;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.news.ui.WebActivity;
import com.cynefen.utils.image.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldatia.fala.R;
import com.veldatia.fala.activity.AboutActivity;
import com.veldatia.fala.activity.CommonProblemActivity;
import com.veldatia.fala.activity.FeedbackActivity;
import com.veldatia.fala.activity.SettingActivity;
import com.veldatia.fala.activity.UserProtocolActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import model.VideoConfig;

/** J21 settings (cache, push, rate, about, agreement, FAQ) and J27 feedback with images. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    /** Me, then its more menu's entry. */
    private Activity openFromMe(MainActivity main, int entry, Class<? extends Activity> screen) {
        main.findViewById(com.cynefen.news.R.id.llMine).performClick();
        host.run(300);
        main.findViewById(R.id.more_ico).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return host.waitForActivity(screen, 5000);
    }

    private String startedOutside() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null ? null : next.getAction() + " " + next.getData();
    }

    @Test
    public void settingsClearTheCacheSwitchPushRateAndShowAboutAgreementAndFaq() throws IOException {
        MainActivity main = Users.signInWithGoogle(host, "maya@example.com");
        assertTrue(host.waitFor(() -> PrefUtils.getObject("configure_key", VideoConfig.class, null) != null, 5000));
        File cache = ImageLoader.getCacheFile(main);
        try (FileOutputStream out = new FileOutputStream(new File(cache, "thumb.0"))) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = (SettingActivity) openFromMe(main, R.id.setting_tv, SettingActivity.class);
        TextView size = settings.findViewById(R.id.cache_tv);
        assertTrue(host.waitFor(() -> size.getText().toString().startsWith("4"), 5000));
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version_tv)).getText().toString());

        settings.findViewById(R.id.clear_cache_rly).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_tv).performClick();
        assertTrue(host.waitFor(() -> "0 B".equals(size.getText().toString()), 5000));
        assertFalse(new File(cache, "thumb.0").exists());

        Switch push = settings.findViewById(R.id.push_switch_btn);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(PrefUtils.getBooleanWithDefault("push_switch_key", true));

        settings.findViewById(R.id.evaluate_rly).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=" + main.getPackageName(), startedOutside());
        host.run(100);

        settings.findViewById(R.id.agreement_rly).performClick();
        UserProtocolActivity agreement = host.waitForActivity(UserProtocolActivity.class, 5000);
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/pages/protocol"));
        agreement.findViewById(R.id.back_ico).performClick();
        host.waitForActivity(SettingActivity.class, 5000);

        settings.findViewById(R.id.about_rly).performClick();
        AboutActivity about = host.waitForActivity(AboutActivity.class, 5000);
        assertEquals("version:1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        about.findViewById(R.id.click_copy_rly).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.to_official_rly).performClick();
        WebActivity site = host.waitForActivity(WebActivity.class, 5000);
        assertEquals("https://example.com", shadowOf((WebView) site.findViewById(com.cynefen.news.R.id.webView)).getLastLoadedUrl());
        host.close();

        // The FAQ page, which Me's toolbar navigation opens (the toolbar shows no icon for it).
        CommonProblemActivity faq = (CommonProblemActivity) host.start(new Intent(main, CommonProblemActivity.class));
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/pages/faq"));
        faq.findViewById(R.id.feedback_tv).performClick();
        host.waitForActivity(FeedbackActivity.class, 5000);
    }

    @Test
    public void feedbackIsSentWithUpToFourUploadedImages() {
        MainActivity main = Users.signInWithGoogle(host, "tariq@example.com");
        for (int i = 0; i < 5; i++) {
            Users.galleryPhoto("shot" + i + ".png", Color.rgb(40 * i, 0, 0));
        }
        FeedbackActivity feedback = (FeedbackActivity) openFromMe(main, R.id.feedback_tv, FeedbackActivity.class);
        TextView submit = feedback.findViewById(R.id.commit_tv);
        EditText content = feedback.findViewById(R.id.input_msg_edt);
        content.setText("x");
        content.setText("");
        assertFalse("nothing typed", submit.isClickable());
        content.setText("   ");
        submit.performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        feedback.onAddClick();
        MultiImageSelectorActivity picker = host.waitForActivity(MultiImageSelectorActivity.class, 5000);
        GridView grid = Users.pickerGrid(picker);
        assertTrue(host.waitFor(() -> grid.getAdapter().getCount() == 6, 5000));
        for (int cell = 1; cell <= 5; cell++) {
            grid.performItemClick(null, cell, cell);
        }
        assertEquals("At most 4", ShadowToast.getTextOfLatestToast());
        ((android.view.ViewGroup) grid.getParent()).getChildAt(0).performClick();
        host.waitForActivity(FeedbackActivity.class, 5000);
        host.answer(feedback, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        content.setText("The feed stops after a call");
        ((EditText) feedback.findViewById(R.id.input_connect_edt)).setText("tariq@example.com");
        int before = Host.server().feedback().size();
        submit.performClick();
        assertTrue("sent", host.waitFor(() -> {
            host.runServices();
            return Host.server().feedback().size() > before;
        }, 20000));
        JsonObject sent = Host.server().feedback().get(before).getAsJsonObject();
        assertEquals("The feed stops after a call", sent.get("content").getAsString());
        assertEquals("tariq@example.com", sent.get("contact").getAsString());
        JsonArray images = sent.getAsJsonArray("images");
        assertEquals(4, images.size());
        assertTrue(images.get(0).getAsString().startsWith("image/feedback/"));
        assertTrue(host.waitFor(() -> feedback.isFinishing(), 5000));
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
    }
}
