/*
 * Hosts a vertically paged video player feed whose data source depends on a "mode" argument: all
 * videos (main), liked videos (bookmark) or the videos of a chosen category (categories). The same
 * list is handed to both ExoRecycler and MainPlayerAdapter, and it is replaced whenever the
 * content controller reports new data through onDataChanged. Page changes drive rate-us counting,
 * last-watched tracking, paging of more videos near the end of the list, and insertion of native
 * ads two positions ahead of the viewer. Holder callbacks handle likes and their heart animation,
 * reports, sharing and opening bookmarks. Controller listeners are added in init and removed in
 * onDestroy.
 */
package com.ralbelix.vid.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.ralbelix.vid.App;
import com.ralbelix.vid.CustomTools;
import com.ralbelix.vid.R;
import com.ralbelix.vid.activities.BookmarkActivity;
import com.ralbelix.vid.adapters.AdsViewHolder;
import com.ralbelix.vid.adapters.CategoriesAdapter;
import com.ralbelix.vid.adapters.MainPlayerAdapter;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.ContentController;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.controllers.StateController;
import com.ralbelix.vid.controllers.ads.AdsControllerBase;
import com.ralbelix.vid.controllers.ads.NativeAdWrapper;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;
import com.ralbelix.vid.controllers.network.packets.GetVideos;
import com.ralbelix.vid.controllers.network.packets.Like;
import com.ralbelix.vid.controllers.network.packets.Report;
import com.ralbelix.vid.controllers.network.packets.Track;
import com.ralbelix.vid.data.CategoryData;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.ContentType;
import com.ralbelix.vid.dialogs.MoreButtonsDialog;
import com.ralbelix.vid.dialogs.RateUsDialog;
import com.ralbelix.vid.player.ExoRecycler;
import com.ralbelix.vid.player.VideoInteractionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainFragment extends Fragment implements VideoInteractionInterface, ExoRecycler.VideoLoadingListener, ContentController.ContentListener, ContentController.CategoriesListener {


    private ExoRecycler exoRecycler;
    private ProgressBar progressBar;
    private MainPlayerAdapter mainPlayerAdapter;

    //categories region
    private Spinner spinner;
    private View fakeSpinner;
    //categories region

    private GlobalApplication app;

    private List<ContentData> globalContentDataList = new ArrayList<>();

    private ContentType _contentType;
    private int _currentIndex;

    private final int[] heartsRes = new int[]{R.id.heart1, R.id.heart2, R.id.heart3, R.id.heart4};
    private final ArrayList<View> hearts = new ArrayList<>();

    /**
     * Replaced in onCreateView from the "mode" argument. It decides the data source and which feed
     * features run.
     */
    private Mode mode = Mode.main;

    public static MainFragment newInstance(Bundle bundle) {
        MainFragment fragment = new MainFragment();

        // Without arguments, onCreateView falls back to main mode.
        if(bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.activity_general_player, container, false);

        Bundle arguments = getArguments();
        String modeString = arguments != null ? arguments.getString("mode", "main") : "main";
        // valueOf throws IllegalArgumentException for a string that is not a Mode constant name.
        mode = Mode.valueOf(modeString);


        init(view);

        return view;
    }

    private void init(View parent) {
        app = GlobalApplication.Instance;
        // A null value here makes doAdsLogic fall back to a frequency of 50.
        adsFrequency = App.getState().getUserState().adsFrequency;

        globalContentDataList = new ArrayList<>();

        for (int heartRes : this.heartsRes) {
            View heartView = parent.findViewById(heartRes);
            this.hearts.add(heartView);
            // The hearts start at scale 0, so they stay hidden until AnimateHeart grows them.
            heartView.setScaleX(0);
            heartView.setScaleY(0);
        }

        progressBar = parent.findViewById(R.id.pbar1);

        exoRecycler = parent.findViewById(R.id.thf);
        exoRecycler.setHasFixedSize(true);
        exoRecycler.setHolderListener(this.holderListener);

        mainPlayerAdapter = new MainPlayerAdapter(getActivity());

        exoRecycler.setListeners(this, this);
        // Both the recycler and the adapter get the same empty list first. loadData or
        // onDataChanged later swaps in real data.
        exoRecycler.setContentData(mode, globalContentDataList);
        mainPlayerAdapter.setVideoData(mode, globalContentDataList);

        exoRecycler.setAdapter(mainPlayerAdapter);

        app.getContentController().addListener(this);

        if (mode == Mode.main || mode == Mode.bookmark) {
            // In main and bookmark mode, the feed is filled 200 ms after view creation. Categories
            // mode instead waits for onUpdateCategories and onUpdateCategoryVideos.
            new Handler().postDelayed(this::loadData, 200);
        }

        if (mode == Mode.main)
            GlobalApplication.Instance.getTutorialHelper().init(getActivity());

        spinner = parent.findViewById(R.id.spinner1);
        // The spinner stays hidden unless initCategories finds at least one category.
        spinner.setVisibility(View.INVISIBLE);

        if (mode == Mode.categories) {
            // This listener is only added in categories mode, which is why onDestroy removes it
            // only in that mode.
            app.getContentController().addCategoriesListener(this);

            App.getContent().requestCategories();
        }
    }

    private void initCategories() {
        ArrayList<CategoryData> categoriesData = App.getContent().getCategories();

        // With no categories the spinner stays invisible, and a later update callback retries.
        if (categoriesData.size() == 0)
            return;

        spinner.setVisibility(View.VISIBLE);
        final CategoriesAdapter categoriesAdapter = new CategoriesAdapter(getActivity());
        categoriesAdapter.setCategories(categoriesData);
        spinner.setAdapter(categoriesAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CategoryData category = (CategoryData) categoriesAdapter.getItem(i);
                Logs.Log(category.getName() + category.getId());
                HashMap<String, Object> params = new HashMap<>();

                params.put("category_name", category.getName());
                params.put("category_id", category.getId());

                Track categoryTrack = new Track(Track.Action.choose_category);
                categoryTrack.setParams(params);
                categoryTrack.send();

                // Switching category restarts the ad spacing, so the first ad in the new feed
                // follows the same count as at startup.
                App.getContent().ChangeCategory(category.getId());
                videoWithoutAdsCounter = 1;
                lastMaxIndex = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setSelection(0);
    }

    @Override
    public void onDestroy() {
        // Removes the listeners added in init and releases the adapter's players.
        App.getContent().removeListener(this);
        if (mode == Mode.categories)
            App.getContent().removeCategoriesListener(this);

        mainPlayerAdapter.releasePlayers();
        super.onDestroy();
    }

    private void animateHearts() {
        for (int i = 0; i < this.hearts.size(); i++) {
            // The four hearts start 0, 100, 200 and 300 ms apart.
            int delay = i * 100;
            int finalI = i;

            new Handler().postDelayed(() -> AnimateHeart(this.hearts.get(finalI)), delay);
        }
    }

    private void AnimateHeart(View view) {
        view.setScaleX(0);
        view.setScaleY(0);
        view.setVisibility(View.VISIBLE);
        // Each heart grows for 300 ms, then shrinks for 300 ms, and is hidden with GONE only when
        // the shrink ends.
        view.animate().scaleX(1).scaleY(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                view.animate().scaleX(0).scaleY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private final MoreButtonsDialog.MoreButtonsDialogListener moreButtonsDialogListener = new MoreButtonsDialog.MoreButtonsDialogListener() {
        @Override
        public void onSave(ContentData contentData) {

        }

        @Override
        public void onUpload() {

        }

        @Override
        public void onReport(ContentData contentData) {

            // The feed moves past the reported video before the report is sent.
            exoRecycler.scrollToNext();

            new Report().setVideoId(contentData.getId()).send();
        }
    };

    public MainPlayerAdapter.HolderListener holderListener = new MainPlayerAdapter.HolderListener() {

        @Override
        public void onSingleClick() {
            exoRecycler.togglePlay();
        }

        @Override
        public void onDoubleClick(ContentData contentData, int position) {
            StateController stateController = GlobalApplication.Instance.getStateController();

            Like like = new Like().setVideoId(contentData.getId());
            // A double tap only adds a like and never removes one. The hearts animate even when
            // the video was already liked.
            if (!stateController.IsLiked(contentData.getId())) {
                stateController.LikeVideo(contentData.getId());
                contentData.Like();

                like.send();
            }

            animateHearts();
        }

        @Override
        public void onMoreClick(ContentData contentData) {
            MoreButtonsDialog dialog = new MoreButtonsDialog(contentData);
            dialog.setMoreButtonsDialogListener(moreButtonsDialogListener);
            dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
        }

        @Override
        public void onBookmarksClick() {
            startActivity(new Intent(getActivity(), BookmarkActivity.class));
        }

        @Override
        public void onLikeClick(ContentData contentData, int position) {
            StateController stateController = GlobalApplication.Instance.getStateController();

            Like like = new Like().setVideoId(contentData.getId());
            // The current mode's name is sent as the like source.
            like.setSource(mode.name());

            // Toggles the like. A dislike is sent with type dislike, a like keeps the packet's
            // default type, and only liking animates the hearts.
            if (stateController.IsLiked(contentData.getId())) {
                stateController.DislikeVideo(contentData.getId());
                contentData.Dislike();

                like.setType(Like.LikeType.dislike);
            } else {
                stateController.LikeVideo(contentData.getId());
                contentData.Like();

                animateHearts();
            }

            like.send();
        }

        @Override
        public void onShare(ContentData contentData) {
            CustomTools.Share(contentData, getActivity(), mode);
        }

        @Override
        public void onVideoLoaded() {
            MainFragment.this.onLoaded();
        }
    };

    private void showRateUs() {

        // The "rate_us" pref counts page changes, and -1 marks the dialog as already shown. From
        // 0, calls one to nine raise it to 9, and the tenth call stores -1 and shows the dialog
        // once.
        int counter = App.getPrefs().getInt("rate_us", 0);

        if (counter == -1)
            return;

        if (counter < 9) {
            App.getPrefs().putInt("rate_us", ++counter);
            return;
        }

        App.getPrefs().putInt("rate_us", -1);

        RateUsDialog rateUsDialog = new RateUsDialog(getActivity(), "");
        rateUsDialog.setTitle(App.getLocales().getString("rate_title"))
                .setRateText("")
                .setForceMode(false)
                .setStarColor(R.color.stars)
                .setNegativeButtonText(App.getLocales().getString("close_label"))
                .setNeutralButton(App.getLocales().getString("close_label"))
                .setUpperBound(4)
                .setNegativeReviewListener(stars -> {
                })
                .setReviewListener(stars -> {
                    Logs.Log("stars " + stars);
                    // Only 4 or 5 stars go on to the in-app review flow, but every rating is
                    // tracked.
                    if (stars > 3) {
                        askRatings();
                    }

                    HashMap<String, Object> params = new HashMap<>();

                    params.put("stars", stars);

                    Track rateTrack = new Track(Track.Action.rate);
                    rateTrack.setParams(params);
                    rateTrack.send();
                });
        rateUsDialog.show();
    }

    private void askRatings() {
        ReviewManager manager = ReviewManagerFactory.create(getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // The review flow is launched only when the async request succeeds. A failed request
            // ends here with nothing shown.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                });
            }
        });
    }

    private void loadData() {
        if (mode == Mode.categories)
            return;

        switch (mode) {
            case main:
                // Main mode uses every loaded video and bookmark mode uses the liked ones.
                globalContentDataList = app.getContentController().getAllVideos();
                break;
            case bookmark:
                globalContentDataList = app.getContentController().getLikedVideos();
                break;
            case categories:
                break;
        }

        exoRecycler.setContentData(mode, globalContentDataList);
        mainPlayerAdapter.setVideoData(mode, globalContentDataList);
        exoRecycler.setAdapter(mainPlayerAdapter);

        if (mode == Mode.bookmark) {
            // In bookmark mode, the starting position comes from the activity intent: an "index"
            // extra wins over an "id" extra, which is looked up in the list, and position 0 is the
            // default.
            if (getActivity().getIntent().hasExtra("index")) {
                int index = getActivity().getIntent().getIntExtra("index", 0);
                exoRecycler.scrollToPosition(index);
            } else if (getActivity().getIntent().hasExtra("id")) {
                int id = getActivity().getIntent().getIntExtra("id", 0);
                int index = ContentController.findIndexOfContentData(id, globalContentDataList);
                exoRecycler.scrollToPosition(index);
            } else {
                exoRecycler.scrollToPosition(0);
            }
        } else {
            int sharedID = App.getPrefs().getInt("shared_id", -1);
            // The shared id is removed once read, so it positions the feed only on this load. A
            // last-watched id is used only when no shared id was stored.
            App.getPrefs().removeKey("shared_id");

            if (sharedID > 0) {
                int selectedIndex = ContentController.findIndexOfContentData(sharedID, globalContentDataList);

                // An index of 0 is skipped because the feed already starts there.
                if (selectedIndex > 0)
                    exoRecycler.scrollToPosition(selectedIndex);
            } else {
                int lastID = App.getPrefs().getInt("last_id", -1);

                if (lastID > 0) {
                    int selectedIndex = ContentController.findIndexOfContentData(lastID, globalContentDataList);

                    if (selectedIndex > 0)
                        exoRecycler.scrollToPosition(selectedIndex);
                }
            }
        }

        // Posting to the main looper lets the scroll take effect before the current holder is
        // refreshed and played.
        new Handler(Looper.getMainLooper()).post(() -> {
            exoRecycler.refreshCurrentHolder();
            exoRecycler.playVideo();
        });
    }

    @Override
    public void onPause() {
        exoRecycler.onPause();

        if (mode == Mode.main) {
            // Leaving the app on an ad removes that ad from the main feed, so it is not on screen
            // again on return. The flag records that the app was left from an ad.
            if (_contentType == ContentType.Ads) {

                globalContentDataList.remove(_currentIndex);
                mainPlayerAdapter.updateContentData(globalContentDataList);

                // Example: index 3 with 10 items left after removal rebinds the 7 items starting
                // at 3, and the old last position 10 is gone.
                mainPlayerAdapter.notifyItemRangeChanged(_currentIndex, globalContentDataList.size() - _currentIndex);
                mainPlayerAdapter.notifyItemRemoved(globalContentDataList.size());

                App.getState().getUserState().isOpenAppAfterAds = true;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Re-binds and restarts whatever item is current when the fragment returns to the
        // foreground.
        exoRecycler.refreshCurrentHolder();
        exoRecycler.playVideo();
        super.onResume();
    }

    @Override
    public void onTogglePlayTapped(boolean isContentPlaying) {

    }

    /**
     * Counts new furthest items reached since the last ad. Its starting value is 1, and
     * initCategories resets it to 1.
     */
    private Integer videoWithoutAdsCounter = 1;
    /**
     * The highest index reached so far. Scrolling back below it does not advance the ad counter or
     * the last-watched id.
     */
    private Integer lastMaxIndex = 0;
    private Integer adsFrequency = 6;

    @Override
    public void onVideoChanged(int index, MainPlayerAdapter.BaseViewHolder holder) {
        // In bookmark mode nothing here runs, so the current index, ads, paging and rate-us
        // counting are not updated.
        if(mode == Mode.bookmark)
            return;

        // Kept for onPause, which removes the current item if it is an ad, and for doAdsLogic's
        // insert position.
        this._currentIndex = index;
        this._contentType = holder.contentType;

        ContentData contentData = holder.contentData;
        ContentType contentType = contentData.contentType;

        if(mode == Mode.main) {
            showRateUs();
            GlobalApplication.Instance.getTutorialHelper().onVideoChanged(index, getActivity());
        }

        if (contentType == ContentType.Ads) {
            // Reaching an ad restarts the spacing count.
            videoWithoutAdsCounter = 0;

            HashMap<String, Object> params = new HashMap<>();

            if(mode == Mode.bookmark)
                params.put("source", "bookmark");
            else if(mode == Mode.main)
                params.put("source", "main");
            else if(mode == Mode.categories)
                params.put("source", "categories");

            new Track(Track.Action.ad).setParams(params).send();

            ((AdsViewHolder) holder).play();
        }

        if (index > lastMaxIndex) {
            lastMaxIndex = index;

            if (mode == Mode.main) {
                if (contentType == ContentType.Video)
                    App.getPrefs().putInt("last_id", contentData.getId());
            }

            ++videoWithoutAdsCounter;
        }

        // Fetches more when the viewer is within the last four items. For example, with 20 items,
        // index 16 is above 15 and triggers a request.
        if (index > mainPlayerAdapter.getItemCount() - 5) {
            if(mode == Mode.main) {
                Integer lastOffset = App.getState().getUserState().lastOffset;
                // The offset skips the videos already loaded plus the stored lastOffset, which
                // counts as 0 when null. Each page change inside the trigger zone sends a request.
                int skip = app.getContentController().getVideosCount() + (lastOffset != null ? lastOffset : 0);
                Integer limit = App.getState().getUserState().videoLimit;

                new GetVideos().setOffset(skip).setLimit(limit).send();
            }
            else
                App.getContent().requestCategoryVideos();
        }

        doAdsLogic();
    }

    private void doAdsLogic() {
        boolean isNativeEnabled = AdsControllerBase.isAdsActive() && App.getState().getUserState().nativeAdsSessionLimit > 0;
        // With adsFrequency 6, the counter must pass 4. Starting from 1 and rising once per new
        // furthest index, it reaches 5 at index 4, so an ad goes in at index 6 if the list has
        // more than 6 items.
        int factor = adsFrequency == null ? 50 : adsFrequency;

        boolean isNeedToShow = videoWithoutAdsCounter > (factor - 2) && _currentIndex + 2 < globalContentDataList.size();

        Logs.Log("do ads logic [is_native_enabled:" + isNativeEnabled + "; is_need_to_show:" + isNeedToShow + "]");

        if (isNativeEnabled && isNeedToShow) {
            NativeAdWrapper nativeAd = app.getAdsController().getAdByType(CustomAdsData.AdType.nativeAd);
            Logs.Log("native ad loaded [" + nativeAd + "]");

            if (nativeAd != null) {
                nativeAd.isBanner = false;
                nativeAd.isImmediately = true;

                // The ad goes two positions ahead, so it never replaces the item on screen and is
                // already in place before the viewer reaches it.
                globalContentDataList.add(_currentIndex + 2, new ContentData(nativeAd));

                // The counter resets only when an ad was actually inserted. If the controller has
                // no ad, the next page change tries again.
                videoWithoutAdsCounter = 0;

                mainPlayerAdapter.updateContentData(globalContentDataList);
                mainPlayerAdapter.notifyItemInserted(_currentIndex + 2);

                // Each inserted ad uses up one unit of the session limit, and ads stop once it
                // reaches 0.
                App.getState().getUserState().nativeAdsSessionLimit--;
            }
        }
    }

    @Override
    public void onLoaded() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataChanged(int startIndex, int count) {
        // The bookmark feed shows the liked videos only, so main feed replies leave it as it is.
        if(mode == Mode.bookmark)
            return;
        if(mode == Mode.main)
            globalContentDataList = app.getContentController().getAllVideos();
        else
            globalContentDataList = app.getContentController().getCategoryVideos();

        Logs.Log("on data changed " + startIndex + " " + count + " " + globalContentDataList.size());

        // A start index of 0 means a fresh list. Any playing items are stopped, and both views are
        // emptied and redrawn before the new list is set.
        if (startIndex == 0) {
            if (mainPlayerAdapter.getItemCount() > 0) {
                mainPlayerAdapter.stopAndCleanAll();

                exoRecycler.setContentData(mode, new ArrayList<>());
                mainPlayerAdapter.setVideoData(mode, new ArrayList<>());

                mainPlayerAdapter.notifyDataSetChanged();
            }
        }

        exoRecycler.setContentData(mode, globalContentDataList);
        mainPlayerAdapter.setVideoData(mode, globalContentDataList);

        // count is used as an end position. For example, start 10 with count 20 announces 10 new
        // items from position 10.
        mainPlayerAdapter.notifyItemRangeInserted(startIndex, count - startIndex);

        if (startIndex == 0) {
            // After a fresh list, the first item is bound and played 200 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                exoRecycler.refreshCurrentHolder();
                exoRecycler.playVideo();
            }, 200);
        }

    }

    @Override
    public void onUpdateCategories() {
        initCategories();
    }

    @Override
    public void onUpdateCategoryVideos(int startIndex, int count) {
        // Category feed updates go through the same path as main feed updates, and onDataChanged
        // reads the category video list in this mode.
        onDataChanged(startIndex, count);
    }

    /**
     * The constant names are the strings accepted by the "mode" argument, and they are sent as the
     * like source and in shares.
     */
    public enum Mode {
        main,
        categories,
        bookmark
    }
}
