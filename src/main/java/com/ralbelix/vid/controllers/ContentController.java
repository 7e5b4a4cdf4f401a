/*
 * Keeps the content lists and fills them from network replies. The constructor registers the
 * controller as a packet listener. onPacket then ignores unsuccessful replies and casts the
 * payload according to the packet type. The feed, liked and category-video lists grow by
 * appending. Categories and VIP videos are replaced whole. Paging offsets for the next request
 * count only Video entries, so any ads in a list do not shift the server offset. Listeners are
 * notified from a copy of their list, so one may remove itself while being called.
 */
package com.ralbelix.vid.controllers;

import com.ralbelix.vid.App;
import com.ralbelix.vid.controllers.network.NetworkController;
import com.ralbelix.vid.controllers.network.packets.GetCategories;
import com.ralbelix.vid.controllers.network.packets.GetCategoriesResponse;
import com.ralbelix.vid.controllers.network.packets.GetCategoryVideos;
import com.ralbelix.vid.controllers.network.packets.GetCategoryVideosResponse;
import com.ralbelix.vid.controllers.network.packets.GetLikedVideosResponse;
import com.ralbelix.vid.controllers.network.packets.GetVideosResponse;
import com.ralbelix.vid.controllers.network.packets.GetVipProgressResponse;
import com.ralbelix.vid.controllers.network.packets.GetVipVideosResponse;
import com.ralbelix.vid.data.CategoryData;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.ContentType;
import com.ralbelix.vid.data.VipProgressData;
import com.ralbelix.vid.data.VipVideoData;
import com.ralbelix.vid.data.VipVideoSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the lists the screens show: the main feed, liked videos, categories and their videos, and
 * the VIP videos with the user's progress. Replies from the network are appended here and
 * reported to the matching listeners.
 */
public class ContentController implements NetworkController.onPacketListener {

    public interface ContentListener {
        /**
         * count is the new size of the list, so count - startIndex items were inserted.
         */
        void onDataChanged(int startIndex, int count);
    }

    /**
     * Gets no indices, so a listener must reread the whole liked list.
     */
    public interface LikedListener {
        void onDataChanged();
    }

    public interface CategoriesListener {
        void onUpdateCategories();

        void onUpdateCategoryVideos(int startIndex, int count);
    }

    /**
     * The main feed; other entries that are not Video, such as ads, may sit here among the videos.
     */
    private final ArrayList<ContentData> videos = new ArrayList<>();
    private final ArrayList<ContentData> likedVideos = new ArrayList<>();
    private final ArrayList<CategoryData> categories = new ArrayList<>();
    /**
     * Videos of the category in userState.selectedCategory; emptied whenever the category changes.
     */
    private final ArrayList<ContentData> categoryVideos = new ArrayList<>();
    /**
     * Replaced by each getVips reply; getCurrentVideo and switchToNextVipVideo search it by id.
     */
    private final ArrayList<VipVideoData> vipVideos = new ArrayList<>();
    /**
     * Public and shared: StateController.removeCoins adds opened cell indices to its progress
     * list.
     */
    public VipProgressData vipProgressData;
    private VipVideoSettings vipVideoSettings;

    private final ArrayList<ContentListener> listeners = new ArrayList<>();
    private final ArrayList<LikedListener> likedListeners = new ArrayList<>();
    private final ArrayList<CategoriesListener> categoriesListeners = new ArrayList<>();

    /**
     * One controller per launch; GlobalApplication.init unregisters the previous one before
     * building this.
     */
    public ContentController() {
        App.getNetwork().addListener(this);
    }

    @Override
    public void onPacket(NetworkController.PacketType packetType, NetworkController.ResponseType responseType, Object data) {
        // A failed reply leaves every list unchanged, and no listener hears of it.
        if (responseType != NetworkController.ResponseType.success)
            return;
        switch (packetType) {
            case getVideos: {
                GetVideosResponse response = (GetVideosResponse) data;
                // Taken before adding. Example: 10 items, then a reply with a shared video and 5
                // more gives onDataChanged(10, 16).
                int startIndex = videos.size();
                if (response.sharedVideo != null) {
                    videos.add(response.sharedVideo);
                    // The shared video goes first in the new block, and its id is kept in prefs
                    // under "shared_id".
                    App.getPrefs().putInt("shared_id", response.sharedVideo.getId());
                }
                if (response.videos != null)
                    videos.addAll(response.videos);
                // A copy is iterated, so a listener may remove itself during the call without a
                // ConcurrentModificationException.
                for (ContentListener listener : new ArrayList<>(listeners))
                    listener.onDataChanged(startIndex, videos.size());
                break;
            }
            case getLikedVideos: {
                GetLikedVideosResponse response = (GetLikedVideosResponse) data;
                if (response.videos != null)
                    likedVideos.addAll(response.videos);
                for (LikedListener listener : new ArrayList<>(likedListeners))
                    listener.onDataChanged();
                break;
            }
            case getCategories: {
                GetCategoriesResponse response = (GetCategoriesResponse) data;
                // Cleared even when the reply has no categories, so a null list leaves it empty.
                categories.clear();
                if (response.categories != null)
                    categories.addAll(response.categories);
                for (CategoriesListener listener : new ArrayList<>(categoriesListeners))
                    listener.onUpdateCategories();
                break;
            }
            case getCategoryVideos: {
                GetCategoryVideosResponse response = (GetCategoryVideosResponse) data;
                // Appended like the feed; ChangeCategory empties the list first, so the first page
                // starts at 0.
                int startIndex = categoryVideos.size();
                if (response.videos != null)
                    categoryVideos.addAll(response.videos);
                for (CategoriesListener listener : new ArrayList<>(categoriesListeners))
                    listener.onUpdateCategoryVideos(startIndex, categoryVideos.size());
                break;
            }
            case getVips: {
                GetVipVideosResponse response = (GetVipVideosResponse) data;
                vipVideos.clear();
                if (response.vips != null)
                    vipVideos.addAll(response.vips);
                break;
            }
            case vipProgress: {
                vipProgressData = ((GetVipProgressResponse) data).video;
                // An empty progress list is supplied when the reply has none, so later contains
                // and add calls on it need no null check.
                if (vipProgressData != null && vipProgressData.progress == null)
                    vipProgressData.progress = new ArrayList<>();
                break;
            }
        }
    }

