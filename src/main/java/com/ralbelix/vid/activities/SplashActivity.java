/*
 * Runs app start-up: opens a server session, configures state, ads and localisation from its
 * reply, waits for the first content and for terms acceptance, then opens MainActivity. onCreate
 * starts a timer, initialises the application, reads the referrer link and registers for packets
 * and content changes. onResume asks for a dynamic link, and either answer sends the session. A
 * successful session reply configures the app, may start the open-app ad attempts, and sends the
 * video request once the language is loaded. The first content change shows the policy dialog if
 * needed, after which launchMainActivity polls every 200 ms until the ad attempts are over.
 */
package com.ralbelix.vid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Stopwatch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbelix.vid.App;
import com.ralbelix.vid.BuildConfig;
import com.ralbelix.vid.CustomTools;
import com.ralbelix.vid.R;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.AppOpenManager;
import com.ralbelix.vid.controllers.ContentController;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.controllers.ads.AdsControllerBase;
import com.ralbelix.vid.controllers.ads.customAds.CustomAdsData;
import com.ralbelix.vid.controllers.localization.LocalizationManager;
import com.ralbelix.vid.controllers.network.NetworkController;
import com.ralbelix.vid.controllers.network.packets.GetVideos;
import com.ralbelix.vid.controllers.network.packets.GetVipProgressRequest;
import com.ralbelix.vid.controllers.network.packets.GetVipVideosRequest;
import com.ralbelix.vid.controllers.network.packets.PushToken;
import com.ralbelix.vid.controllers.network.packets.Session;
import com.ralbelix.vid.controllers.network.packets.SessionResponse;
import com.ralbelix.vid.controllers.network.packets.Track;
import com.ralbelix.vid.dialogs.BadConnectionDialog;
import com.ralbelix.vid.dialogs.NewVersionDialog;
import com.ralbelix.vid.dialogs.PolicyDialog;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity implements NetworkController.onPacketListener, ContentController.ContentListener {
    private NetworkController networkController;
    /**
     * Query parameters of the referrer link; null until the asynchronous referrer callback has
     * parsed one.
     */
    private HashMap<String, String> reflinkObj;
    /**
     * Number of ad retries scheduled so far; retries stop once it reaches three.
     */
    private Integer adsRequestsCounter = 0;
    /**
     * Set when the ad attempts end, whether an ad showed or not; launchMainActivity waits for it.
     */
    private boolean isAdsFinished = false;
    private Stopwatch stopwatch = null;
    private Uri deepLink;
    /**
     * Campaign string sent with the session; sendSession replaces it with a sharing campaign for
     * deep links carrying an id, or with the referrer's c parameter.
     */
    private String originalReflink = "";
    /**
     * Set once the dynamic link lookup has answered, so later resumes do not repeat it.
     */
    private boolean isDynamicAnswered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        stopwatch = Stopwatch.createStarted();

        FirebaseAnalytics.getInstance(this);
        GlobalApplication application = GlobalApplication.Instance;
        application.init();
        // reflink logic
        getReflink();
        networkController = application.getNetworkController();
        ContentController contentController = GlobalApplication.Instance.getContentController();
        contentController.addListener(this);
        networkController.addListener(this);
    }

    private void getFirebaseToken() {
        // Timezone is read before the token request and sent along with whatever token arrives.
        int timezone = CustomTools.getTimezone();
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the token is only logged and no PushToken packet is sent.
                        if (!task.isSuccessful()) {
                            Logs.Log("Fetching FCM registration token failed " + task.getException());
                            return;
                        }
                        PushToken packet = new PushToken(task.getResult(), timezone);
                        packet.send();
                    }
                });
    }


    private void getReflink() {
        CustomTools.getReflink(this, (link) -> {
            Logs.Log("reflink: " + link);
            originalReflink = link;
            try {
                reflinkObj = CustomTools.splitQuery(originalReflink);
                // The is_postback preference makes the install postback go out once: after the
                // first link with subid_short it is set to 1 and later launches skip it.
                Integer isPostBack = App.getPrefs().getInt("is_postback", 0);
                if (reflinkObj.containsKey("subid_short") && !(isPostBack == 1)) {
                    CustomTools.installPostback(reflinkObj.get("subid_short"));
                    App.getPrefs().putInt("is_postback", 1);
                }
            } catch (Exception e) {
            }
        });
    }

    private void showAdsIfAvailable() {
        // Ads are shown only when a positive consent value was stored; the default -1 counts as no
        // consent.
        boolean isConsent = App.getPrefs().getInt("is_consent", -1) > 0;
        if (isConsent && App.getAds().isLoaded(CustomAdsData.AdType.openAppAd)) {
            GlobalApplication.Instance.showAdIfAvailable(this, status -> {
                if (status == AppOpenManager.AppOpenAdStatus.Showed) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("source", "app_open");
                    params.put("reason", "launch");
                    new Track(Track.Action.ad).setParams(params).send();
                }
                // Retries while no ad has shown, at most three times: counter values 0, 1 and 2
                // each schedule one more check, so with the first call scheduled from onPacket
                // there are up to four checks about a second apart before isAdsFinished is set.
                if (status != AppOpenManager.AppOpenAdStatus.Showed && adsRequestsCounter < 3) {
                        startAdsDelayedCall();
                        adsRequestsCounter = adsRequestsCounter + 1;
                } else {
                    Logs.Log("ads delayed call finished");
                    isAdsFinished = true;
                }
            });
        }
        else if(adsRequestsCounter < 3) {
            startAdsDelayedCall();
            adsRequestsCounter++;
        } else {
                isAdsFinished = true;
            }
    }

    private void startAdsDelayedCall() {
        Logs.Log("start ads delayed call");
        new Handler().postDelayed(this::showAdsIfAvailable, 1000);
    }

    @Override
    protected void onPause() {
        Logs.Log("on pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logs.Log("on resume");
        // Resume can happen more than once while the splash is shown; the lookup is repeated only
        // until an answer has come.
        if(!isDynamicAnswered) {
            getDynamicLink();
        }
        super.onResume();
    }

    private void getDynamicLink() {
        Logs.Log("get dynamic link");
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                        Logs.Log("dynamic link " + (deepLink != null ? deepLink.toString() : "null"));
                    }
                    // A success with no pending link also reaches sendSession, with deepLink left
                    // null, and a failure does the same.
                    sendSession();
                })
                .addOnFailureListener(this, e -> sendSession());
    }

    private void sendSession() {
        // Marked here so both lookup outcomes, and retries from the connection dialog, count as
        // answered.
        isDynamicAnswered = true;
        String deviceId =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        String deviceVersion = BuildConfig.VERSION_NAME;
        String deviceModel = android.os.Build.MODEL;
        if(deepLink != null && deepLink.getQueryParameter("id") != null) {
            originalReflink = "utm_source=tiptop&utm_medium=sharing&utm_campaign=tiptop_sharing";
        }
        // Checked after the deep link, so a referrer c parameter wins over the sharing campaign
        // when both are present.
        if (reflinkObj != null && reflinkObj.containsKey("c")) {
            originalReflink = "utm_campaign=" + reflinkObj.get("c");
        }
        new Session(deviceId, deviceManufacturer, deviceVersion, deviceModel, originalReflink).send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The content listener also removes itself in onDataChanged, but the splash can finish
        // before any content change.
        GlobalApplication.Instance.getContentController().removeListener(this);
        networkController.removeListener(this);
    }

    @Override
    public void onPacket(NetworkController.PacketType packetType, NetworkController.ResponseType responseType, Object data) {
        if (packetType == NetworkController.PacketType.session) {
            // Replies arriving after the splash started finishing are ignored, so no dialog opens
            // over a closing screen.
            if (isFinishing()) return;
            if (responseType != NetworkController.ResponseType.success) {
                // connection troubles
                BadConnectionDialog dialog = new BadConnectionDialog(this);
                dialog.setRetryListener(this::sendSession);
                dialog.build();
            } else {
                // success response
                SessionResponse response = (SessionResponse)data;
                // Session key and user id are stored before any of the requests sent further down.
                networkController.setSessionData(response.key, response.userId);
                FirebaseCrashlytics.getInstance().setUserId(response.userId.toString());

                // the app is outdated
                if (CustomTools.isVersionOutdated(response.lastSupportedVersion, this)) {
                    NewVersionDialog.show(this);
                    return;
                }

                getFirebaseToken();

                // State is initialised before the VIP check below, which reads isVip from it.
                App.getState().initialize(response);
                App.getLocales().setLanguages(response.languages);
                if (!response.adsForOrganicEnabled) {
                    App.getAds().setReflink(originalReflink);
                }

                App.getAds().setIsDaysFromReg(response.isDaysFromReg);

                App.getAds().setCountryCode(response.country, response.bannedCountries, response.allowedCountries);
                App.getContent().setVipVideoSettings(response.vipVideoSettings);

                if(App.getState().getUserState().isVip) {
                    GetVipProgressRequest vipProgressRequest = new GetVipProgressRequest();
                    networkController.send(NetworkController.PacketType.vipProgress, vipProgressRequest);
                    GetVipVideosRequest getVipVideosRequest = new GetVipVideosRequest();
                    networkController.send(NetworkController.PacketType.getVips, getVipVideosRequest);
                }

                // With open-app ads off, isAdsFinished is set at once, so launch waits only for
                // content and terms.
                if(response.isOpenAppAdsEnabled && AdsControllerBase.isAdsActive()) {
                    startAdsDelayedCall();
                }
                else {
                     isAdsFinished = true;
                }
                // Starts at the server's last offset and uses the user's video limit as page size.
                GetVideos getVideosRequest = new GetVideos()
                        .setOffset(response.lastOffset)
                        .setLimit(App.getState().getUserState().videoLimit);
                // add videoId param
                Intent startIntent = getIntent();
                int videoId = -1;
                // A videoId extra of -1 or less is ignored.
                if(startIntent.hasExtra("videoId")) {
                    videoId = startIntent.getIntExtra("videoId", -1);
                    if(videoId > -1) {
                        getVideosRequest.withVideo(videoId);
                    }
                }
                int pushId = -1;
                if(startIntent.hasExtra("pushId")) {
                    pushId = startIntent.getIntExtra("pushId", -1);
                }

                // The notification open is tracked only when both a push id and a video id came
                // with the intent.
                if(pushId > -1 && videoId > -1) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("push_id", pushId);
                    params.put("video_id", videoId);
                    new Track(Track.Action.open_notification).setParams(params).send();
                }

                // A deep-link id is added after any videoId from the intent.
                if(this.deepLink != null) {
                    String videoIdFromLink = deepLink.getQueryParameter("id");
                    if(videoIdFromLink != null) {
                        getVideosRequest.withVideo(Integer.valueOf(videoIdFromLink));
                    }

                }
                // The video request goes out only once the language has loaded, so the content
                // change that leads to MainActivity comes after localisation is ready.
                App.getLocales().loadLanguage(new LocalizationManager.ILocalizationLoaded() {
                    @Override
                    public void Loaded() {
                        getVideosRequest.send();
                    }
                });
            }
        }
    }

    @Override
    public void onDataChanged(int startIndex, int count) {
        // Removed at the first content change so later changes do not show the policy dialog or
        // schedule the launch again.
        GlobalApplication.Instance.getContentController().removeListener(this);
        if (SplashActivity.this.isFinishing()) return;

        boolean isTerms = App.getPrefs().getInt("terms", 0) == 1;
        // Accepted terms skip the dialog; otherwise launch waits for the user to accept.
        if (isTerms) {
            startMainActivityDelayedCall();
        } else {
            PolicyDialog dlg = new PolicyDialog(this);
            dlg.setAcceptListener(this::startMainActivityDelayedCall);
            dlg.build(this);
        }
    }

    private void launchMainActivity() {
        // While the ad attempts are still running, launch is rescheduled every 200 ms.
        if(!isAdsFinished) {
            startMainActivityDelayedCall();
        }
        else {
            long millis = 0;
            if (stopwatch != null) {
                stopwatch.stop();
                millis = stopwatch.elapsed(TimeUnit.MILLISECONDS);
            }
            HashMap<String, Object> map = new HashMap<>();
            // Reported in whole seconds by integer division, e.g. 3450 ms sends 3.
            map.put("time", millis/1000);
            new Track(Track.Action.loading_complete).setParams(map).send();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    private void startMainActivityDelayedCall() {
        // Stores terms acceptance, which lets later launches skip the policy dialog; it is also
        // rewritten on each reschedule.
        App.getPrefs().putInt("terms", 1);
        new Handler().postDelayed(this::launchMainActivity, 200);
    }
}
