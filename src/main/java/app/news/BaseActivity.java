/*
 * Wraps each activity's context with the language from AppConfig and registers crash reporting on
 * every resume. It also records a history source and clears input method views when the activity
 * finishes or is destroyed. getSource returns null here, so no history entry is added unless a
 * subclass overrides it.
 */
package app.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.media.HistoryManager;

import app.recycler.KeyboardUtils;

import app.recycler.LocaleUtils;

import com.cynefen.common.config.AppConfig;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public abstract class BaseActivity extends com.cynefen.common.ui.news.base.BaseActivity implements HistoryManager.SourceProvider {
    /**
     * Left empty, so views passed in keep whatever layout direction they already have.
     */
    @Override
    public void setLayoutDirection(View... views) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before it is attached, so resources resolve with the
        // configured language.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, AppConfig.getInstance().getLanguage()));
    }


    @Override
    protected void onResume() {
        super.onResume();

        //注册崩溃上报
        checkForCrashes();


        // Null or empty sources are skipped, so only subclasses that override getSource add
        // history entries on resume.
        if (!TextUtils.isEmpty(getSource())) {
            HistoryManager.getInstance().add(getSource());
        }
    }

    /**
     * Activity 关闭时候的回调函数
     */
    @Override
    public void finish() {
        super.finish();
        // This also runs in onDestroy, so an activity destroyed without finish still clears the
        // views.
        KeyboardUtils.clearInputMethodViews(this);
    }

    /**
     * Activity销毁时候回调函数
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.clearInputMethodViews(this);
    }

    private void checkForCrashes() {
        try {
            // Any exception from registration is printed and swallowed, so onResume still
            // completes.
            CrashManager.register(this, new CrashListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class CrashListener extends CrashManagerListener {
        @Override
        public boolean ignoreDefaultHandler() {
            // Returning true stops the crash manager from passing crashes on to the default
            // exception handler.
            return true;
        }
    }

    @Override
    public String getSource() {
        return null;
    }
}
