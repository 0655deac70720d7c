// Stand-in for OneSignal's obfuscated name `as` (OneSignal itself): hands on to the served OneSignal SDK.
package com.onesignal;

public final class as {

    private as() {
    }

    /** sendTag */
    public static void b(String key, String value) {
        OneSignal.sendTag(key, value);
    }

    /** setSubscription */
    public static void g(boolean enable) {
        OneSignal.setSubscription(enable);
    }
}
