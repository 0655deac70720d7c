/*
 * Shows a full-screen loading screen while a background task installs MultiDex and initializes
 * ARouter and the application's AppContext. It then finishes and exits the process. The static
 * setters must be called before the activity starts if they are to change its layout, theme or
 * pre-load hook, because onCreate reads them there.
 */
package com.cynefen.common.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.common.R;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.utils.LogUtils;

public class LoadDexActivity extends Activity {
    /**
     * -1 keeps the theme from the manifest; any other value is applied before super.onCreate so
     * that it takes effect.
     */
    private static int themeResId = -1;
    /**
     * Static, so a listener set once stays in place for the process and runs on every onCreate.
     */
    private static OnBeforeLoadListener loadCallback;
    private static int layoutResId = R.layout.activity_loaddex;
    /**
     * Raw AsyncTask: doInBackground runs the set-up off the main thread, and onPostExecute runs on
     * the main thread afterwards.
     */
    class DexLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // MultiDex is installed first so that classes in secondary dex files can load for
                // ARouter and AppContext. An exception skips the remaining steps but is only
                // printed, so onPostExecute still runs.
                MultiDex.install(LoadDexActivity.this.getApplication());
                LogUtils.debugTag("loadDex", "install finish");
                ARouter.init(LoadDexActivity.this.getApplication());
                LogUtils.debugTag("loadDex", "ARouter init finish");
                ((AppContext) LoadDexActivity.this.getApplication()).initialize(LoadDexActivity.this.getApplication());
            }catch (Exception e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LogUtils.debugTag("loadDex", "get install finish");
            // Finishing and exiting happen whether or not set-up succeeded, which ends the whole
            // process.
            finish();
            System.exit(0);
        }
    }

    public interface OnBeforeLoadListener{
        void onBeforeLoad();
    }

    public static void setLayoutResId(int layoutResId) {
        LoadDexActivity.layoutResId = layoutResId;
    }

    public static void setThemeResId(int themeResId) {
        LoadDexActivity.themeResId = themeResId;
    }

    public static void setLoadCallback(OnBeforeLoadListener callback){
        loadCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(themeResId != -1){
            setTheme(themeResId);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
        setContentView(layoutResId);
        if(loadCallback != null){
            // The hook runs on the main thread after the layout is set and before the background
            // task starts.
            loadCallback.onBeforeLoad();
        }
        new DexLoadTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the dex is loading.
    }
}
