/*
 * Follows the launch from SplashActivity. It covers the session request, the language file and
 * first video page, and the terms dialog with its linked page. It also covers the retry dialog
 * when the server is down, the update dialog for an outdated version, and the shared video from
 * notification extras or a link. The last test shows the open-app ad on a later start once consent
 * is set.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ralbelix.vid.activities.MainActivity;
import com.ralbelix.vid.activities.SplashActivity;
import com.ralbelix.vid.activities.WebViewActivity;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;
import com.ralbelix.vid.data.ContentData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.List;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchShowsTermsThenMainWithServerVideos() {
        MainActivity main = launchToMain();

        // The English strings come from the CDN, and the first page asks for 10 videos from offset
        // 0.
        assertTrue(received("GET /cdn/language/en.json"));
        assertTrue(received("GET /api/video {\"offset\":\"0\",\"limit\":\"10\"}"));
        List<ContentData> videos = App.getContent().getAllVideos();
        assertEquals(10, videos.size());
        assertEquals("animals_animals_cat", videos.get(0).getVideoName());
        // Accepting the terms stores terms as 1, and the launch sends one loading_complete track
        // and one push token.
        assertEquals(1, App.getPrefs().getInt("terms", 0));
        assertEquals(1, tracks("loading_complete").size());
        assertEquals(1, server.pushTokens.size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedSessionShowsBadConnectionAndRetrySendsItAgain() throws Exception {
        // The server is down while the splash starts and is restarted in finally, so the test run
        // still has it running even if no dialog appears.
        server.stop();
        Dialog dialog;
        try {
            startSplash(splashIntent());
            dialog = waitForDialog();
        } finally {
            server.start();
        }
        assertNotNull(dialog.findViewById(R.id.retryButton));
        // The session post never got through while the server was down.
        assertFalse(received("POST /api/session {\"device\":\"robolectric\",\"version\":\"7.0\",\"user_agent\":\"robolectric\",\"ref_link\":\"\"}"));

        // Retry sends the session again; once it succeeds, the terms dialog with text_content_2
        // replaces the failed one.
        dialog.findViewById(R.id.retryButton).performClick();

        waitFor("the terms dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.text_content_2) != null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void outdatedAppGetsNewVersionDialogInsteadOfFeed() {
        // A minimum supported version of 7.1 is above the app's 7.0, so the app counts as
        // outdated.
        server.settings.addProperty("last_supported_version", "7.1");
        SplashActivity splash = startSplash(splashIntent());
        Dialog dialog = waitForDialog();
        // The extra fake second shows that no page of videos arrives after the update dialog.
        idle(1000);

        assertNotNull(dialog.findViewById(R.id.updateButton));
        assertTrue(App.getContent().getAllVideos().isEmpty());
        dialog.findViewById(R.id.updateButton).performClick();
        Intent store = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralbelix.vid", store.getDataString());
    }

    @Test
    public void notificationExtrasPutTheSharedVideoFirst() {
        // videoId 7 becomes with_id in the first page request, and pushId goes into the
        // open_notification track.
        Intent intent = splashIntent().putExtra("videoId", 7).putExtra("pushId", 3);
        startSplash(intent);
        waitForDialog();

        assertTrue(received("GET /api/video {\"with_id\":\"7\",\"offset\":\"0\",\"limit\":\"10\"}"));
        JsonObject open = tracks("open_notification").get(0);
        assertEquals(3, open.get("push_id").getAsInt());
        assertEquals(7, open.get("video_id").getAsInt());
        assertEquals(7, App.getContent().getAllVideos().get(0).getId());
        assertEquals(7, App.getPrefs().getInt("shared_id", -1));
    }

    @Test
    public void sharedLinkAsksForItsVideo() {
        // The short link wraps an encoded view URL whose id, 5, is asked for through with_id; the
        // session then carries a sharing ref_link instead of an empty one.
        Uri link = Uri.parse("https://s.clipshare.example/view/?link=" + Uri.encode("https://clipshare.example/view?id=5"));
        startSplash(splashIntent().setData(link));
        waitForDialog();

        assertTrue(received("GET /api/video {\"with_id\":\"5\",\"offset\":\"0\",\"limit\":\"10\"}"));
        assertTrue(received("POST /api/session {\"device\":\"robolectric\",\"version\":\"7.0\",\"user_agent\":\"robolectric\","
                + "\"ref_link\":\"utm_source=tiptop&utm_medium=sharing&utm_campaign=tiptop_sharing\"}"));
        assertEquals(5, App.getContent().getAllVideos().get(0).getId());
    }

    @Test
    public void termsLinkOpensTheBundledTermsPage() throws Exception {
        SplashActivity splash = startSplash(splashIntent());
        Dialog policy = waitForDialog();
        policy.findViewById(R.id.text_content_2).performClick();

        Intent terms = nextStarted(splash);
        WebViewActivity page = start(WebViewActivity.class, terms);
        WebView webView = page.findViewById(R.id.webview);
        // The terms link loads the bundled asset page in the WebView, while the policy dialog
        // stays up behind it.
        assertEquals("file:///android_asset/terms.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("terms.html")) {
            assertTrue(new String(in.readAllBytes()).contains("Terms of use"));
        }
        assertTrue(policy.isShowing());
    }

    @Test
    public void openAppCreativeShowsAtLaunchWithConsent() {
        launchToMain();
        // The first launch loads the open-app creative; consent is stored before the second start.
        assertTrue(App.getAds().isLoaded(CustomAdsData.AdType.openAppAd));
        App.getPrefs().putInt("is_consent", 1);

        // The dialog left over from the first launch, so the wait below takes only a newer one.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        SplashActivity splash = startSplash(splashIntent());
        Dialog ad = waitForDialogAfter(tutorial);
        // Showing the creative sends no ad track, and it is still up after 2 fake seconds.
        assertTrue(tracks("ad").isEmpty());
        idle(2000);
        assertTrue(ad.isShowing());

        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the creative sends an ad track with source app_open and then starts
        // MainActivity.
        waitFor("ad track", () -> !tracks("ad").isEmpty());
        assertEquals("app_open", tracks("ad").get(0).get("source").getAsString());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