    public ArrayList<ContentData> getAllVideos() {
        return videos;
    }

    public ArrayList<ContentData> getLikedVideos() {
        return likedVideos;
    }

    public ArrayList<ContentData> getCategoryVideos() {
        return categoryVideos;
    }

    public ArrayList<CategoryData> getCategories() {
        return categories;
    }

    /**
     * Videos only: the ads inserted into the feed are not counted, as this is a server offset.
     */
    public int getVideosCount() {
        // Example: a feed of 12 entries, 2 of them ads, gives 10.
        return countVideos(videos);
    }

    private static int countVideos(List<ContentData> list) {
        int count = 0;
        for (ContentData data : list)
            if (data.contentType == ContentType.Video)
                count++;
        return count;
    }

    public void requestCategories() {
        new GetCategories().send();
    }

    /**
     * Empties the category videos and asks for the first page, so the reply comes as startIndex 0.
     */
    public void ChangeCategory(int categoryId) {
        // The category is stored in the user state because sendCategoryVideos reads it from there.
        // This needs the state controller, so init() must have run.
        App.getState().getUserState().selectedCategory = categoryId;
        categoryVideos.clear();
        sendCategoryVideos(0);
    }

    public void requestCategoryVideos() {
        // Counts only Video entries; with 20 videos and 3 ads loaded, the next page is asked from
        // offset 20.
        sendCategoryVideos(countVideos(categoryVideos));
    }

    /**
     * The limit also comes from the session's userState.videoLimit, which is 0 when the session
     * did not send it.
     */
    private void sendCategoryVideos(int offset) {
        new GetCategoryVideos()
                .setCategoryId(App.getState().getUserState().selectedCategory)
                .setOffset(offset)
                .setLimit(App.getState().getUserState().videoLimit)
                .send();
    }

    /**
     * Index of the video with this id in the list, or -1 when it is not there.
     */
    public static int findIndexOfContentData(int id, List<ContentData> list) {
        for (int i = 0; i < list.size(); i++) {
            ContentData data = list.get(i);
            // Only Video entries match, so an entry of another type with the same id is skipped.
            if (data.contentType == ContentType.Video && data.getId() == id)
                return i;
        }
        return -1;
    }

    public void setVipVideoSettings(VipVideoSettings settings) {
        vipVideoSettings = settings;
    }

    public VipVideoSettings getVipVideoSettings() {
        return vipVideoSettings;
    }

    /**
     * The VIP video being unlocked, or null while there is none ("coming soon").
     */
    public VipVideoData getCurrentVideo() {
        // Both nulls mean there is no current VIP video. A videoId that is not in vipVideos also
        // yields null.
        if (vipProgressData == null || vipProgressData.videoId == null)
            return null;
        for (VipVideoData data : vipVideos)
            if (data.getId() == vipProgressData.videoId)
                return data;
        return null;
    }

    /**
     * Moves on to the VIP video after the current one, with no cells open; after the last one
     * there is none.
     */
    public void switchToNextVipVideo() {
        // indexOf(null) is -1 when there is no current video, so next keeps a null videoId.
        // Example: with 3 VIP videos, current index 1 moves to index 2, and index 2 moves to none.
        int index = vipVideos.indexOf(getCurrentVideo());
        VipProgressData next = new VipProgressData();
        next.progress = new ArrayList<>();
        if (index >= 0 && index + 1 < vipVideos.size())
            next.videoId = vipVideos.get(index + 1).getId();
        vipProgressData = next;
    }

    public void AddToFavoritesIfNeeded(ContentData data) {
        // An already liked video is left as it is: it is not moved or added twice.
        if (App.getState().IsLiked(data.getId()))
            return;
        App.getState().LikeVideo(data.getId());
        // Inserted first, so the newest like is shown at the top; liked listeners are not called
        // from here.
        likedVideos.add(0, data);
    }

    public void addListener(ContentListener listener) {
        // Adding the same listener twice has no effect, so it is notified once per change.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ContentListener listener) {
        listeners.remove(listener);
    }

    public void addLikedListener(LikedListener listener) {
        if (!likedListeners.contains(listener))
            likedListeners.add(listener);
    }

    public void removeLikedListener(LikedListener listener) {
        likedListeners.remove(listener);
    }

    public void addCategoriesListener(CategoriesListener listener) {
        if (!categoriesListeners.contains(listener))
            categoriesListeners.add(listener);
    }

    public void removeCategoriesListener(CategoriesListener listener) {
        categoriesListeners.remove(listener);
    }
}
