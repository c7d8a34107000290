/*
 * Drives the app under Robolectric the way the Android system would. startProcess resets the
 * shared Utilities singleton, grants the install-time permissions and registers the providers.
 * launch, start, back, returnToTop and recreate then move ActivityControllers through their
 * lifecycles on a static stack whose top is the foreground screen, so every test must begin with
 * startProcess to clear it. After each change, settle runs the main looper so that queued work and
 * timers fire, and startNext turns the intents the app recorded into new stack entries. The
 * remaining helpers read text and dialogs, draw frames and render screenshots.
 */
package com.ts.mowgli;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.Manifest;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.ts.mowgli.Helpers.Utilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part of running the app under Robolectric, shared by the start and the tests: a fresh
 * process, its providers, the activities that the app starts, and the main looper running on.
 */
final class AppRun {
    /**
     * Back stack of live controllers. push and peek work on the head, so peek is the foreground
     * activity; being static, it outlives a test unless startProcess clears it.
     */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Dangerous permissions that startProcess leaves ungranted, so the app sees them as still
     * waiting for the user; tests grant them explicitly when a screen needs them.
     */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private AppRun() {
    }

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a new process gives the app before its first screen: fresh static state, which
     * Robolectric keeps between tests, and the providers that the manifest declares.
     */
    @SuppressWarnings("unchecked")
    static void startProcess() throws Exception {
        // Controllers left over from a previous test go first, before any new activity is pushed.
        stack.clear();
        // Clears the Utilities singleton through reflection so the app rebuilds its shared state
        // as on a fresh launch; this relies on the private static field being named
        // sharedInstance.
        Field instance = Utilities.class.getDeclaredField("sharedInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application application = application();
        // GET_PROVIDERS and GET_PERMISSIONS fill info.providers and info.requestedPermissions,
        // which the two loops below read.
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // Android grants the normal permissions at install; the dangerous ones wait for the user.
        for (String permission : info.requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(permission)) {
                shadowOf(application).grantPermissions(permission);
            }
        }
        for (ProviderInfo provider : info.providers) {
            // Each provider class is loaded and registered under its declared authority so the
            // app's content queries resolve; a class that cannot be loaded throws
            // ClassNotFoundException out of startProcess.
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /**
     * Starts the LAUNCHER activity with the given extras (none for a plain launch), then each
     * activity that the app starts, until it waits for the user; returns the last one started.
     */
    static Activity launch(Intent extras) throws Exception {
        Application application = application();
        // The manifest's LAUNCHER intent names the first activity's component, which start needs
        // to pick the class.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        Activity screen = start(intent);
        // Follows the chain the app starts by itself until startNext finds no further intent for
        // this package; the last activity reached is the one waiting for the user.
        for (Activity next = startNext(); next != null; next = startNext()) {
            screen = next;
        }
        return screen;
    }

    /**
     * Starts an activity above the current one, which pauses and stops; finished ones leave the
     * stack.
     */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        // Activities that finished themselves are destroyed first, so the pause below goes to the
        // real foreground activity.
        dropFinished();
        if (!stack.isEmpty()) {
            // As on a device, the covered activity pauses and stops but stays on the stack so back
            // can return to it.
            stack.peek().pause().stop();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the new screen is fully
        // shown before settle lets its posted work run.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        settle();
        return stack.peek().get();
    }

    /**
     * The back key: the top activity handles it; then, as when an activity finishes by itself,
     * finished ones leave and the one below comes back.
     */
    static Activity back() throws Exception {
        // onBackPressed may finish the top activity; returnToTop then notices that and brings back
        // the one below.
        stack.peek().get().onBackPressed();
        return returnToTop();
    }

    /**
     * Call after the app may have finished the top activity. When something was dropped, the newly
     * exposed activity goes through restart, start and resume, then draws frames so its entrance
     * animations finish; otherwise only the looper runs. Returns whichever activity is on top
     * afterwards.
     */
    static Activity returnToTop() throws Exception {
        if (dropFinished()) {
            stack.peek().restart().start().resume();
            drawFrames(stack.peek().get());
        }
        settle();
        return stack.peek().get();
    }

    /**
     * A configuration change, such as a rotation: the top activity is destroyed and created anew
     * with the state that it saved.
     */
    static Activity recreate() throws Exception {
        stack.peek().recreate();
        settle();
        return stack.peek().get();
    }

    /**
     * Pops while the top is finishing and reports whether any was popped; a finishing activity
     * below a live one stays until it reaches the top.
     */
    private static boolean dropFinished() {
        boolean dropped = false;
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            dropped = true;
        }
        return dropped;
    }

    /**
     * Starts the next activity that the app asked for, skipping those of other apps; null when
     * there is none.
     */
    static Activity startNext() throws Exception {
        // Settling first lets timers and posted runnables make their startActivity calls before
        // the recorded intents are read.
        settle();
        Intent intent;
        // getNextStartedActivity consumes the recorded intents in order, so implicit intents and
        // intents for other packages skipped here are gone for good.
        while ((intent = shadowOf(application()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && application().getPackageName().equals(intent.getComponent().getPackageName())) {
                // Only the first intent for this package is started; any later ones wait for the
                // next call.
                return start(intent);
            }
        }
        return null;
    }

    /**
     * Runs the main looper on for three seconds (past the splash's timer), giving Glide's
     * background loads the real time they need.
     */
    static void settle() throws InterruptedException {
        // 30 rounds of 100 ms advance the looper clock by 3000 ms in all, while the 5 ms real
        // sleeps, 150 ms in total, give background threads time to post their results back.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /**
     * Draws the screen's window frame after frame for half a second, as the display would, so that
     * animations that advance while drawing (a sliding pane) run to their end.
     */
    static void drawFrames(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor's current size, so the window must already be laid out; a
        // zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            decor.draw(canvas);
            // 30 frames of 16 ms move the clock about 480 ms, close to 60 frames per second.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException when the id is not a TextView and NullPointerException when
        // the activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was ever shown or the latest one is no longer showing; the text
        // comes from the platform's android.R.id.message view.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * Measures, lays out and draws the screen's window into target/screens/NAME.png.
     */
    static File screenshot(Activity screen, String name) throws Exception {
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        View decor = screen.getWindow().getDecorView();
        // EXACTLY specs force the window to the full display size, so the picture does not depend
        // on whatever size the window had before.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Resolved against the working directory; mkdirs creates target/screens on first use, and
        // an existing file of the same name is overwritten.
        File file = new File("target/screens", name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
