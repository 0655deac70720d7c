/*
 * Exercises the settings screen as a signed-in user, then the feedback form, checking each action
 * by its visible result, a started intent, a stored preference or the server's records. The first
 * test resets Glide's static disk-cache holder before signing in so the cache it measures is new,
 * then writes a file into it so the size starts above zero. Each block that publishes release
 * 2.0.0 republishes 1.0.0 in a finally, so later steps and tests see the first release as latest.
 * The feedback test counts the server's stored feedback before committing and reads the new entry
 * at that index.
 */
package com.cynefen.news.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.*;

import com.cynefen.common.util.PrefUtils;
import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.ui.*;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.cynefen.utils.image.ImageLoader;
import com.google.gson.JsonObject;
import com.veldatia.fala.activity.*;
import com.veldatia.fala.dialog.CheckVersionDialog;

import org.junit.Test;

import java.io.*;
import java.lang.reflect.Field;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import model.VideoConfig;

/** J21 settings (cache, push, rate, about, agreement, FAQ; the version check of J28), J27 feedback. */
public class SettingsTest extends AppCase {

    /**
     * Both the rating prompt and the update button are expected to start an intent whose data
     * string equals exactly this store URI for the app's own package.
     */
    private static String market(Context app) {
        return "market://details?id=" + app.getPackageName();
    }

