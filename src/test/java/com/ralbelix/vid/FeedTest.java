/*
 * Drives the recommendations feed, pager tab 1, after a full launch. It covers playback, tap to
 * pause, paging, and swipes with their watch, skip, short_watch and rewind tracks. It also covers
 * the like button and double-tap like, share, report through the MoreButtonsDialog sheet, and a
 * native ad placed in the list. Track counts are filtered to source main because the categories
 * tab can report as well.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralbelix.vid.activities.MainActivity;
import com.ralbelix.vid.adapters.AdsViewHolder;
import com.ralbelix.vid.adapters.VideoViewHolder;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.ContentType;
import com.ralbelix.vid.dialogs.MoreButtonsDialog;
import com.ralbelix.vid.player.ExoRecycler;

import org.junit.Test;

import java.util.List;

public class FeedTest extends AppTestBase {
    @Test
    public void feedPlaysTogglesSwipesPagesAndTracksWatching() {
        // A page size of 4 means the next page, offset 4, is asked for early in the feed.
        server.settings.addProperty("video_limit", 4);
        // Two videos, so the feed repeats them and the third item plays from the video cache.
        while (server.catalogue.size() > 2)
            server.catalogue.remove(2);
        MainActivity main = launchToMain();
        ExoRecycler feed = feed(main, 1);
        VideoViewHolder first = holder(feed, 0);
        waitFor("the first video", () -> first.isVideoLoaded);
        assertTrue(first.simpleExoPlayer.getPlayWhenReady());
        // The number of CDN fetches of the first file, kept so the repeat played later can be
        // shown to fetch nothing new.
        long downloads = cdnRequests("animals_cat.mp4");
        assertTrue(downloads > 0);

        // One tap pauses, the next plays again.
        first.playerView.performClick();
        // Waiting 400 fake ms between taps keeps them apart; two quick clicks count as a double
        // tap, which the like test shows likes the video instead.
        idle(400);
        assertFalse(first.simpleExoPlayer.getPlayWhenReady());
        first.playerView.performClick();
        idle(400);
        assertTrue(first.simpleExoPlayer.getPlayWhenReady());

        // Near the end of the list the next page is asked for, after the loaded videos.
        assertTrue(received("GET /api/video {\"offset\":\"4\",\"limit\":\"4\"}"));
        // With four videos per page, eight items means the second page is in.
        waitFor("the next page", () -> feed.getAdapter().getItemCount() >= 8);

        // Five fake seconds on the first video before at least one watch track is expected.
        idle(5000);
        assertTrue(mainTracks("watch") >= 1);

        swipe(feed);
        // After one swipe, last_id holds the id of item 1, the item now current.
        assertEquals(App.getContent().getAllVideos().get(1).getId(), App.getPrefs().getInt("last_id", -1));
        swipe(feed);
        // Leaving item 1 right after it came up counts as one skip.
        assertEquals(1, mainTracks("skip"));
        VideoViewHolder third = holder(feed, 2);
        // Only two catalogue videos exist, so the third item repeats id 1.
        assertEquals(1, third.contentData.getId());
        waitFor("the third video", () -> third.isVideoLoaded);
        assertEquals(downloads, cdnRequests("animals_cat.mp4"));

        // 3.5 fake seconds before the swipe gives a short_watch and leaves skip at 1.
        idle(3500);
        swipe(feed);
        assertEquals(1, mainTracks("short_watch"));
        assertEquals(1, mainTracks("skip"));

        VideoViewHolder fourth = holder(feed, 3);
        // Seeking the fourth item's player to 2000 ms is reported as one rewind.
        fourth.simpleExoPlayer.seekTo(2000);
        idle(100);
        assertEquals(1, mainTracks("rewind"));
    }

    /**
     * Tracks from the recommendations feed only: the categories tab plays its own videos.
     */
    private static long mainTracks(String action) {
        return tracks(action).stream().filter(params -> params.get("source").getAsString().equals("main")).count();
    }

    private static long cdnRequests(String file) {
        // Counts the exact request line for one CDN video file, so every download of it raises the
        // number.
        return server.requests.stream().filter(r -> r.equals("GET /cdn/video/" + file)).count();
    }

    @Test
    public void likeButtonTogglesAndDoubleTapOnlyLikes() {
        MainActivity main = launchToMain();
        VideoViewHolder holder = holder(feed(main, 1), 0);
        TextView likes = holder.itemView.findViewById(R.id.pnv);
        // The video starts with 1520 likes, shown as 1.5k, and the button has the white icon.
        assertEquals("1.5k", likes.getText().toString());
        assertEquals(R.drawable.ic_like_white_24, icon(holder.ibLike));

        // Clicking kuq toggles the like: the first click gives the primary icon with a bounce
        // animation, and the second click turns it back.
        holder.itemView.findViewById(R.id.kuq).performClick();
        assertEquals(R.drawable.ic_like_primary_24, icon(holder.ibLike));
        assertTrue(holder.ibLike.getAnimation().getInterpolator() instanceof BounceAnimationInterpolator);
        assertTrue(App.getState().IsLiked(1));
        holder.itemView.findViewById(R.id.kuq).performClick();
        assertEquals(R.drawable.ic_like_white_24, icon(holder.ibLike));
        // After a like and an unlike, the count text is back to 1.5k.
        assertEquals("1.5k", likes.getText().toString());
        idle(1000);

        // Two clicks in a row count as a double tap, which likes the video and raises the count to
        // 1521.
        holder.playerView.performClick();
        holder.playerView.performClick();
        assertEquals(R.drawable.ic_like_primary_24, icon(holder.ibLike));
        assertEquals(1521, holder.contentData.getVideoLikes());
        idle(200);
        // heart1 over the feed is visible 200 fake ms after the double tap.
        assertEquals(View.VISIBLE, ((View) feed(main, 1).getParent()).findViewById(R.id.heart1).getVisibility());
        idle(1000);
        // A second double tap on a liked video keeps it liked instead of toggling it off.
        holder.playerView.performClick();
        holder.playerView.performClick();
        assertTrue(App.getState().IsLiked(1));

        waitFor("three like packets", () -> server.requests.stream().filter(r -> r.startsWith("POST /api/video/like")).count() == 3);
        // The unlike goes to the same endpoint as the like, with type dislike and the source.
        assertTrue(received("POST /api/video/like {\"id\":1,\"type\":\"dislike\",\"source\":\"main\"}"));
        assertTrue(received("POST /api/video/like {\"id\":1}"));
    }

    private static int icon(ImageButton button) {
        // Buttons are compared by the drawable resource the icon was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareOpensChooserWithDynamicLink() {
        MainActivity main = launchToMain();
        // Sharing starts a chooser whose inner intent carries a dynamic link for video 1 and sends
        // a share track.
        holder(feed(main, 1), 0).ibShare.performClick();

        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://s.clipshare.example/view/?link=https%3A%2F%2Fclipshare.example%2Fview%3Fid%3D1"
                + "&apn=com.ralbelix.vid&ofl=https://clipshare.example/"));
        waitFor("share track", () -> !tracks("share").isEmpty());
        assertEquals("main", tracks("share").get(0).get("source").getAsString());
    }

    @Test
    public void reportMovesTheFeedOnAndSendsReport() {
        MainActivity main = launchToMain();
        ExoRecycler feed = feed(main, 1);
        // ibSave opens a MoreButtonsDialog, found among the fragments instead of through
        // ShadowDialog.
        holder(feed, 0).ibSave.performClick();
        idle(300);
        MoreButtonsDialog dialog = (MoreButtonsDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoreButtonsDialog).findFirst().get();
        assertEquals("Report this video", ((TextView) dialog.getView().findViewById(R.id.report_title)).getText().toString());

        // Reporting moves the feed on to item 1 and posts the report for video 1.
        dialog.getView().findViewById(R.id.report).performClick();
        waitFor("the next video", () -> ((LinearLayoutManager) feed.getLayoutManager()).findLastCompletelyVisibleItemPosition() == 1);
        waitFor("report", () -> received("POST /api/video/report {\"id\":1}"));

        // A sheet that the system restores has lost its video and listener, so it closes.
        holder(feed, 1).ibSave.performClick();
        idle(300);
        // The sheet is open again, now for item 1, when the activity is recreated.
        MainActivity recreated = recreate(main);
        idle(300);
        assertTrue(recreated.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MoreButtonsDialog));
    }

    @Test
    public void nativeAdIsInsertedShownAndTracked() {
        // One ad every 3 items and at most one native ad per session, so exactly one ad is
        // expected in the list.
        server.settings.addProperty("ads_frequency", 3);
        server.settings.addProperty("native_ads_session_limit", 1);
        MainActivity main = launchToMain();
        ExoRecycler feed = feed(main, 1);
        swipe(feed);
        waitFor("the ad's insertion", () -> !feed.isAnimating());

        List<ContentData> list = App.getContent().getAllVideos();
        int adIndex = -1;
        // adIndex ends as the ad's index if there is one ad, -2 if a second is found, and -1 if
        // none is.
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).contentType == ContentType.Ads)
                adIndex = adIndex == -1 ? i : -2;
        assertEquals("one ad, two ahead of the current video", 3, adIndex);
        // The ad lengthens the list, but the video count stays 10.
        assertEquals(10, App.getContent().getVideosCount());

        // The first swipe left item 1 current; two more swipes make the ad at index 3 current.
        swipe(feed);
        swipe(feed);
        AdsViewHolder ad = (AdsViewHolder) feed.findViewHolderForAdapterPosition(adIndex);
        assertEquals("Puzzle Garden", ((TextView) ad.itemView.findViewById(R.id.ad_title)).getText().toString());
        // The ad plays once it is current and sends an ad track with source main.
        assertTrue(ad.simpleExoPlayer.getPlayWhenReady());
        assertEquals("main", tracks("ad").get(0).get("source").getAsString());

        // Tapping the ad opens its store page and sends an ad_click track.
        ad.itemView.performClick();
        Intent store = nextStarted(main);
        assertEquals("https://play.google.com/store/apps/details?id=example.puzzle", store.getDataString());
        waitFor("ad click", () -> !tracks("ad_click").isEmpty());
    }
}
