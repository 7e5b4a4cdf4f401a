/*
 * Covers the VIP coin flows: coins earned while a feed video plays, coins spent to flip tiles in
 * the VIP tab's grid, and coins from a rewarded creative. Each test sets VIP status and start
 * coins in server.settings before launch. It then checks the balance in App.getState, the holder
 * or tab views, and the coin requests the server recorded. launchVip sets
 * first_coins_show_condition high enough that watching pays nothing during a test, so only flips
 * or rewards move the balance.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ralbelix.vid.activities.BookmarkPreviewActivity;
import com.ralbelix.vid.activities.MainActivity;
import com.ralbelix.vid.adapters.VideoViewHolder;
import com.ralbelix.vid.player.ExoRecycler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class VipTest extends AppTestBase {
    @Test
    public void vipEarnsFirstAndSecondCoinsWhileWatching() {
        server.settings.addProperty("is_vip", true);
        MainActivity main = launchToMain();
        VideoViewHolder holder = holder(feed(main, 1), 0);
        assertEquals(View.VISIBLE, holder.firstCoinsPivot.getVisibility());
        // With default settings the first video pays 2 coins and then 4 more. The balance goes 0,
        // 2, 6, and the server gets two coin posts with totals 2 and 6.
        assertEquals(4, holder.secondCoinsValue);

        waitFor("first coins", () -> App.getState().getCoins() == 2);
        assertEquals("+2", holder.firstCoinsText.getText().toString());
        assertEquals(View.INVISIBLE, holder.firstCoinsPivot.getVisibility());
        waitFor("second coins", () -> App.getState().getCoins() == 6);
        assertEquals("+4", holder.secondCoinsText.getText().toString());
        waitFor("coins at the server", () -> received("POST /api/coin {\"count\":4,\"video_id\":1,\"total\":6,\"source\":\"video\"}"));
        assertTrue(received("POST /api/coin {\"count\":2,\"video_id\":1,\"total\":2,\"source\":\"video\"}"));
    }

    @Test
    public void unlockingEveryTileOpensTheNextVipVideoAndThePreview() {
        MainActivity main = launchVip(20);
        View page = vipTab(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_container).getVisibility());
        List<View> tiles = tiles(page);
        assertEquals(4, tiles.size());

        // The four visible tiles cost 5 coins each, per the spend request for cell 3, and use up
        // the 20 start coins. The extra click on the first tile adds no fifth spend request.
        for (View tile : tiles)
            tile.performClick();
        tiles.get(0).performClick();
        assertEquals(0, App.getState().getCoins());
        assertTrue(App.getContent().vipProgressData.progress.contains(3));
        // The move to the next VIP video comes after the last tile's flip, so the test idles
        // before checking it.
        idle(500);

        assertEquals(102, App.getContent().getCurrentVideo().getId());
        assertEquals(6, tiles(page).size());
        assertTrue(App.getState().IsLiked(101));
        Intent preview = nextStarted(main);
        assertEquals(BookmarkPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(101, preview.getIntExtra("id", -1));
        waitFor("spent coins", () -> server.requests.stream().filter(r -> r.startsWith("POST /api/coin/spend")).count() == 4);
        assertTrue(received("POST /api/coin/spend {\"count\":5,\"video_id\":101,\"total\":0,\"cell_index\":3}"));

        // The new grid's first tile costs coins the balance no longer has, so the click shows a
        // toast and spends nothing.
        tiles(page).get(0).performClick();
        assertEquals("Not have enough money", ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.getState().getCoins());
    }

    @Test
    public void leavingWithinTheLastTilesFlipStillMovesOnToTheNextVipVideo() {
        MainActivity main = launchVip(20);
        for (View tile : tiles(vipTab(main)))
            tile.performClick();
        // Destroying the activity right after the last click, while the flip is still running,
        // must still move on to video 102 and like 101.
        controller(main).pause().stop().destroy();
        idle(500);
        assertEquals(102, App.getContent().getCurrentVideo().getId());
        assertTrue(App.getState().IsLiked(101));
    }

    @Test
    public void longVideoShowsAllFifteenCoinsOnAReusedHolder() {
        // The sixth item takes the holder of the second, which showed five coins.
        server.catalogue.get(5).getAsJsonObject().addProperty("duration", 60.0);
        MainActivity main = launchVip(0);
        ExoRecycler feed = feed(main, 1);
        swipe(feed);
        VideoViewHolder second = holder(feed, 1);
        // Swiping from item 1 to item 5 reuses the second item's holder (assertSame). Its coin
        // views must then be reset to all 15 for the 60-second video.
        for (int i = 0; i < 4; i++)
            swipe(feed);
        VideoViewHolder holder = holder(feed, 5);
        assertSame(second, holder);
        assertEquals(60, holder.secondCoinsValue);
        assertEquals(15, holder.coinsViews.stream().filter(coin -> coin.getVisibility() == View.VISIBLE).count());
    }

    @Test
    public void rewardedCreativeGrantsTwentyCoins() {
        MainActivity main = launchVip(0);
        View page = vipTab(main);
        // This is the latest dialog before the click, so waitForDialogAfter can tell the ad dialog
        // apart from older ones.
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.ads_button).performClick();
        Dialog ad = waitForDialogAfter(before);
        assertEquals(0, App.getState().getCoins());

        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the creative grants 20 coins after a short idle. The server then gets a coin
        // post with source rewarded_ad and video_id -1, and a second rewarded creative is
        // requested.
        idle(100);
        assertEquals(20, App.getState().getCoins());
        waitFor("reward at the server", () -> received("POST /api/coin {\"count\":20,\"video_id\":-1,\"total\":20,\"source\":\"rewarded_ad\"}"));
        waitFor("the next creative", () -> server.requests.stream().filter(r -> r.contains("\"ad_type\":\"rewarded\"")).count() == 2);
    }

    /**
     * A VIP user who earns no coins for watching within the test's time.
     */
    private MainActivity launchVip(int coins) {
        server.settings.addProperty("is_vip", true);
        server.settings.addProperty("start_coins", coins);
        server.settings.getAsJsonObject("vip_video_settings").addProperty("first_coins_show_condition", 100);
        return launchToMain();
    }

    private View vipTab(MainActivity main) {
        ((ViewPager2) main.findViewById(R.id.main_pager)).setCurrentItem(2, false);
        // Page 2 of the pager is the VIP tab. ViewPager2's fragment adapter tags the fragment at
        // position 2 as f2, which is how it is found here.
        idle(300);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("f2");
        return fragment.getView();
    }

    /**
     * Collects the tiles a user can tap: visible cells of visible rows in flip_grid, row by row.
     * Index 0 is therefore the first visible cell of the first visible row. Hidden rows are
     * skipped, which is why the count can grow from 4 to 6 for the next video.
     */
    private static List<View> tiles(View page) {
        List<View> tiles = new ArrayList<>();
        ViewGroup grid = page.findViewById(R.id.flip_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; row.getVisibility() == View.VISIBLE && j < row.getChildCount(); j++)
                if (row.getChildAt(j).getVisibility() == View.VISIBLE)
                    tiles.add(row.getChildAt(j));
        }
        return tiles;
    }
}
