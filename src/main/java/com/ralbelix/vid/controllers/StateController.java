/*
 * Holds one UserState, copies the session reply into it, and tracks liked video ids and coins.
 * Each coin change updates the local total first. It then sends the server the change along with
 * the new total, and after that notifies the coin listeners. removeCoins also records the opened
 * cell in ContentController's VIP progress, so it needs the content controller to exist.
 */
package com.ralbelix.vid.controllers;

import com.ralbelix.vid.App;
import com.ralbelix.vid.controllers.network.NetworkController;
import com.ralbelix.vid.controllers.network.packets.AddCoinsRequest;
import com.ralbelix.vid.controllers.network.packets.SessionResponse;
import com.ralbelix.vid.controllers.network.packets.SpendCoinsRequest;
import com.ralbelix.vid.data.UserState;
import com.ralbelix.vid.data.VipProgressData;

import java.util.ArrayList;

/**
 * Holds the user's state from the session: liked videos, coins, VIP and ads settings. Coin changes
 * are sent to the server and reported to the registered CoinsChangedListeners.
 */
public class StateController {
    /**
     * One object for the whole launch, handed out mutable; ContentController writes
     * selectedCategory into it.
     */
    private final UserState userState = new UserState();
    private final ArrayList<CoinsChangedListener> coinsListeners = new ArrayList<>();

    public interface CoinsChangedListener {
        void onChangedCoins();
    }

    public UserState getUserState() {
        return userState;
    }

    /**
     * A null Boolean from the session becomes false and a null Integer becomes 0. Liked ids are
     * replaced only when the reply has a list, otherwise the current list is kept.
     */
    public void initialize(SessionResponse response) {
        if (response.videoLikes != null)
            userState.likedVideos = response.videoLikes;
        userState.coins = response.coins;
        userState.isVip = isTrue(response.isVip);
        userState.videoLimit = valueOf(response.videoLimit);
        userState.lastOffset = response.lastOffset;
        userState.daysFromReg = valueOf(response.daysFromReg);
        userState.isDaysFromReg = isTrue(response.isDaysFromReg);
        userState.nativeAdsSessionLimit = valueOf(response.nativeAdsSessionLimit);
        userState.adsFrequency = response.adsFrequency;
        userState.adsForOrganicEnabled = isTrue(response.adsForOrganicEnabled);
        userState.isRewardedEnabled = isTrue(response.isRewardedAdsEnabled);
        userState.isBannerEnabled = isTrue(response.isBannerEnabled);
        userState.isOpenAppAdsEnabled = isTrue(response.isOpenAppAdsEnabled);
        userState.isAdsRequestImmediately = isTrue(response.isAdsRequestImmediately);
        userState.languages = response.languages;
    }

    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    private static int valueOf(Integer value) {
        return value != null ? value : 0;
    }

    /**
     * A linear search over the liked ids.
     */
    public boolean IsLiked(int videoId) {
        return userState.likedVideos.contains(videoId);
    }

    public void LikeVideo(int videoId) {
        // Skipped when the id is already present, so the list holds each id at most once.
        if (!IsLiked(videoId))
            userState.likedVideos.add(videoId);
    }

    public void DislikeVideo(int videoId) {
        // Removes the Integer value, not the element at that index.
        userState.likedVideos.remove((Integer) videoId);
    }

    public int getCoins() {
        return userState.coins;
    }

    public void addCoins(int count, int videoId, String source) {
        // The total changes before the request is built, so the request carries the new total.
        // Example: 50 coins, adding 10 sends added 10 and coins 60.
        userState.coins += count;
        AddCoinsRequest request = new AddCoinsRequest()
                .setAdded(count)
                .setVideoId(videoId)
                .setCoins(userState.coins)
                .setSource(source);
        App.getNetwork().send(NetworkController.PacketType.addCoins, request);
        notifyCoinsChanged();
    }

    /**
     * Also records the opened cell in the VIP progress, so a rebuilt grid shows it open.
     */
    public void removeCoins(int count, int videoId, int cellIndex) {
        // Example: 60 coins, opening cell 4 for 15 sends spent 15, coins 45 and id 4.
        userState.coins -= count;
        SpendCoinsRequest request = new SpendCoinsRequest()
                .setSpent(count)
                .setVideoId(videoId)
                .setCoins(userState.coins)
                .setId(cellIndex);
        App.getNetwork().send(NetworkController.PacketType.removeCoins, request);
        VipProgressData progressData = App.getContent().vipProgressData;
        // No progress means no VIP video is loaded, so nothing is recorded; an index already
        // present is not added again.
        if (progressData != null && !progressData.progress.contains(cellIndex))
            progressData.progress.add(cellIndex);
        notifyCoinsChanged();
    }

    private void notifyCoinsChanged() {
        // A copy is iterated, so a listener may unregister itself while being notified.
        for (CoinsChangedListener listener : new ArrayList<>(coinsListeners))
            listener.onChangedCoins();
    }

    public void AddCoinsChangedListener(CoinsChangedListener listener) {
        if (!coinsListeners.contains(listener))
            coinsListeners.add(listener);
    }

    public void RemoveCoinsChangedListener(CoinsChangedListener listener) {
        coinsListeners.remove(listener);
    }
}
