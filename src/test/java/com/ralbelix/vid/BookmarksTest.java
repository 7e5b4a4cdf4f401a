/*
 * Checks the liked-videos screen end to end. Two likes are sent, then the bookmarks button on the
 * first recommendations item opens BookmarkActivity, whose grid fills from the likes endpoint.
 * Tapping a grid cell opens BookmarkPreviewActivity at that video. The test then checks that a
 * later main-feed page leaves the preview list alone, and that recreating the preview keeps a
 * single fragment.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbelix.vid.activities.BookmarkActivity;
import com.ralbelix.vid.activities.BookmarkPreviewActivity;
import com.ralbelix.vid.activities.MainActivity;
import com.ralbelix.vid.controllers.network.packets.GetVideos;
import com.ralbelix.vid.controllers.network.packets.Like;
import com.ralbelix.vid.player.ExoRecycler;

import org.junit.Test;

public class BookmarksTest extends AppTestBase {
    @Test
    public void bookmarksShowLikedVideosAndOpenThePreviewAtTheTappedOne() {
        MainActivity main = launchToMain();
        new Like().setVideoId(2).send();
        new Like().setVideoId(5).send();
        // Both like posts must reach the server before bookmarks opens, so the grid can be
        // expected to hold exactly two entries.
        waitFor("likes", () -> server.requests.stream().filter(r -> r.startsWith("POST /api/video/like")).count() == 2);

        holder(feed(main, 1), 0).ibBookmarks.performClick();
        Intent intent = nextStarted(main);
        BookmarkActivity bookmarks = start(BookmarkActivity.class, intent);
        RecyclerView grid = bookmarks.findViewById(R.id.dvi);
        waitFor("liked videos", () -> grid.getAdapter().getItemCount() == 2);
        idle(100);
        assertTrue(received("GET /api/video/likes {\"offset\":\"0\",\"limit\":\"15\"}"));
        assertEquals("My favorites", bookmarks.getSupportActionBar().getTitle().toString());
        // The newest like, id 5, comes first in the liked list, which puts id 2 at grid position
        // 1.
        assertEquals(5, App.getContent().getLikedVideos().get(0).getId());

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.jzn).performClick();
        Intent preview = nextStarted(bookmarks);
        assertEquals(BookmarkPreviewActivity.class.getName(), preview.getComponent().getClassName());
        BookmarkPreviewActivity activity = start(BookmarkPreviewActivity.class, preview);
        idle(500);
        ExoRecycler feed = activity.findViewById(R.id.thf);
        int current = ((LinearLayoutManager) feed.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        // The preview opens scrolled to the tapped position 1, not to the start.
        assertEquals(1, current);
        assertEquals(2, holder(feed, current).contentData.getId());

        // A main feed page that arrives meanwhile leaves the liked videos in place.
        new GetVideos().setOffset(App.getContent().getVideosCount()).setLimit(4).send();
        // Launch loaded 10 videos, so a count above 10 shows that the extra page of up to 4 has
        // arrived.
        waitFor("the main feed page", () -> App.getContent().getVideosCount() > 10);
        idle(500);
        // The preview still lists only the two liked videos, and the tapped one keeps its place.
        assertEquals(2, feed.getAdapter().getItemCount());
        assertEquals(2, holder(feed, 1).contentData.getId());

        // After a configuration change the restored preview is the only one.
        BookmarkPreviewActivity recreated = recreate(activity);
        idle(500);
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
    }
}
