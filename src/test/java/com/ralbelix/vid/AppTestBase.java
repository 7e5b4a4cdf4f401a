package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ralbelix.vid.activities.MainActivity;
import com.ralbelix.vid.activities.SplashActivity;
import com.ralbelix.vid.adapters.VideoViewHolder;
import com.ralbelix.vid.player.ExoRecycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Runs the app in Robolectric against one stand-in server for the whole run; api.url and cdn.url
 * point at it before the app first reads BuildConfig.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final ApiServer server;

    static {
        try {
            server = new ApiServer();
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("api.url", server.apiUrl());
        System.setProperty("cdn.url", server.cdnUrl());
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void resetServer() throws IOException {
        server.reset();
        // Frames run only as the clock moves, so endless animations can't run the clock away.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers)
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
    }

    /**
     * Runs the main looper on the fake clock, with short real pauses for the network threads,
     * until the condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    protected static void idle(long fakeMillis) {
        for (long t = 0; t < fakeMillis; t += 10)
            step();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Stops the activity with its state saved and starts it again from that state, as a
     * configuration change does.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        Bundle state = new Bundle();
        controller(activity).pause().stop().saveInstanceState(state).destroy();
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state);
        controllers.add(controller);
        return controller.get();
    }

    /**
     * The controller of an activity started here, to move it through its lifecycle.
     */
    protected ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : controllers)
            if (controller.get() == activity)
                return controller;
        throw new IllegalArgumentException("not started here: " + activity);
    }

    protected SplashActivity startSplash(Intent intent) {
        return start(SplashActivity.class, intent);
    }

    protected static Intent splashIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /**
     * The intent the activity started last, waiting for it.
     */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static Dialog waitForDialog() {
        return waitForDialogAfter(null);
    }

    /**
     * Waits for a showing dialog other than the one given.
     */
    protected static Dialog waitForDialogAfter(Dialog previous) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The feed of the pager's tab: 0 categories, 1 recommendations.
     */
    protected static ExoRecycler feed(MainActivity main, int tab) {
        return main.getSupportFragmentManager().findFragmentByTag("f" + tab).getView().findViewById(R.id.thf);
    }

    protected static VideoViewHolder holder(ExoRecycler feed, int position) {
        return (VideoViewHolder) feed.findViewHolderForAdapterPosition(position);
    }

    /**
     * Swipes to the next item and waits until it is the current one.
     */
    protected static void swipe(ExoRecycler feed) {
        int next = ((LinearLayoutManager) feed.getLayoutManager()).findLastCompletelyVisibleItemPosition() + 1;
        feed.scrollToNext();
        waitFor("item " + next, () -> ((LinearLayoutManager) feed.getLayoutManager()).findLastCompletelyVisibleItemPosition() == next
                && feed.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        idle(100);
    }

    protected static List<JsonObject> tracks(String action) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (server.tracks) {
            for (JsonObject track : server.tracks)
                if (track.get("action").getAsString().equals(action))
                    found.add(track.get("params") != null ? track.getAsJsonObject("params") : new JsonObject());
        }
        return found;
    }

    protected static boolean received(String line) {
        return server.requests.contains(line);
    }

    /**
     * Launches from SplashActivity up to the terms dialog: the session is applied and the first
     * page of videos is in.
     */
    protected SplashActivity launchToTerms(Intent intent) {
        SplashActivity splash = startSplash(intent);
        waitForDialog();
        return splash;
    }

    /**
     * Launches from SplashActivity, accepts the terms and opens the MainActivity it starts.
     */
    protected MainActivity launchToMain() {
        SplashActivity splash = startSplash(splashIntent());
        Dialog policy = waitForDialog();
        policy.findViewById(R.id.retryButton).performClick();
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = start(MainActivity.class, main);
        idle(500);
        return activity;
    }
}
