// Stand-in for MobSDK's com.mob.MobSDK: keeps the application context the ShareSDK stand-in
// shares with (the app key and secret are for Mob's servers, which the stand-in does not use).
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx, String appKey, String appSecret) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
