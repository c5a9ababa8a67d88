/*
 * Runs the app start inside a single Robolectric test, so the manifest's Application loads, and
 * follows each activity start until five seconds pass without one. main runs that test through
 * JUnitCore and turns its outcome into the exit code; the test prints the last activity's class,
 * title and visible texts, and can draw its window into a PNG.
 */
package com.raldazo.raldazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's Application, then
 * its launcher activity, then each activity the app starts; runs the main looper while replies
 * arrive and prints the screen that shows with its visible texts (PNG at -Dappstart.png).
 */
public class AppStart {

    public static void main(String[] args) {
        // Failures are printed as stack traces, not rethrown, so the exit code is the only pass or
        // fail signal.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<? extends Activity> shown = null;
            // Zero leaves no quiet window, so with no launch intent the loop does not run.
            long quietUntil = 0;
            // Follows each started activity; stops once none has started for 5 s.
            while (next != null || System.currentTimeMillis() < quietUntil) {
                if (next != null) {
                    if (shown != null) {
                        // The previous activity is paused and stopped as on a real switch; it is
                        // destroyed only if it is finishing, so one still on the back stack stays
                        // stopped.
                        shown.pause().stop();
                        if (shown.get().isFinishing()) shown.destroy();
                    }
                    // The intent must name a component, as an explicit intent does.
                    Class<? extends Activity> type =
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("start " + type.getName());
                    shown = Robolectric.buildActivity(type, next).setup();
                    quietUntil = System.currentTimeMillis() + 5000;
                }
                // Each pass runs main-looper tasks due within 100 ms, then sleeps 50 ms of real
                // time so work on other threads can post its results back.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                // Returns and removes the oldest recorded started-activity intent, or null when
                // none is pending.
                next = shadowOf(app).getNextStartedActivity();
            }

            Activity activity = shown.get();
            View decor = activity.getWindow().getDecorView();
            System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            printTexts(decor);

            String png = System.getProperty("appstart.png");
            // A width of 0 means the window was never laid out, and then no picture is written.
            if (png != null && decor.getWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("picture: " + png);
            }
        }

        /**
         * Walks the tree depth first; isShown is false when the view or any ancestor is not
         * visible, so a hidden subtree is skipped whole.
         */
        private static void printTexts(View view) {
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
            }
        }
    }
}
