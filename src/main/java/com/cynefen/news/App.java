package com.cynefen.news;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.cynefen.common.network.ApiConfig;
import com.cynefen.common.util.CacheHelper;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.player.ExoPlayerImpl;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.utils.AndroidUtils;
import com.veldatia.fala.d.UserSessionManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import app.media.ServiceHolder;
import app.media.VideoPlayerManager;
import app.news.BaseApplication;

/**
 * The application class that the manifest names. It starts what the screens rely on: the
 * preferences, the cache, the user and message services, the router, the players and IM.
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
        ARouter.init(this);
        registerRoutes();
        VideoPlayerManager.INSTANCE.init(this, getPackageName());
        PlayerManager.getInstance().setPlayer(this, getPackageName(), new ExoPlayerImpl());
        IMManager.getInstance().initSdk(this);
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files; the JVM has none, so the
     * tables that the annotation processor made for this app, and the library's own (its
     * interceptor service), are handed to it here. Then the step of init that looks that service up
     * runs again, as navigation() needs it.
     */
    private void registerRoutes() {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        new ARouter$$Root$$arouterapi().loadInto(groups);
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
