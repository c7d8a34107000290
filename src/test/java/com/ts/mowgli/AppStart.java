package com.ts.mowgli;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the Android host: `mvn -q test -Dtest=AppStart`.
 * It does the host's part only. Robolectric creates the manifest's Application; this sets up the
 * providers that the manifest declares, starts the LAUNCHER activity, runs the main looper on, and
 * starts each activity that the app starts in turn until the app waits for the user. What the
 * screen then shows is saved as a PNG under target/, and its path printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Saved: " + screenshot(screen, "start"));
    }

    /**
     * Android's part of a process start, up to the screen where the app waits for the user.
     */
    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageManager packageManager = application.getPackageManager();
        ProviderInfo[] providers = packageManager.getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
        Intent intent = packageManager.getLaunchIntentForPackage(application.getPackageName());
        Activity screen = null;
        while (intent != null) {
            if (intent.getComponent() != null && application.getPackageName().equals(intent.getComponent().getPackageName())) {
                screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            }
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            intent = shadowOf(application).getNextStartedActivity();
        }
        return screen;
    }

    /**
     * Measures, lays out and draws the screen's window into target/screens/NAME.png.
     */
    static File screenshot(Activity screen, String name) throws Exception {
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
