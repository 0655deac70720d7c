package com.cynefen.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.common.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Plays the Android host's part for the app under Robolectric, and nothing more: it starts the
 * replacement server and points the app at it, launches the activity that the manifest's launcher
 * (or VIEW) intent resolves to, starts each activity the app starts, ends each one that finishes
 * and hands its result to the screen that started it for one, and lets the main thread (its clock
 * moving with the real time) and the network run. The app's own classes do the rest.
 */
public final class Host {
    private static ApiServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The unanswered requests for a result that the app's screens made: the intent, and the screen that asked. */
    private final Map<Intent, Activity> requests = new LinkedHashMap<>();
    /** The app's screens that were started for a result: the request each answers when it finishes. */
    private final Map<Activity, Intent> answering = new HashMap<>();
    /** The real time up to which the main thread's clock has moved. */
    private long clock = System.currentTimeMillis();

    /**
     * Each test's application stands for a new process, but the JVM keeps ARouter's state from the
     * first one: the router is pointed at this application. It keeps the shared HTTP client too,
     * whose sign-in interceptor then starts as a new install's does, with no valid token.
     */
    public Host() {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            if (context.get(null) != null) {
                context.set(null, RuntimeEnvironment.getApplication());
            }
            java.lang.reflect.Field client = com.cynefen.net.ServiceFactory.class.getDeclaredField("client");
            client.setAccessible(true);
            if (client.get(null) != null) {
                for (okhttp3.Interceptor interceptor : ((okhttp3.OkHttpClient) client.get(null)).interceptors()) {
                    if (interceptor instanceof com.cynefen.news.interceptor.AuthInterceptor) {
                        java.lang.reflect.Field valid = interceptor.getClass().getDeclaredField("tokenValid");
                        valid.setAccessible(true);
                        valid.set(interceptor, false);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * The server of this class loader, started once; the app's settings point at it. To be called
     * before the application is created (a @BeforeClass method).
     */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty(AppConfig.API_URL_PROPERTY, url);
        System.setProperty(AppConfig.LOGIN_URL_PROPERTY, url);
        System.setProperty("fala.geocode.url", url + "maps/api/geocode/json");
        System.setProperty("fala.video.ip", "127.0.0.1");
        System.setProperty("fala.ucenter.ip", "127.0.0.1");
        System.setProperty("fala.socket.url", "ws://127.0.0.1:" + server.getPort() + "/socket");
        System.setProperty(app.media.S3Uploader.ENDPOINT_PROPERTY, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Starts the app as the launcher does. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Opens a deep link as a browser or another app does. */
    public Activity open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return start(intent);
    }

    /** Starts the activity that the intent resolves to in this app, above the others. */
    public Activity start(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            front().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        reportTasks();
        controller.setup();
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
        return controller.get();
    }

    /** The activity in front. */
    public Activity activity() {
        return front().get();
    }

    private ActivityController<? extends Activity> front() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Lets the app run for the given time: the main thread (its clock moves with the real time, so
     * delayed work runs too), the network and the screens it opens.
     */
    public void run(long millis) {
        waitFor(() -> false, millis);
    }

    /** Lets the app run until the condition holds or the time is up; whether it held. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits until an activity of the type is in front, and returns it. */
    public <T extends Activity> T waitForActivity(Class<T> type, long millis) {
        if (!waitFor(() -> !stack.isEmpty() && type.isInstance(activity()), millis)) {
            throw new AssertionError("no " + type.getSimpleName() + " in front, but " + activity().getClass().getSimpleName());
        }
        return type.cast(activity());
    }

    private void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock));
        clock = now;
        takeRequests();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (isOwn(next)) {
                Activity started = start(next);
                if (requests.containsKey(next)) {
                    answering.put(started, next);
                }
                shadowOf(Looper.getMainLooper()).idle();
                takeRequests();
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasFront = i == stack.size() - 1;
                controller.pause().stop().destroy();
                stack.remove(i);
                if (wasFront && !stack.isEmpty()) {
                    front().restart();
                }
                Intent asked = answering.remove(controller.get());
                Activity caller = requests.remove(asked);
                if (caller != null && !caller.isDestroyed()) {
                    shadowOf(caller).receiveResult(asked, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                }
                if (wasFront && !stack.isEmpty()) {
                    front().resume();
                }
                reportTasks();
            }
        }
    }

    /** Notes each request for a result that the app made since the last call, as the top screen's that isn't finishing. */
    private void takeRequests() {
        Activity caller = null;
        for (ActivityController<? extends Activity> controller : stack) {
            if (!controller.get().isFinishing()) {
                caller = controller.get();
            }
        }
        ShadowActivity.IntentForResult request;
        while (caller != null && (request = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (request.requestCode >= 0) {
                requests.put(request.intent, caller);
            }
        }
    }

    private static boolean isOwn(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) {
            return app.getPackageName().equals(intent.getComponent().getPackageName());
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info != null && app.getPackageName().equals(info.activityInfo.packageName);
    }

    /** What ActivityManager tells the app of its task: the bottom and top screens. */
    private void reportTasks() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (stack.isEmpty()) {
            shadowOf(am).setTasks(Collections.emptyList());
            return;
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = stack.get(0).getIntent().getComponent();
        task.topActivity = front().getIntent().getComponent();
        task.numActivities = stack.size();
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Hands the caller the result of the screen of another app (a chooser, the account picker) that
     * it last asked for a result, as Android does when that screen ends.
     */
    public void answer(Activity caller, int resultCode, Intent data) {
        takeRequests();
        Intent asked = null;
        for (Map.Entry<Intent, Activity> request : requests.entrySet()) {
            if (request.getValue() == caller && !answering.containsValue(request.getKey())) {
                asked = request.getKey();
            }
        }
        requests.remove(asked);
        shadowOf(caller).receiveResult(asked, resultCode, data);
        step();
    }

    /**
     * Runs the app's services that were started since the last call, as Android does: a service is
     * created the first time, and each start is handed to it.
     */
    public void runServices() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.withIntent(next).startCommand(0, services.size());
        }
    }

    /** The texts that the front screen shows, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(activity().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the front screen into a PNG file. */
    public void screenshot(File png) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends every screen, as when the app's task is closed. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        stack.clear();
    }
}
