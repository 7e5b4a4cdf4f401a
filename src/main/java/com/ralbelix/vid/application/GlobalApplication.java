/*
 * Owns the app-wide controllers and exposes them through the static Instance. onCreate builds the
 * network controller first, then ads, prefs and localization, each once per process. init builds
 * the state, content and tutorial controllers again on each launch. ContentController's
 * constructor registers with the network controller, so init only works after onCreate has run.
 */
package com.ralbelix.vid.application;

import android.app.Activity;
import android.app.Application;

import com.ralbelix.vid.TutorialHelper;
import com.ralbelix.vid.controllers.AppOpenManager;
import com.ralbelix.vid.controllers.ContentController;
import com.ralbelix.vid.controllers.PrefsHelper;
import com.ralbelix.vid.controllers.StateController;
import com.ralbelix.vid.controllers.ads.IAdsController;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsController;
import com.ralbelix.vid.controllers.localization.LocalizationManager;
import com.ralbelix.vid.controllers.network.NetworkController;

/**
 * Holds the app's controllers. Network, ads, prefs and localization exist from onCreate on; the
 * state, content and tutorial controllers only after init(), which SplashActivity calls on every
 * launch. Until then getStateController() is null, which sends other activities to App.restart.
 */
public class GlobalApplication extends Application {
    /**
     * Null until onCreate runs; set once per process.
     */
    public static GlobalApplication Instance;

    private NetworkController networkController;
    private IAdsController adsController;
    private PrefsHelper prefsHelper;
    private LocalizationManager locales;
    private AppOpenManager appOpenManager;
    private StateController stateController;
    private ContentController contentController;
    private TutorialHelper tutorialHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any controller is built, so code reached from their constructors can already
        // find the application.
        Instance = this;
        networkController = new NetworkController();
        // The network controller is given the application as its context.
        networkController.init(this);
        adsController = new CustomAdsController();
        prefsHelper = new PrefsHelper(this);
        locales = new LocalizationManager();
        locales.init(this);
        appOpenManager = new AppOpenManager();
    }

    /**
     * Each call discards the previous state, content and tutorial controllers; anything registered
     * with the old ones, such as coin listeners, is not carried over.
     */
    public void init() {
        // A relaunch replaces the content controller, so the old one stops taking replies.
        if (contentController != null)
            networkController.removeListener(contentController);
        // The old listener is removed before the new ContentController is built, because its
        // constructor registers itself with the network controller.
        stateController = new StateController();
        contentController = new ContentController();
        tutorialHelper = new TutorialHelper();
    }

    /**
     * Passes the call straight to the AppOpenManager built in onCreate.
     */
    public void showAdIfAvailable(Activity activity, AppOpenManager.OnShowAdCompleteListener listener) {
        appOpenManager.showAdIfAvailable(activity, listener);
    }

    public NetworkController getNetworkController() {
        return networkController;
    }

    public IAdsController getAdsController() {
        return adsController;
    }

    public PrefsHelper getPrefsHelper() {
        return prefsHelper;
    }

    public LocalizationManager getLocales() {
        return locales;
    }

    /**
     * Returns null before the first init().
     */
    public StateController getStateController() {
        return stateController;
    }

    public ContentController getContentController() {
        return contentController;
    }

    public TutorialHelper getTutorialHelper() {
        return tutorialHelper;
    }
}
