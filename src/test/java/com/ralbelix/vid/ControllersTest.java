/*
 * Checks ContentController, StateController and AdsControllerBase inside the running app. It
 * covers paging offsets and where the shared video lands, filling user state from a session
 * response, keeping likes by id, and coin changes reaching listeners, the server and VIP progress.
 * It also checks the rules that switch ads off. Three tests call App.get().init() directly; the
 * paging test launches to the terms dialog so that the first page of 10 is already loaded.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ralbelix.vid.controllers.ContentController;
import com.ralbelix.vid.controllers.StateController;
import com.ralbelix.vid.controllers.ads.AdsControllerBase;
import com.ralbelix.vid.controllers.ads.NativeAdWrapper;
import com.ralbelix.vid.controllers.network.packets.GetVideos;
import com.ralbelix.vid.controllers.network.packets.SessionResponse;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.UserState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControllersTest extends AppTestBase {
    @Test
    public void pagingOffsetsCountVideosAndSharedVideoComesFirst() {
        launchToTerms(splashIntent());
        List<int[]> changes = new ArrayList<>();
        ContentController content = App.getContent();
        content.addListener((start, count) -> changes.add(new int[]{start, count}));
        // An ad placed at index 2 enlarges the list to 11, but the video count stays 10.
        content.getAllVideos().add(2, new ContentData(new NativeAdWrapper()));
        assertEquals(10, content.getVideosCount());

        // The offset comes from the video count, 10, not the list size, 11, as the asserted
        // request line shows.
        new GetVideos().setOffset(content.getVideosCount()).setLimit(10).withVideo(9).send();
        waitFor("the page", () -> !changes.isEmpty());
        // The change begins at 11, just past the ten videos and the ad, and the shared video 9
        // lands first there.
        assertEquals(11, changes.get(0)[0]);
        assertEquals(22, changes.get(0)[1]);
        assertEquals(9, content.getAllVideos().get(11).getId());
        // The shared id is also kept in prefs as shared_id.
        assertEquals(9, App.getPrefs().getInt("shared_id", -1));
        assertTrue(received("GET /api/video {\"with_id\":\"9\",\"offset\":\"10\",\"limit\":\"10\"}"));
        // An id that is not in the list gives -1.
        assertEquals(-1, ContentController.findIndexOfContentData(99, content.getAllVideos()));
    }

    @Test
    public void sessionFillsTheStateAndNullFlagsCountAsFalse() {
        App.get().init();
        // The JSON leaves out the rewarded and days-from-registration flags, and the asserts
        // expect both to read as false.
        SessionResponse response = new Gson().fromJson("{\"coins\":7,\"is_vip\":true,\"video_limit\":4,\"ads_frequency\":3,"
                + "\"video_likes\":[5,0],\"languages\":[\"en\"]}", SessionResponse.class);
        App.getState().initialize(response);
        UserState state = App.getState().getUserState();
        assertEquals(7, App.getState().getCoins());
        assertTrue(state.isVip);
        assertFalse(state.isRewardedEnabled);
        assertFalse(state.isDaysFromReg);
        assertEquals(4, state.videoLimit);
        assertEquals(3, (int) state.adsFrequency);
        // video_likes holds 5 and 0, so IsLiked(0) is true: the argument is a video id, not an
        // index into the list.
        assertTrue(App.getState().IsLiked(0));
    }

    @Test
    public void likedIdsAreValuesNotIndexes() {
        App.get().init();
        StateController state = App.getState();
        state.LikeVideo(3);
        state.LikeVideo(0);
        state.LikeVideo(3);
        state.DislikeVideo(0);
        // Liking 3 twice keeps a single entry, and disliking 0 removes it, which leaves [3].
        assertEquals(Arrays.asList(3), state.getUserState().likedVideos);
    }

    @Test
    public void coinChangesReachListenersServerAndVipProgress() {
        App.get().init();
        // Called before removeCoins, whose cell index 2 is then expected in
        // vipProgressData.progress.
        App.getContent().switchToNextVipVideo();
        int[] calls = {0};
        App.getState().AddCoinsChangedListener(() -> calls[0]++);

        App.getState().addCoins(10, 4, "video");
        App.getState().removeCoins(3, 101, 2);
        // 10 added minus 3 removed gives 7, and each of the two changes calls the listener once.
        assertEquals(7, App.getState().getCoins());
        assertEquals(2, calls[0]);
        assertEquals(Arrays.asList(2), App.getContent().vipProgressData.progress);
        // The spend post carries the running total 7 and cell index 2; the earlier add carried
        // total 10 and its source.
        waitFor("coins at the server", () -> received("POST /api/coin/spend {\"count\":3,\"video_id\":101,\"total\":7,\"cell_index\":2}"));
        assertTrue(received("POST /api/coin {\"count\":10,\"video_id\":4,\"total\":10,\"source\":\"video\"}"));
    }

    @Test
    public void adsStayOffForBannedCountriesRetentionAndOrganicInstalls() {
        AdsControllerBase ads = (AdsControllerBase) App.getAds();
        // Ads are expected on before any restriction is set.
        assertTrue(AdsControllerBase.isAdsActive());
        // A code in the first list turns ads off. When the second list is not empty, only codes in
        // it keep ads on, so DE fails against [US] and US passes.
        ads.setCountryCode("DE", new ArrayList<>(Arrays.asList("DE")), new ArrayList<>());
        assertFalse(AdsControllerBase.isAdsActive());
        ads.setCountryCode("DE", new ArrayList<>(), new ArrayList<>(Arrays.asList("US")));
        assertFalse(AdsControllerBase.isAdsActive());
        ads.setCountryCode("US", new ArrayList<>(), new ArrayList<>(Arrays.asList("US")));
        assertTrue(AdsControllerBase.isAdsActive());

        ads.setIsDaysFromReg(false);
        assertFalse(AdsControllerBase.isAdsActive());
        // A null days-from-registration flag counts as unset and turns ads back on, unlike false.
        ads.setIsDaysFromReg(null);
        assertTrue(AdsControllerBase.isAdsActive());

        // An empty reflink and an organic Google Play reflink both turn ads off; a partner cpc
        // reflink turns them back on.
        ads.setReflink("");
        assertFalse(AdsControllerBase.isAdsActive());
        ads.setReflink("utm_source=google-play&utm_medium=organic");
        assertFalse(AdsControllerBase.isAdsActive());
        ads.setReflink("utm_source=partner&utm_medium=cpc");
        assertTrue(AdsControllerBase.isAdsActive());
    }
}
