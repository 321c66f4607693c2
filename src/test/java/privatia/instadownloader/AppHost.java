package privatia.instadownloader;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import privatia.instadownloader.services.StickeyDownloadService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does around the app, for the runner and the tests: starts the launcher activity from the
 * manifest, follows the activities it hands on to, runs the services the app starts (one instance per
 * service class, as Android keeps them) and binds the one it binds.
 */
public final class AppHost {
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    private static final Set<Class<?>> bound = new HashSet<>();
    private static Application servicesOwner;
    private static int startId;
    private static int bindsSeen;
    private static Intent lastStarted;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the launcher activity and returns the activity left showing. */
    public static Activity launch() throws Exception {
        Context context = app();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, info.activityInfo.name);
        return follow(start(intent));
    }

    /** Follows the activities that a finishing activity hands on to. */
    public static Activity follow(Activity activity) throws Exception {
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            activity = start(next);
        }
        return activity;
    }

    /** Creates an activity; as on Android, one that finishes in onCreate is not started or shown. */
    public static Activity start(Intent intent) throws Exception {
        return controller(intent).get();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        bind(StickeyDownloadService.class);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    /** Makes the service answer bindService with its own binder, creating it as Android would. */
    public static void bind(Class<? extends Service> type) {
        Service service = service(type);
        Intent intent = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), type), service.onBind(intent));
        bound.add(type);
    }

    /** The running instance of a service, created on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        if (servicesOwner != app()) {   // each test runs in a new application
            services.clear();
            lastStartIds.clear();
            bound.clear();
            bindsSeen = 0;
            lastStarted = null;
            servicesOwner = app();
        }
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null || controller.get() == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type, controller);
        }
        return (T) controller.get();
    }

    /**
     * Delivers each startService / startForegroundService intent to its service's onStartCommand, then
     * destroys the services that stopped themselves, as Android does.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            Service service = service(type);
            // Robolectric also lists a bindService intent as started, but binding calls no onStartCommand:
            // the same intent listed again right after its start, by a new binding, is passed over.
            int binds = shadowOf(app()).getBoundServiceConnections().size() + shadowOf(app()).getUnboundServiceConnections().size();
            if (next == lastStarted && binds > bindsSeen) {
                bindsSeen++;
                continue;
            }
            lastStarted = next;
            lastStartIds.put(type, ++startId);
            service.onStartCommand(next, 0, startId);
            idle();
        }
        destroyStoppedServices();
    }

    /**
     * A service that is not bound and called stopSelf() or stopSelf(id) with the id of its latest start
     * (as an IntentService does when its queue is empty) gets onDestroy; the next start creates it anew.
     */
    private static void destroyStoppedServices() {
        List<Class<?>> stopped = new ArrayList<>();
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : services.entrySet()) {
            ShadowService shadow = shadowOf(entry.getValue().get());
            int id = shadow.getStopSelfId();
            if (shadow.isStoppedBySelf() && !bound.contains(entry.getKey())
                    && (id == 0 || id == lastStartIds.getOrDefault(entry.getKey(), 0)))
                stopped.add(entry.getKey());
        }
        for (Class<?> type : stopped) {
            services.remove(type).destroy();
            idle();
        }
    }

    /** Runs the main looper and the started services until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runStartedServices();
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /**
     * Robolectric keeps the app's static singletons from one test to the next, while each test has a new
     * application, as a new process would: points app.db.DatabaseManager (kept from an earlier test, with
     * that test's database) at this application's own database. Call before using the database; the first
     * test's application keeps its own. Waits (up to 10 s) for the earlier test's threads to release the old
     * one, as a release that reached the new one would close it under this test.
     */
    public static void freshDatabase() throws InterruptedException {
        Object helper = org.robolectric.util.ReflectionHelpers.getStaticField(app.db.DatabaseManager.class, "helper");
        if (helper != null && org.robolectric.util.ReflectionHelpers.getField(helper, "mContext") == app()) return;
        Object old = org.robolectric.util.ReflectionHelpers.getStaticField(app.db.DatabaseManager.class, "instance");
        java.util.concurrent.atomic.AtomicInteger openCount = old == null ? null : org.robolectric.util.ReflectionHelpers.getField(old, "openCount");
        for (int i = 0; openCount != null && openCount.get() > 0 && i < 200; i++) {
            Thread.sleep(50);
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(app.db.DatabaseManager.class, "instance", null);
        app.db.DatabaseManager.initializeInstance(new app.db.DatabaseHelper(app()));
    }

    /**
     * Like freshDatabase: a new process starts with a new LocalBroadcastManager, while the one kept from an
     * earlier test still delivers to that test's receivers (its activities and services were never
     * destroyed). Call before anything registers a receiver.
     */
    public static void freshBroadcasts() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
