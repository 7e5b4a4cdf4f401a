/*
 * Shows the current VIP video's thumbnail under a grid of paid tiles. The user spends coins to
 * flip tiles away one at a time, or earns 20 coins by watching a rewarded ad. init rebuilds the
 * grid from the video's countX by countY size and the saved list of opened tile indexes, wrapping
 * each visible cell in a FlipItemWrapper kept in wrappers by tile index. After each paid flip,
 * checkCompleted waits 400 ms once every wrapper is open, then startNew moves to the next video,
 * redraws the grid through update and opens the finished video's preview.
 */
package com.ralbelix.vid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ralbelix.vid.App;
import com.ralbelix.vid.CustomTools;
import com.ralbelix.vid.R;
import com.ralbelix.vid.activities.BookmarkPreviewActivity;
import com.ralbelix.vid.controllers.AppOpenManager;
import com.ralbelix.vid.controllers.ads.AdsControllerBase;
import com.ralbelix.vid.controllers.ads.NativeAdWrapper;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.VipVideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnlockVipVideosFragment extends Fragment {

    private ImageView mainImage;
    private View gridContainer;
    private TextView comingSoonText;
    private View gridView;

    public static UnlockVipVideosFragment newInstance() {
        return new UnlockVipVideosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unlock_vip_videos_layout, container, false);
        ((TextView) view.findViewById(R.id.coins_text)).setText("+20");
        View adsButton = view.findViewById(R.id.ads_button);
        // A tap shows the rewarded ad only if one is already loaded; otherwise it only requests a
        // load, so the user must tap again once it is ready.
        adsButton.setOnClickListener(view1 -> {
            if(App.getAds().isLoaded(CustomAdsData.AdType.rewardedAd))
                showAd();
            else
                App.getAds().loadAdsIfNeeded(CustomAdsData.AdType.rewardedAd);
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout while hiding it when
        // rewarded ads are disabled for the user or ads are off.
        if(!App.getState().getUserState().isRewardedEnabled || !AdsControllerBase.isAdsActive())
            adsButton.setVisibility(View.INVISIBLE);
        init(view);
        return view;
    }

    /**
     * Shows the rewarded ad through whichever mediator supplied it; in both branches the reward
     * adds 20 coins and requests another rewarded ad, so a later tap can find one loaded.
     */
    private void showAd() {
        NativeAdWrapper ad = App.getAds().getAdByType(CustomAdsData.AdType.rewardedAd);
        if(ad.adMediatorType == NativeAdWrapper.AdMediatorType.admob){
            RewardedAd _rewardedAd = ad.rewardedAd;
            // An AdMob wrapper without a RewardedAd shows nothing and only triggers a reload.
            if(_rewardedAd != null)
                _rewardedAd.show(getActivity(), new OnUserEarnedRewardListener(){
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        App.getState().addCoins(20, -1, "rewarded_ad");
                        App.getAds().loadAdsIfNeeded(CustomAdsData.AdType.rewardedAd);
                }});
            else
                App.getAds().loadAdsIfNeeded(CustomAdsData.AdType.rewardedAd);
        }
        else if(ad.adMediatorType == NativeAdWrapper.AdMediatorType.custom){
            // The custom creative gets a callback that grants the same reward as the AdMob path.
            AppOpenManager.showCreative(getActivity(), ad.customAd, () -> {
                App.getState().addCoins(20, -1, "rewarded_ad");
                App.getAds().loadAdsIfNeeded(CustomAdsData.AdType.rewardedAd);
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Does nothing when the fragment has no view, for example after onDestroyView.
     */
    public void update(){
        View view = getView();
        if(view != null)
            init(view);
    }

    /**
     * Maps tile index to wrapper for the grid now shown; isCompleted scans it, so init clears it
     * first to drop wrappers left from the previous video.
     */
    private HashMap<Integer, FlipItemWrapper> wrappers = new HashMap<>();
    /**
     * Rows from countY on and cells from countX on are set GONE. Example: with countX 3 and countY
     * 2, the first two rows show three cells each, giving tile indexes 0 to 5 in row-major order.
     */
    public void init(View view){
        wrappers.clear();
        VipVideoData data = App.getContent().getCurrentVideo();
        comingSoonText = view.findViewById(R.id.coming_soon_text);
        gridContainer = view.findViewById(R.id.video_container);
        // With no current video, the coming-soon text replaces the grid and no wrappers are
        // created.
        if(data == null){
            comingSoonText.setVisibility(View.VISIBLE);
            gridContainer.setVisibility(View.INVISIBLE);
            return;
        }
        comingSoonText.setVisibility(View.INVISIBLE);
        gridContainer.setVisibility(View.VISIBLE);
        // Indexes of tiles already paid for; matching cells start open, so restored progress
        // reveals that part of the image.
        ArrayList<Integer> openedTiles = App.getContent().vipProgressData.progress;

        gridView = view.findViewById(R.id.flip_grid);
        // Only visible cells are counted, so indexes stay contiguous however many spare rows and
        // cells the layout holds.
        int tileIndex = 0;
        // The casts require flip_grid and each of its rows to be ViewGroups.
        for(int i = 0; i < ((ViewGroup) gridView).getChildCount(); i++){
            View child = ((ViewGroup) gridView).getChildAt(i);
            boolean isRowToDelete = i >= data.countY;
            if(!isRowToDelete){
                child.setVisibility(View.VISIBLE);
                for(int j = 0; j < ((ViewGroup) child).getChildCount(); j++){
                    View subChild = ((ViewGroup) child).getChildAt(j);
                    boolean isCellToDelete = j >= data.countX;
                    if(isCellToDelete)
                        subChild.setVisibility(View.GONE);
                    else{
                        subChild.setVisibility(View.VISIBLE);
                        boolean contains = openedTiles.contains(tileIndex);
                        FlipItemWrapper wrapper = new FlipItemWrapper(subChild);
                        wrapper.init(tileIndex, data, contains);
                        wrapper.setClickListener(clickedWrapper -> {
                            // Taps on open tiles are ignored. Coins are removed with the video id
                            // and tile index before the flip, and completion is checked after it.
                            // Example: with 50 coins and pieceCost 20, a tap leaves 30 and flips
                            // the tile; with 10 coins only the toast appears.
                            if(!wrapper.isOpened) {
                                if(App.getState().getCoins() >= clickedWrapper.vipVideoData.pieceCost){
                                    App.getState().removeCoins(clickedWrapper.vipVideoData.pieceCost, data.getId(), wrapper.index);
                                    clickedWrapper.flip();
                                    checkCompleted(data);
                                }
                                else{
                                    CustomTools.showToast(getActivity(), "Not have enough money");
                                }
                            }
                        });
                        wrappers.put(tileIndex, wrapper);
                        tileIndex++;
                    }
                }
            }
            else {
                child.setVisibility(View.GONE);
            }
        }

        mainImage = view.findViewById(R.id.main_image);
        // Loads the thumbnail into the image that the tiles cover.
        Glide.
                with(getActivity()).
                load(data.getThumbnailUrl()).
                thumbnail(1f).
                into(mainImage);
    }

    /**
     * The 400 ms delay is longer than the 200 ms animation in flip, so the last tile finishes
     * collapsing before startNew rebuilds the grid.
     */
    private void checkCompleted(ContentData data){
        if(isCompleted()) {
            new Handler().postDelayed(() -> startNew(data), 400);
        }
    }

    /**
     * The grid is rebuilt for the next video first; then the finished video, still held in data,
     * is added to favorites if needed and opened in the preview, unless the user has left the
     * screen in the meantime.
     */
    private void startNew(ContentData data){
        App.getContent().switchToNextVipVideo();
        update();
        App.getContent().AddToFavoritesIfNeeded(data);
        if(getActivity() == null)
            return;
        Intent newIntent = new Intent(getActivity(), BookmarkPreviewActivity.class);
        newIntent.putExtra("isFromBookmark", true);
        newIntent.putExtra("id", data.getId());
        startActivity(newIntent);
    }

    /**
     * Returns true for an empty map too, but it is only reached after a flip, so at least one
     * wrapper exists then.
     */
    private boolean isCompleted(){
        for(Map.Entry<Integer, FlipItemWrapper> entry : wrappers.entrySet()){
            if(!entry.getValue().isOpened)
                return false;
        }
        return true;
    }

    /**
     * Holds one grid cell and its state. The cell's own click listener forwards to listener, so
     * setClickListener must be called before the first tap.
     */
    static public class FlipItemWrapper{
        public View view;
        public View content;
        public TextView priceText;
        public int index;
        /**
         * Set from saved progress in init and to true in flip; the fragment's click handler reads
         * it so a tile is never paid for twice.
         */
        public boolean isOpened;
        public VipVideoData vipVideoData;

        private FlipClickListener listener;

        public FlipItemWrapper(View _view){
            view = _view;
            // This coins_text is looked up inside the cell and shows the tile's price, not the
            // fragment's reward label.
            priceText = view.findViewById(R.id.coins_text);
            view.setOnClickListener(view1 -> {
                listener.onClick(this);
            });
        }

        /**
         * Any running animation is cancelled first because cell views are reused on each rebuild,
         * and an unfinished flip would otherwise keep changing scaleX after it is reset here.
         */
        public void init(int _index, VipVideoData _vipVideoData, boolean _isOpened){
            Animation anim = view.getAnimation();
            if(anim != null){
                anim.cancel();
                view.clearAnimation();
            }
            view.animate().cancel();
            index = _index;
            isOpened = _isOpened;
            vipVideoData = _vipVideoData;
            // Open tiles are collapsed to horizontal scale 0, which hides them and reveals the
            // image beneath; closed tiles are full width.
            if(_isOpened)
                view.setScaleX(0);
            else
                view.setScaleX(1f);
            priceText.setText("" + _vipVideoData.pieceCost);
        }

        /**
         * The tile is marked open at once, before the 200 ms linear collapse ends, so isCompleted
         * counts it right away.
         */
        public void flip(){
            isOpened = true;
            view.animate().scaleX(0).setDuration(200).setInterpolator(new LinearInterpolator()).start();
        }

        public void setClickListener(FlipClickListener _listener){
            listener = _listener;
        }
    }

    /**
     * Receives the wrapper of the cell that was tapped.
     */
    public interface FlipClickListener{
        void onClick(FlipItemWrapper wrapper);
    }
}
