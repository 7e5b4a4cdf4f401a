/*
 * Gives static access to the application singleton and the controllers it holds, so any class can
 * reach the network, ads, state, localization, content and preference helpers without a Context.
 * Each getter reads GlobalApplication.Instance, so that field must already be set when they are
 * called. restart relaunches the app and ends the current process.
 */
package com.ralbelix.vid;

import android.content.Context;
import android.content.Intent;

import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.ContentController;
import com.ralbelix.vid.controllers.PrefsHelper;
import com.ralbelix.vid.controllers.StateController;
import com.ralbelix.vid.controllers.ads.IAdsController;
import com.ralbelix.vid.controllers.localization.LocalizationManager;
import com.ralbelix.vid.controllers.network.NetworkController;

public class App {
    public static GlobalApplication get() {
        return GlobalApplication.Instance;
    }

    public static NetworkController getNetwork() {
        return GlobalApplication.Instance.getNetworkController();
    }

    public static IAdsController getAds() {
        return GlobalApplication.Instance.getAdsController();
    }

    public static StateController getState() {
        return GlobalApplication.Instance.getStateController();
    }

    public static LocalizationManager getLocales() {
        return GlobalApplication.Instance.getLocales();
    }

    public static ContentController getContent() {
        return GlobalApplication.Instance.getContentController();
    }

    public static PrefsHelper getPrefs() {
        return GlobalApplication.Instance.getPrefsHelper();
    }

    /**
     * Starts the package's launch activity in a new task, which is needed because it is started
     * from the application context. It then exits the process so the relaunch begins with fresh
     * static state.
     */
    public static void restart(Context context){
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
        System.exit(0);  // kill your application
    }
}
