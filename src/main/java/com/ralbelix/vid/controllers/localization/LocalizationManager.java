/*
 * Resolves user-facing strings. getString first looks in a map downloaded from the CDN for the
 * device language, and falls back to the app's string resources. The expected order is init, which
 * records the context and system language, then optionally setLanguages, which may replace that
 * language with "en", then loadLanguage, which fetches "<language>.json" and swaps in the map. The
 * map is replaced whole from the download thread while other threads read it.
 */
package com.ralbelix.vid.controllers.localization;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralbelix.vid.BuildConfig;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.controllers.network.HttpGetAsyncTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalizationManager {
    private ArrayList<String> _languages;

    private String systemLanguage;
    /**
     * Volatile because loadLanguage's callback assigns a new map on the HTTP task's background
     * thread. The map is only ever replaced, never changed in place.
     */
    private volatile Map<String, String> languageMap = new HashMap<>();
    private Context mContext;
    public String currentLanguage;
    private ILocalizationLoaded _listener;

    public void init(Context ctx) {
        mContext = ctx;
        systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        Logs.Log("detect system lang " + systemLanguage);
    }

    /**
     * If the key is neither in the map nor a string resource, getIdentifier returns 0 and
     * Context.getString(0) throws Resources.NotFoundException.
     */
    public String getString(String key) {
        if (languageMap.containsKey(key))
            return languageMap.get(key);
        int id = getResourceId(key, "string", mContext.getPackageName());
        return mContext.getString(id);
    }

    /**
     * Returns -1 only when getIdentifier throws; an unknown name gives 0.
     */
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return mContext.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The callback runs on HttpGetAsyncTask's worker thread, so Loaded is called there rather than
     * on the main thread, and it is called on success and failure alike. The empty token is not
     * null, so the request still carries an Authorization header.
     */
    public void loadLanguage(ILocalizationLoaded listener) {
        _listener = listener;
        String url = BuildConfig.CDN_URL + "/language/" + systemLanguage + ".json";
        new HttpGetAsyncTask(url, "", result -> {
            Logs.Log("language get url " + url);
            Logs.Log("language get result " + result.success + " / " + result.data);

            Map<String, String> map = new HashMap<>();
            Type typeOfHashMap = new TypeToken<Map<String, String>>() {
            }.getType();
            try {
                map = result.success ? new Gson().fromJson(result.data, typeOfHashMap) : null;
            } catch (JsonParseException e) {
                map = null;
            }
            // a failed download, an empty response or a body that is not a map gives null; keep
            // the current map then
            if (map != null)
                languageMap = map;
            listener.Loaded();
        }).execute();
    }

    /**
     * Has to be called before loadLanguage to affect which file is fetched. For example, a system
     * language "de" with a list of only "en" and "fr" falls back to "en".
     */
    public void setLanguages(ArrayList<String> languages) {
        _languages = languages;
        if(!languages.contains(systemLanguage))
            systemLanguage = "en";
    }

    public interface ILocalizationLoaded {
        void Loaded();
    }
}
