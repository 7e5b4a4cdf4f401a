/*
 * Main screen: a tabbed ViewPager2, a double-back exit guard and, for VIP users, an animated coin
 * counter. onCreate falls back to App.restart when there is no app state; otherwise it reads the
 * VIP flag once and uses it to size the pager, to show or hide the coin counter and to subscribe
 * to coin changes. Pages are MainFragment in "categories" and "main" modes, plus
 * UnlockVipVideosFragment as a third page for VIP users. Coin updates arrive through
 * onChangedCoins and animate from the last shown value to the new one.
 */
package com.ralbelix.vid.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ralbelix.vid.App;
import com.ralbelix.vid.CustomTools;
import com.ralbelix.vid.R;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.StateController;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;
import com.ralbelix.vid.fragments.MainFragment;
import com.ralbelix.vid.fragments.UnlockVipVideosFragment;

public class MainActivity extends FragmentActivity implements StateController.CoinsChangedListener {

    private boolean doubleBackToExitPressedOnce = false;
    private TextView coinsText;
    private ValueAnimator animator;
    /**
     * Value last shown in the coin counter; every new animation starts from it, so the first one
     * counts up from zero.
     */
    private Integer  lastCoinsValue = 0;
    /**
     * Read once in onCreate; page count, counter visibility and listener registration and removal
     * all depend on it, so they stay matched.
     */
    private boolean isVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ads are initialised before super.onCreate and before the state check, so this also runs
        // when the activity restarts the app.
        App.getAds().init(true, this);
        super.onCreate(savedInstanceState);
        if (App.getState() == null) {
            App.restart(this);
            return;
        }
        isVip = App.getState().getUserState().isVip;
        setContentView(R.layout.activity_main);

        GlobalApplication application = GlobalApplication.Instance;
        // Native and rewarded ads are requested ahead of use when needed.
        application.getAdsController().loadAdsIfNeeded(CustomAdsData.AdType.nativeAd);
        application.getAdsController().loadAdsIfNeeded(CustomAdsData.AdType.rewardedAd);

        ViewPager2 pager = findViewById(R.id.main_pager);
        FragmentPagerAdapter adapterViewPager = new FragmentPagerAdapter(this);
        pager.setAdapter(adapterViewPager);
        // Posted so the switch to the recommendations page runs after the pager is attached; false
        // skips the slide animation.
        pager.post(() -> pager.setCurrentItem(1, false));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        // Indexed by pager position; the third page gets an empty title and exists only for VIP
        // users.
        String[] tabTitles =  new String[] {App.getLocales().getString("categories_title"), App.getLocales().getString("recommendations_title"), ""};
        TabLayout tabLayout = findViewById(R.id.tabLayout1);
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(tabTitles[position])).attach();
        View coinsContainer = findViewById(R.id.coins_container);
        coinsText = findViewById(R.id.coins_text);
        if(isVip) {
            updateCoinsText();
            App.getState().AddCoinsChangedListener(this);
            coinsContainer.setOnClickListener(view -> {
                // Tapping the coin counter jumps to the recommendations page.
                pager.setCurrentItem(1);
            });
        }
        else {
            coinsContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if(isVip) {
            App.getState().RemoveCoinsChangedListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second back press within two seconds of the first leaves the screen; the first only
        // shows a hint toast.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        CustomTools.showToast(this, App.getLocales().getString("click_back"));
        // Resets the flag after 2000 ms, so a later single press only shows the toast again.
        new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce=false, 2000);
    }

    private void updateCoinsText() {
        startCountAnimation(App.getState().getUserState().coins);
    }

    private void startCountAnimation(Integer newCoins) {
        // A running count is cancelled; since lastCoinsValue tracks each frame, the new animation
        // continues from the number currently shown.
        if(animator != null) {
            animator.cancel();
        }
        // Rises of more than five coins animate over 800 ms, anything else (small rises, no change
        // or a drop) over 300 ms: 10 to 20 takes 800 ms, 10 to 12 takes 300 ms.
        int duration = newCoins - lastCoinsValue > 5 ? 800 : 300;
        animator = ValueAnimator.ofInt(lastCoinsValue, newCoins);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            lastCoinsValue = (Integer) animation.getAnimatedValue();
            coinsText.setText(lastCoinsValue.toString());
        });
        animator.start();
    }

    @Override
    public void onChangedCoins() {
        updateCoinsText();
    }

    private class FragmentPagerAdapter extends FragmentStateAdapter {
        public FragmentPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public int getItemCount() {
            // Non-VIP users get only the categories and recommendations pages.
            return isVip ?  3 : 2;
        }

        @Override
        public Fragment createFragment(int position) {
            Bundle b = new Bundle();
            switch (position) {
                case 0: {
                    b.putString("mode", "categories");
                    return MainFragment.newInstance(b);
                }
                case 1: {
                    b.putString("mode", "main");
                    return MainFragment.newInstance(b);
                }
                case 2:
                    return UnlockVipVideosFragment.newInstance();
            }
            return null;
        }
    }
}
