/*
 * Keeps the running application in a static field, set in onCreate, so onAddClick can return it.
 */
package app.news;

import com.cynefen.common.ui.news.base.AppContext;

public abstract class BaseApplication extends AppContext {
    private static BaseApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication onAddClick() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
