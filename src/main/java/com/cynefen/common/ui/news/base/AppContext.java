package com.cynefen.common.ui.news.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: it keeps the live screens that BaseActivity registers, and gives the
 * application context to code that has none.
 */
public abstract class AppContext extends Application {
    private static AppContext instance;

    private final List<Activity> activities = new ArrayList<>();
    private volatile String googleAdId;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }

    /**
     * The set-up that needs the app's classes loaded; LoadDexActivity runs it again once the
     * secondary dex files are installed.
     */
    public void initialize(Application application) {
        instance = this;
        new Thread(this::readGoogleAdId).start();
    }

    /** Google Play services' advertising id; none where Play services are missing. */
    private void readGoogleAdId() {
        try {
            googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
        } catch (Exception e) {
            googleAdId = null;
        }
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    /** The Google Analytics tracker of the screens: none is set up here, so nothing is sent. */
    public Tracker getTracker() {
        return null;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * newStack: the screen starts a new task, so the screens below it are finished.
     */
    public void addActivity(Activity activity, boolean newStack) {
        if (newStack) {
            for (Activity a : new ArrayList<>(activities)) {
                a.finish();
            }
            activities.clear();
        }
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public int getActivityCount() {
        return activities.size();
    }

    /**
     * Leaves the last screen for the app's start screen.
     */
    public void backToMain() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }
}
