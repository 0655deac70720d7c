/*
 * Lazily creates one shared AppSingleton, using a null check before and inside a class lock so
 * that concurrent first calls create only one.
 */
package com.cynefen.utils.storage;

public class AppSingleton {
    private static AppSingleton instance = null;

    public static AppSingleton getInstance() {
        if (instance == null) {
            synchronized (AppSingleton.class) {
                if (instance == null)
                    instance = new AppSingleton();
            }
        }
        return instance;
    }

    private AppSingleton() {

    }
}
