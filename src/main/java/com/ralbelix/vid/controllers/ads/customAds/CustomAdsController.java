/*
 * Keeps a small stock of server-supplied ads for each ad type. loadAdsIfNeeded asks the network
 * for enough creatives to fill each list up to its limit, and onPacket appends the creatives from
 * each successful getCreative response to the matching list. getAdByType then hands out and
 * removes the oldest ad in that list. init must run first, because the lists only grow through the
 * network listener it registers.
 */
package com.ralbelix.vid.controllers.ads.customAds;

import android.app.Activity;

import com.ralbelix.vid.App;
import com.ralbelix.vid.controllers.ads.AdsControllerBase;
import com.ralbelix.vid.controllers.ads.NativeAdWrapper;
import com.ralbelix.vid.controllers.network.NetworkController;
import com.ralbelix.vid.controllers.network.packets.GetAdRequest;
import com.ralbelix.vid.controllers.network.packets.GetAdResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomAdsController extends AdsControllerBase implements NetworkController.onPacketListener {

    public ArrayList<CustomAdsData> nativeAdList = new ArrayList<>();
    public ArrayList<CustomAdsData> rewardedAdList = new ArrayList<>();
    public ArrayList<CustomAdsData> openAppAdList = new ArrayList<>();


    /**
     * Target number of ads to hold for each type. Every AdType constant has an entry here, which
     * matters because a missing one would make limits.get return null and the int comparison in
     * loadAdsIfNeeded throw.
     */
    private HashMap<CustomAdsData.AdType, Integer> limits = new HashMap<CustomAdsData.AdType, Integer>() {{
        put(CustomAdsData.AdType.nativeAd, 2);
        put(CustomAdsData.AdType.openAppAd, 1);
        put(CustomAdsData.AdType.rewardedAd, 1);
    }};


    /**
     * Registers as a listener before the base init runs. addListener ignores duplicates, so
     * calling init again does not make each response get appended twice.
     */
    @Override
    public void init(boolean _isVip, Activity activity) {
        App.getNetwork().addListener(this);
        super.init(_isVip, activity);
    }

    @Override
    public void loadAdsIfNeeded(CustomAdsData.AdType adType) {
        if (getAdCount(adType) < limits.get(adType)) {
            GetAdRequest request = new GetAdRequest();
            request.adType = CustomAdsData.adTypeToString(adType);
            // Asks only for the shortfall. For example, with one native ad held and a limit of 2,
            // count is 2 - 1 = 1.
            request.count = limits.get(adType) - getAdCount(adType);
            App.getNetwork().send(NetworkController.PacketType.getCreative, request);
        }
    }

    public int getAdCount(CustomAdsData.AdType adType) {
        switch (adType) {
            case nativeAd:
                return nativeAdList.size();
            case openAppAd:
                return openAppAdList.size();
            case rewardedAd:
                return rewardedAdList.size();
        }

        return 0;
    }

    @Override
    public boolean isLoaded(CustomAdsData.AdType adType) {
        switch (adType) {
            case nativeAd:
                return nativeAdList.size() > 0;
            case openAppAd:
                return openAppAdList.size() > 0;
            case rewardedAd:
                return rewardedAdList.size() > 0;
        }

        return false;
    }

    /**
     * The returned wrapper is marked as a custom ad so callers can tell it apart from other
     * mediators; null means no ad of that type is held.
     */
    @Override
    public NativeAdWrapper getAdByType(CustomAdsData.AdType adType) {
        NativeAdWrapper adWrapper = new NativeAdWrapper();
        adWrapper.adMediatorType = NativeAdWrapper.AdMediatorType.custom;

        if (!isLoaded(adType))
            return null;

        // Takes index 0 and removes it, so ads go out oldest first and each one only once. Nothing
        // here refills the list, so loadAdsIfNeeded has to be called again to top it up.
        switch (adType) {
            case nativeAd:
                adWrapper.customAd = nativeAdList.get(0);
                nativeAdList.remove(0);
                return adWrapper;
            case openAppAd:
                adWrapper.customAd = openAppAdList.get(0);
                openAppAdList.remove(0);
                return adWrapper;
            case rewardedAd:
                adWrapper.customAd = rewardedAdList.get(0);
                rewardedAdList.remove(0);
                return adWrapper;
        }

        return null;
    }

    @Override
    public void onPacket(NetworkController.PacketType type, NetworkController.ResponseType responseType, Object object) {
        // Responses for other packet types and failed responses are ignored, so a failed fetch
        // leaves the lists unchanged. Every creative in the response is appended without checking
        // the limit, so a list can hold more than its limit.
        if (type == NetworkController.PacketType.getCreative && responseType == NetworkController.ResponseType.success) {
            GetAdResponse response = (GetAdResponse) object;
            switch (response.adType) {
                case rewardedAd:
                    rewardedAdList.addAll(response.creativesData);
                    break;
                case nativeAd:
                    nativeAdList.addAll(response.creativesData);
                    break;
                case openAppAd:
                    openAppAdList.addAll(response.creativesData);
                    break;
            }
        }
    }
}
