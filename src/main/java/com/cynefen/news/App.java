package com.cynefen.news;

import app.news.BaseApplication;

/**
 * The application class that the manifest names.
 */
public class App extends BaseApplication {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