    /**
     * Reads the last URL loaded by the web view with that id through Robolectric's shadow; the id
     * is a parameter because the layouts use both webview and webView.
     */
    private static String loaded(android.app.Activity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void settingsClearTheCacheSwitchPushRateAndShowAboutAgreementAndFaq() throws Exception {
        // As in a new process, Glide and its disk cache start afresh (an earlier test's keep its folder).
        Glide.tearDown();
        // The field is static, so set is given a null receiver; clearing it makes the next Glide
        // use build a new wrapper rather than keep one bound to an earlier folder.
        Field cache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        cache.setAccessible(true);
        cache.set(null, null);
        MainActivity main = signInWithGoogle("maya@example.com");
        // Settings are opened only once the stored video configuration exists, the sign that
        // sign-in's startup requests have answered.
        eventually(() -> PrefUtils.getObject("configure_key", VideoConfig.class, null) != null);
        // A 4096-byte file in the image cache makes the size label start with a digit from 1 to 9;
        // after clearing it must read "0 B" and the file must be gone.
        File cached = new File(ImageLoader.getCacheFile(main), "thumb.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = fromMe(main, R.id.setting_tv, SettingActivity.class);
        TextView size = settings.findViewById(R.id.cache_tv);
        eventually(() -> size.getText().toString().matches("[1-9].*"));
        // The app reports 1.0 while the server's published release is also 1.0.0, so the first
        // version check finds nothing newer.
        assertEquals("1.0", text(settings, R.id.version_tv));
        click(settings, R.id.clear_cache_rly);
        tap(R.id.clear_tv);
        eventually(() -> "0 B".equals(size.getText().toString()));
        assertFalse(cached.exists());

        click(settings, R.id.version_rly);
        said("You have the latest version");
        try {
            // Publishing 2.0.0 makes the next check show the update dialog with its version label;
            // its update button must start the store intent.
            Host.server().publishVersion(2, 0, "2.0.0", "Faster feed");
            click(settings, R.id.version_rly);
            eventually(() -> dialog() instanceof CheckVersionDialog);
            assertEquals("New version 2.0.0", ((TextView) dialog().findViewById(R.id.version_nums_tv)).getText().toString());
            tap(R.id.update_tv);
            assertEquals(market(main), started().getDataString());
        } finally {
            Host.server().publishVersion(1, 0, "1.0.0", "First release.");
        }

        Switch push = settings.findViewById(R.id.push_switch_btn);
        // Push starts on; after one click the stored flag is read with a default of true, so only
        // a stored false passes.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(PrefUtils.getBooleanWithDefault("push_switch_key", true));

        // Even the cancel button of the rating dialog is expected to start the store intent.
        click(settings, R.id.evaluate_rly);
        tap(R.id.cancel_tv);
        assertEquals(market(main), started().getDataString());

        // On a phone with no app for market links, rating and updating leave the settings open.
        shadowOf(main.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, which
        // is how a phone without a store app is played.
        click(settings, R.id.evaluate_rly);
        tap(R.id.cancel_tv);
        try {
            Host.server().publishVersion(2, 0, "2.0.0", "Faster feed");
            click(settings, R.id.version_rly);
            eventually(() -> dialog() instanceof CheckVersionDialog && dialog().isShowing());
            tap(R.id.update_tv);
        } finally {
            Host.server().publishVersion(1, 0, "1.0.0", "First release.");
        }
        // After 300 ms of run time the same settings instance must still be in front, so neither
        // failed store intent closed or replaced it.
        host.run(300);
        assertSame(settings, host.activity());

        UserProtocolActivity agreement = open(settings, R.id.agreement_rly, UserProtocolActivity.class);
        assertTrue(loaded(agreement, R.id.webview).endsWith("/pages/protocol"));
        click(agreement, R.id.back_ico);
        // front fetches the settings screen again after the agreement's back button, and its about
        // row opens the about page.
        AboutActivity about = open(front(SettingActivity.class), R.id.about_rly, AboutActivity.class);
        assertEquals("version:1.0", text(about, R.id.version_tv));
        // The copy row puts the support address on the clipboard and confirms with a toast.
        click(about, R.id.click_copy_rly);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", toast());
        assertEquals("https://example.com", loaded(open(about, R.id.to_official_rly, WebActivity.class), R.id.webView));

        // The FAQ page, which Me's toolbar navigation opens (the toolbar shows no icon for it).
        CommonProblemActivity faq = (CommonProblemActivity) host.start(new Intent(main, CommonProblemActivity.class));
        // The FAQ page is started directly through the host and must load the path ending in
        // /pages/faq.
        assertTrue(loaded(faq, R.id.webView).endsWith("/pages/faq"));
        open(faq, R.id.feedback_tv, FeedbackActivity.class);
    }

    @Test
    public void feedbackIsSentWithUpToFourUploadedImages() {
        MainActivity main = signInWithGoogle("tariq@example.com");
        // Five gallery photos with red levels 0, 40, 80, 120 and 160 give five distinct images to
        // pick.
        for (int i = 0; i < 5; i++) {
            galleryPhoto("shot" + i + ".png", Color.rgb(40 * i, 0, 0));
        }
        FeedbackActivity feedback = fromMe(main, R.id.feedback_tv, FeedbackActivity.class);
        // A message of only spaces is refused with a toast, so blank input counts as empty.
        type(feedback, R.id.input_msg_edt, "   ");
        click(feedback, R.id.commit_tv);
        assertEquals("Please enter your feedback", toast());

        // The picture row's add slot.
        ((android.support.v7.widget.RecyclerView) feedback.findViewById(R.id.feedback_imgList)).getChildAt(0).findViewById(R.id.item_pic).performClick();
        MultiImageSelectorActivity picker = front(MultiImageSelectorActivity.class);
        GridView grid = pickerGrid(picker);
        // Six grid cells for five photos; cells 1 to 5 are clicked, each once, and cell 0 is left
        // alone.
        eventually(() -> grid.getAdapter().getCount() == 6);
        for (int cell = 1; cell <= 5; cell++) {
            grid.performItemClick(null, cell, cell);
        }
        ((android.view.ViewGroup) grid.getParent()).getChildAt(0).performClick();
        front(FeedbackActivity.class);

        type(feedback, R.id.input_msg_edt, "The feed stops after a call");
        // The counter shows the message length out of 500; "The feed stops after a call" is 27
        // characters.
        assertEquals("27/500", text(feedback, R.id.msg_nums_tv));
        type(feedback, R.id.input_connect_edt, "tariq@example.com");
        int before = Host.server().feedback().size();
        click(feedback, R.id.commit_tv);
        // Services are run on each poll so the upload and send work handed to them can progress.
        eventually("sent", () -> {
            host.runServices();
            return Host.server().feedback().size() > before;
        });
        JsonObject sent = Host.server().feedback().get(before).getAsJsonObject();
        assertEquals("The feed stops after a call", sent.get("content").getAsString());
        assertEquals("tariq@example.com", sent.get("contact").getAsString());
        // Five images were picked but four are sent, the form's limit.
        assertEquals(4, sent.getAsJsonArray("images").size());
        said("Thanks for your feedback");
        // A successful send closes the feedback screen.
        assertTrue(feedback.isFinishing());
    }
}
