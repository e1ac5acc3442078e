/*
 * Runs the app from its launcher intent the way a device would, following each activity it starts
 * until nothing new has started for eight seconds of real time, then reports the screen left on
 * top. launch grants the install-time permissions, starts the launcher activity and loops: it
 * advances the main looper, takes the next started intent, makes an implicit one explicit and
 * creates that activity. The test then walks the visible view tree of the last activity for its
 * texts and draws it to a PNG file. StartTest reuses launch for its checks.
 */
package ru.pelraro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric creates the real MailApplication from the manifest, the launcher intent
 * starts SplashScreenActivity, and every activity that one starts is started in turn, as the system would, until the
 * screen settles. It prints the texts shown and saves a picture to target/start.png. Surefire runs only *Test classes,
 * so this runs only when named: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts the launcher activity and follows the activities it starts; returns the one left on top. */
    public static Activity launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The launcher intent names the activity class, so start can load it directly.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ShadowApplication shadowApp = shadowOf(app);
        // Install-time permissions, which the system grants without asking.
        shadowApp.grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        Activity top = start(intent);
        // The quiet window restarts each time an activity is started; eight seconds with no new
        // start ends the loop.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 8000) {
            // The main looper's clock moves with the real one, so delayed posts run as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowApp.getNextStartedActivity();
            // Each call takes one recorded start from the application's queue, so every started
            // activity is handled once and in order.
            if (next != null && next.getComponent() == null) {
                // An implicit intent goes to the activity whose filter takes it.
                ResolveInfo target = app.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
                // When no activity of the app takes the intent, it is dropped and the loop goes on
                // as if nothing had started.
                next = target == null ? null : next.setClassName(app, target.activityInfo.name);
            }
            if (next != null) {
                top = start(next);
                quietSince = System.currentTimeMillis();
            } else {
                // Nothing new started: real time passes so the quiet window can run out, and
                // background threads can move on before the next round.
                Thread.sleep(50);
            }
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The intent must name a component; implicit intents are resolved by the caller before
        // they reach here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and to visible, so it has a
        // laid-out window when returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; every other text is written on its own line, indented by two
        // spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        printTexts(root, texts);
        // Bitmap dimensions must be positive, so a window that has not been laid out still yields
        // a 1 by 1 picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Resolved against the working directory, which the build's target folder must be in for
        // the stream to open.
        File file = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + screen.getClass().getName() + "\nTexts:\n" + texts + "Picture: " + file.getAbsolutePath());
    }
}
