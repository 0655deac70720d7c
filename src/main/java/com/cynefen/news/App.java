package com.cynefen.news;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$app;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.alibaba.android.arouter.utils.Consts;
import com.alibaba.android.arouter.utils.PackageUtils;
import com.cynefen.common.network.ApiConfig;
import com.cynefen.common.util.CacheHelper;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.news.push.NotificationIdRecorder;
import com.cynefen.news.push.NotificationOpenHandler;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.player.ExoPlayerImpl;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.utils.AndroidUtils;
import com.onesignal.OneSignal;
import com.veldatia.fala.d.UserSessionManager;

import java.util.Arrays;
import java.util.HashSet;

import app.media.ServiceHolder;
import app.media.VideoPlayerManager;
import app.news.BaseApplication;

/**
 * The application class that the manifest names. It starts what the screens rely on: the
 * preferences, the cache, the user and message services, the router, the players, IM and push.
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
        PrefUtils.init(this, null);
        CacheHelper.initCache(this);
        ApiConfig.setDeviceId(AndroidUtils.getOrCreateDeviceId(this));
        UserSessionManager userService = new UserSessionManager();
        userService.refreshUserInfo();
        ServiceHolder.INSTANCE.setUserService(userService);
        ServiceHolder.INSTANCE.setMessageService(VideoRepository.getInstance());
        registerRoutes();
        ARouter.init(this);
        VideoPlayerManager.INSTANCE.init(this, getPackageName());
        PlayerManager.getInstance().setPlayer(this, getPackageName(), new ExoPlayerImpl());
        IMManager.getInstance().initSdk(this);
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenHandler())
                .setNotificationReceivedHandler(new NotificationIdRecorder())
                .init();
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files, which a JVM has none of,
     * unless the app's version is unchanged since the last start: then it reads their names from
     * its cache. The names of this app's tables and of ARouter's own (its interceptor service) are
     * put there.
     */
    private void registerRoutes() {
        PackageUtils.isNewVersion(this);
        getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, MODE_PRIVATE).edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(ARouter$$Root$$app.class.getName(),
                        ARouter$$Providers$$app.class.getName(), ARouter$$Root$$arouterapi.class.getName(),
                        ARouter$$Providers$$arouterapi.class.getName())))
                .commit();
        PackageUtils.updateVersion(this);
    }
}
