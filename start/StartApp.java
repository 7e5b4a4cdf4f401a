// Starts the app the way Android does, against the stand-in server; no test, it asserts nothing.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.ApiServer;

/**
 * Robolectric's runner supplies the application, the main looper and the dialog shadows that start
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        server.start();
        // Both properties are set before any activity is built, so anything read during launch
        // already sees the local server's addresses.
        System.setProperty("api.url", server.apiUrl());
        System.setProperty("cdn.url", server.cdnUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher intent: " + launcher);
            // The activity to start is taken from the launcher intent's component. setup then runs
            // create, start and resume on it.
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(type, launcher).setup().get();
            // Every run is a first launch (fresh prefs), so the first screen after the splash is the terms dialog.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(2)) {
                // Each pass runs up to 10 ms of queued main-looper work, then sleeps 2 ms of real
                // time so background threads can deliver. The loop gives up after 20 s of
                // wall-clock time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog that exists but is not showing is ignored, so a dismissed one is not
                // taken for the first screen.
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("first screen: a dialog over " + splash.getClass().getSimpleName());
                    print(dialog.getWindow().getDecorView(), "  ");
                    return;
                }
            }
            System.out.println("no screen after the splash within 20 s");
        } finally {
            // The server is stopped even when the launch throws.
            server.stop();
        }
    }

    /**
     * Prints the non-empty text of every visible TextView under view, depth first. A hidden view
     * hides its whole subtree, and since the indent is passed along unchanged, the output stays
     * flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
