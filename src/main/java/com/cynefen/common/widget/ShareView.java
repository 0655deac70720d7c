/*
 * A horizontally scrolling strip of share targets that sends one piece of content to a platform
 * per tap and reports each step to an optional ShareListener. Every constructor inflates the
 * layout and wires each target's click to onClick. init must then be called to store the content,
 * the listener and the content kind, and to initialise MobSDK. onClick opens the system chooser,
 * copies the link, or builds ShareSDK parameters and shares through the chosen platform, whose
 * callbacks map to listener methods. prepareImageForShare can hold back a platform share until
 * Glide has downloaded the image.
 */
package com.cynefen.common.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.instagram.InstagramClientNotExistException;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.whatsapp.WhatsApp;
import cn.sharesdk.whatsapp.WhatsAppClientNotExistException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mob.MobSDK;
import com.cynefen.common.R;
import com.cynefen.common.config.AppConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Content kinds, passed to init as shareType and handed back as the first argument of listener
     * calls; only TYPE_NEWS changes behaviour here.
     */
    public static final String TYPE_SHORT_VIDEO = "share_type_short_video";
    public static final String TYPE_LIVE = "share_type_live";
    public static final String TYPE_MINE = "share_type_mine";
    public static final String TYPE_NEWS = "share_type_news";
    public static final String TYPE_TOPIC = "share_type_topic";
    public static final String TYPE_AUDIO = "share_type_audio";
    public static final String TYPE_AD = "SHARE_TYPE_AD";

    /**
     * Target identifiers, passed as the second argument of listener calls to say which item was
     * used.
     */
    public static final String TYPE_FACEBOOK = "SHARE_TYPE_FACEBOOK";
    public static final String TYPE_WHATSAPP = "SHARE_TYPE_WHATSAPP";
    public static final String TYPE_INSTAGRAM = "SHARE_TYPE_INSTAGRAM";
    public static final String TYPE_GOOGLE = "SHARE_TYPE_GOOGLE";
    public static final String TYPE_TWITTER = "SHARE_TYPE_TWITTER";
    public static final String TYPE_COPY_LINK = "SHARE_TYPE_COPY_LINK";
    public static final String TYPE_MORE_SHARE = "SHARE_TYPE_MORE_SHARE";

    /**
     * Item views assigned in initViews; init hides instagramLayout for news content without an
     * image.
     */
    public LinearLayout whatsAppLayout;
    public LinearLayout instagramLayout;
    public LinearLayout facebookLayout;
    public LinearLayout googleLayout;
    public LinearLayout twitterLayout;
    public LinearLayout copyLinkLayout;
    public LinearLayout moreShareLayout;

    public WeakReference<Activity> activityRef;
    private String imageUrl;
    private String title;
    private String shareType;
    /**
     * Text sent to WhatsApp, Twitter, Google and the system chooser, built in init from title and
     * url.
     */
    private String shareText;
    private String url;
    private ShareListener listener;

    public ShareView(Context context) {
        super(context);
        initViews();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Must be called before any item is tapped, because onClick reads the fields set here.
     * shareType must be non-null, since equals is called on it. shareText joins title and url with
     * a newline, so title T and url U give T with U on the next line, and a null title becomes the
     * text null. News content without an image hides the Instagram item.
     */
    public void init(Activity context, String imageUrl, String title, String shareType, String url,ShareListener shareListener) {
        MobSDK.init(getContext(), AppConfig.getInstance().getMobAppKey(), AppConfig.getInstance().getMobAppSecret());
        activityRef = new WeakReference<>(context);
        this.imageUrl = imageUrl;
        this.title = title;
        this.shareType = shareType;
        this.url = url;
        listener = shareListener;
        shareText = title + "\n" + url;
        if (this.shareType.equals(ShareView.TYPE_NEWS)) {
            if (TextUtils.isEmpty(imageUrl)) {
                instagramLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Layout inflated by initViews, which runs from the constructor, so a subclass override runs
     * before that subclass's own fields are set. The layout must contain all seven item ids.
     */
    public int getResourceId() {
        return R.layout.share_layout;
    }

    private void initViews() {
        setHorizontalScrollBarEnabled(false);
        // Attaches the inflated layout to this view, so the findViewById calls below search it.
        View view = LayoutInflater.from(getContext()).inflate(getResourceId(), this, true);
        whatsAppLayout = (LinearLayout) view.findViewById(R.id.llWhatsApp);
        instagramLayout = (LinearLayout) view.findViewById(R.id.llInstagram);
        facebookLayout = (LinearLayout) view.findViewById(R.id.llFackbook);
        googleLayout = (LinearLayout) view.findViewById(R.id.llGoogle);
        twitterLayout = (LinearLayout) view.findViewById(R.id.llTwitter);
        copyLinkLayout = (LinearLayout) view.findViewById(R.id.llCopyLink);
        moreShareLayout = (LinearLayout) view.findViewById(R.id.llMoreShare);


        whatsAppLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        googleLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        copyLinkLayout.setOnClickListener(this);
        moreShareLayout.setOnClickListener(this);

        // Below API 19 the strip is forced to a left-to-right layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void onClick(View v) {
        // Branches on the tapped item's id; a view with none of these ids does nothing.
        int itemId = v.getId();
        // Success is reported as soon as the chooser opens, not when the user finishes sharing.
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that isn't an Activity.
        if (itemId == R.id.llMoreShare) {
            Intent sharing = new Intent(android.content.Intent.ACTION_SEND);
            sharing.setType("text/plain");
            String shareSubject = "share: ";
            sharing.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
            sharing.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            sharing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(Intent.createChooser(sharing, "share"));

            notifySuccess(shareType, ShareView.TYPE_MORE_SHARE);
            notifyShareEnd();
        } else if (itemId == R.id.llCopyLink) {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                ClipData clipData = ClipData.newPlainText("text", url);
                cmb.setPrimaryClip(clipData);
                Toast.makeText(getContext(), getContext().getString(R.string.share_copy_tips),
                        Toast.LENGTH_SHORT).show();
                notifySuccess(shareType, TYPE_COPY_LINK);
            }
            notifyShareEnd();
        } else if (itemId == R.id.llInstagram) {
            // The listener is attached before sharing so the platform callbacks reach it. A
            // missing Instagram app is reported as not installed, and completion is reported
            // through onSuccess.
            notifyShareStart();

            Platform.ShareParams sp2 = new Platform.ShareParams();
            sp2.setTitle(title);
            Platform instagram2 = ShareSDK.getPlatform(Instagram.NAME);
            instagram2.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    if (throwable instanceof InstagramClientNotExistException) {
                        notifyNotInstalled(shareType, TYPE_INSTAGRAM);
                    } else {
                        notifyError(shareType, TYPE_INSTAGRAM);
                    }
                    ThrowableExtension.printStackTrace(throwable);
                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    notifySuccess(shareType, TYPE_INSTAGRAM);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    notifyCancel(shareType, TYPE_INSTAGRAM);
                }
            });

            // A false return means the image is being downloaded and the download callback will
            // share and report the end, so this branch stops here to avoid sharing twice.
            if (!prepareImageForShare(imageUrl, instagram2, sp2)) return;

            if (!TextUtils.isEmpty(imageUrl))
                sp2.setImageUrl(imageUrl);
            instagram2.share(sp2);

            notifyShareEnd();
        } else if (itemId == R.id.llFackbook) {
            notifyShareStart();

            Platform.ShareParams sp4 = new Platform.ShareParams();
            sp4.setShareType(4);
            sp4.setUrl(url);
            Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
            facebook.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    notifyError(shareType, TYPE_FACEBOOK);
                    ThrowableExtension.printStackTrace(throwable);
                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    notifyComplete(shareType, TYPE_FACEBOOK);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    notifyCancel(shareType, TYPE_FACEBOOK);
                }
            });

            facebook.share(sp4);
            // onShareEnd fires once share returns, without waiting for the platform's listener
            // callbacks.
            notifyShareEnd();
        } else if (itemId == R.id.llTwitter) {
            notifyShareStart();

            // Twitter gets the title and url text plus the image. Unlike Instagram and WhatsApp,
            // it does not tell a missing app apart from other errors.
            Platform.ShareParams sp3 = new Platform.ShareParams();
            sp3.setText(shareText);
            Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
            twitter.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    notifyError(shareType, TYPE_TWITTER);
                    ThrowableExtension.printStackTrace(throwable);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    notifyCancel(shareType, TYPE_TWITTER);
                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    notifyComplete(shareType, TYPE_TWITTER);
                }
            });

            if (!prepareImageForShare(imageUrl, twitter, sp3)) return;

            // Reached when no download is pending, so the image goes by its remote address; an
            // empty imageUrl is passed through as is.
            sp3.setImageUrl(imageUrl);

            twitter.share(sp3);
            notifyShareEnd();
        } else if (itemId == R.id.llWhatsApp) {
            notifyShareStart();

            // WhatsApp shares text only, with no image preparation.
            Platform.ShareParams sp1 = new Platform.ShareParams();
            sp1.setText(shareText);
            Platform whatsApp = ShareSDK.getPlatform(WhatsApp.NAME);
            whatsApp.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    if (throwable instanceof WhatsAppClientNotExistException) {
                        notifyNotInstalled(shareType, TYPE_WHATSAPP);
                    } else {
                        notifyError(shareType, TYPE_WHATSAPP);
                    }
                    ThrowableExtension.printStackTrace(throwable);
                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    notifySuccess(shareType, TYPE_WHATSAPP);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    notifyCancel(shareType, TYPE_WHATSAPP);

                }
            });

            whatsApp.share(sp1);
            notifyShareEnd();
        } else if (itemId == R.id.llGoogle) {
            // The platform is fetched before the install check, but sharing starts only when the
            // app is installed. Otherwise only onNotInstalled is called, with no start or end
            // events.
            Platform google = ShareSDK.getPlatform(GooglePlus.NAME);
            //判断安装Google Plus没？
            if (isGooglePlusInstalled()) {
                notifyShareStart();

                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText(shareText);
                google.setPlatformActionListener(new PlatformActionListener() {

                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                        notifySuccess(shareType, TYPE_GOOGLE);
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                        notifyError(shareType, TYPE_GOOGLE);
                        ThrowableExtension.printStackTrace(throwable);
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        notifyCancel(shareType, TYPE_GOOGLE);
                    }
                });

                if (!prepareImageForShare(imageUrl, google, sp)) return;

                sp.setImageUrl(imageUrl);
                google.share(sp);
                notifyShareEnd();
            } else {
                notifyNotInstalled(shareType, TYPE_GOOGLE);
            }
        }
    }

    /**
     * Each notify method forwards to the listener and does nothing when init received a null one.
     */
    public void notifyShareStart() {
        if (listener != null) listener.onShareStart();
    }

    public void notifySuccess(String view, String action) {
        if (listener != null) listener.onSuccess(view, action);
    }

    public void notifyShareEnd() {
        if (listener != null) listener.onShareEnd();
    }

    public void notifyComplete(String shareType, String type) {
        if (listener != null) listener.onShareComplete(shareType, type);
    }

    public void notifyNotInstalled(String view, String action) {
        if (listener != null) listener.onNotInstalled(view, action);
    }

    public void notifyError(String view, String action) {
        if (listener != null) listener.onShareError(view, action);
    }

    public void notifyCancel(String view, String action) {
        if (listener != null) listener.onShareCancel(view, action);
    }

    /**
     * Downloads Google/Facebook-hosted images to a local file and shares once ready.
     *
     * @return true if the caller should share directly, false if sharing happens after the download
     */
    public boolean prepareImageForShare(String imgPath, final Platform platform, final Platform.ShareParams sp) {
        // An empty path needs no download, so the caller shares at once.
        if (TextUtils.isEmpty(imgPath)) return true;

        // Only addresses containing google or facebook are downloaded; for example, a path on
        // googleusercontent matches, and all others are shared by URL. The Glide callbacks run
        // later and call share and notifyShareEnd themselves, which is why false is returned.
        if (!TextUtils.isEmpty(imgPath) &&
                (imgPath.contains("google") || imgPath.contains("facebook"))) {
            Glide.with(getContext())
                    .asFile()
                    .load(imgPath)
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            // A downloaded file is shared by its local path rather than by its
                            // URL.
                            sp.setImagePath(resource.getAbsolutePath());
                            platform.share(sp);
                            notifyShareEnd();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Without a local file, share with the remote URL as a direct share
                            // does.
                            sp.setImageUrl(imgPath);
                            platform.share(sp);
                            notifyShareEnd();
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    /**
     * getPackageInfo throws when the package is absent, which counts as not installed. An app that
     * is installed but disabled also counts as not installed, through the enabled flag.
     */
    private boolean isGooglePlusInstalled() {
        boolean installed;
        try {
            PackageManager packageManager = getContext().getPackageManager();
            packageManager.getPackageInfo("com.google.android.apps.plus", 0);
            installed = packageManager.getApplicationInfo("com.google.android.apps.plus", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Receives share events. view is the shareType given to init, and action is one of the target
     * constants such as TYPE_WHATSAPP. onShareStart precedes each platform share, and onShareEnd
     * follows every handled tap except a missing Google app; it comes from the download callback
     * when an image is fetched first.
     */
    public interface ShareListener {

        void onShareStart();

        void onSuccess(String view, String action);

        void onShareEnd();

        void onShareComplete(String view, String action);

        void onNotInstalled(String view, String action);

        void onShareError(String view, String action);

        void onShareCancel(String view, String action);
    }

}
