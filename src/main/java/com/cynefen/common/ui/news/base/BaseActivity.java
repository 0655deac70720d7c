/*
 * Adds activity-stack bookkeeping on top of the dialog helpers. When the application is an
 * AppContext, each instance registers with it after creation and unregisters before destruction.
 * The back and finish helpers use that count to choose between leaving normally and calling
 * backToMain. Back presses are first offered to BackPressHelper. With any other application class,
 * the stack is skipped and the helpers act like plain back or finish.
 */
package com.cynefen.common.ui.news.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cynefen.common.util.BackPressHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addToStack();
    }

    @Override
    protected void onDestroy() {
        Application app = getApplication();
        if (app instanceof AppContext) {
            ((AppContext) app).removeActivity(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!BackPressHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Reads EXTRA_NEW_STACK from the launching intent, keeping false if reading throws, and passes
     * it to addActivity.
     */
    protected void addToStack() {
        boolean newStack = false;
        try {
            final Intent intent = getIntent();
            newStack = intent.getBooleanExtra(EXTRA_NEW_STACK, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Application app = getApplication();
        if (app instanceof AppContext) {
            ((AppContext) app).addActivity(this, newStack);
        }
    }

    protected void backOrToMain() {
        final Application app = getApplication();
        if (app instanceof AppContext) {
            AppContext ac = ((AppContext) app);
            // With one tracked activity left, a back press would leave the app, so backToMain runs
            // instead; with two or more, normal back handling runs.
            if (ac.getActivityCount() > 1) {
                super.onBackPressed();
            } else {
                ac.backToMain();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * true takes the finish path and false the back path; both switch to backToMain when this is
     * the last tracked activity.
     */
    protected void finishOrBackToMain(boolean backToMain) {
        if (backToMain) {
            finishOrToMain();
        } else {
            backOrToMain();
        }
    }

    protected void finishOrToMain() {
        final Application app = getApplication();
        if (app instanceof AppContext) {
            AppContext ac = ((AppContext) app);
            if (ac.getActivityCount() > 1) {
                finish();
            } else {
                ac.backToMain();
            }
        } else {
            finish();
        }
    }

    /**
     * A null tracker skips reporting; otherwise the screen name stays set on the tracker for the
     * hit sent next.
     */
    protected void onGoogleAnalyticsResume(String name) {
        Tracker tracker = AppContext.getInstance().getTracker();
        if (tracker != null) {
            // Set screen name.
            tracker.setScreenName(name);

            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        }
    }
}
