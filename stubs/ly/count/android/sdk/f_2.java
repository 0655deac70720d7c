// Stand-in for Countly's obfuscated name f_2 (Countly itself): hands on to the served Countly SDK.
package ly.count.android.sdk;

import android.app.Activity;

public final class f_2 {

    private static final f_2 INSTANCE = new f_2();

    /** sharedInstance */
    public static f_2 a() {
        return INSTANCE;
    }

    /** onStart */
    public void a(Activity activity) {
        Countly.sharedInstance().onStart(activity);
    }

    /** onStop */
    public void e() {
        Countly.sharedInstance().onStop();
    }
}
