package com.ralbelix.vid.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralbelix.vid.App;
import com.ralbelix.vid.controllers.ads.NativeAdWrapper;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;

/**
 * Shows the loaded open-app creative full screen over an activity until the user taps it away.
 */
public class AppOpenManager {
    public enum AppOpenAdStatus {
        Showed,
        NotAvailable
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete(AppOpenAdStatus status);
    }

    /**
     * Reports Showed once the creative is closed, or NotAvailable at once when none is loaded.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        NativeAdWrapper ad = App.getAds().getAdByType(CustomAdsData.AdType.openAppAd);
        if (ad == null) {
            listener.onShowAdComplete(AppOpenAdStatus.NotAvailable);
            return;
        }
        showCreative(activity, ad.customAd, () -> listener.onShowAdComplete(AppOpenAdStatus.Showed));
    }

    /**
     * Full-screen creative; onClosed runs when a tap dismisses it.
     */
    public static void showCreative(Activity activity, CustomAdsData ad, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(activity);
        dialog.setContentView(image);
        dialog.setCancelable(false);
        image.setOnClickListener(view -> dialog.dismiss());
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        Glide.with(activity).load(ad.getCreativeUrl()).into(image);
    }
}
