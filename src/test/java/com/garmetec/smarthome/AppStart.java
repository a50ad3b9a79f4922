/*
 * The JVM proxy properties carry the app's plain HTTP to the local ControlServer, the main looper
 * is pumped so its answers reach the views, and then the decor view is drawn into a bitmap.
 */
package com.garmetec.smarthome;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import control.ControlServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The app's start here, not a test: opens the launcher activity (or -Dactivity=UsersActivity, say) under
// Robolectric against the control stand-in with its sample data, then writes a PNG of the screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The data file path is relative to the working directory.
        ControlServer server = new ControlServer("stubs/control.properties");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garmetec.smarthome");
        String name = System.getProperty("activity");
        if (name != null) {
            // A name such as UsersActivity becomes com.garmetec.smarthome.UsersActivity; the
            // launch intent's action and categories stay.
            intent.setClassName(intent.getComponent().getPackageName(), "com.garmetec.smarthome." + name);
        }
        // Throws if no such class exists or if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // two seconds for the stand-in's first answers to come and be shown
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            // Robolectric's paused main looper runs posted work only when idled; 40 rounds of 50
            // ms give the two seconds.
            shadowOf(getMainLooper()).idle();
        }
        View screenView = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        screenView.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream cannot be opened.
        File png = new File("target", screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        server.stop();
    }
}
