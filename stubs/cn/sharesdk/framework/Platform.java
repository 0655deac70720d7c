// Stand-in for ShareSDK's Platform: shares by handing the text to the platform's own app
// (ACTION_SEND to its package) and reports to the PlatformActionListener; a missing app is
// reported through onError.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    protected Platform(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The error reported when the platform's app is not installed. */
    protected Throwable clientMissing() {
        return new Throwable(name + " client is not installed");
    }

    public void share(ShareParams sp) {
        Context context = MobSDK.getContext();
        if (context == null) {
            reportError(new IllegalStateException("MobSDK.init was not called"));
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            reportError(clientMissing());
            return;
        }
        StringBuilder text = new StringBuilder();
        String body = !TextUtils.isEmpty(sp.text) ? sp.text : sp.title;
        if (!TextUtils.isEmpty(body)) text.append(body);
        String link = !TextUtils.isEmpty(sp.url) ? sp.url : sp.imageUrl;
        if (!TextUtils.isEmpty(link) && text.indexOf(link) < 0) {
            if (text.length() > 0) text.append('\n');
            text.append(link);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!TextUtils.isEmpty(sp.title)) intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            reportError(e);
            return;
        }
        post(() -> {
            if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        });
    }

    private void reportError(Throwable t) {
        post(() -> {
            if (listener != null) listener.onError(this, ACTION_SHARE, t);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * What to share: the platform's app is given the text (or title) and the url (or image url).
     * A local image file is not handed on, since another app cannot read it without a provider.
     */
    public static class ShareParams {

        String title;
        String text;
        String url;
        String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
        }

        /** The content kind; every kind is shared as text here. */
        public void setShareType(int shareType) {
        }
    }
}
