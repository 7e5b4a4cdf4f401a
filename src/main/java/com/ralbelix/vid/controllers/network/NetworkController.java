/*
 * Client for the app's REST API. send looks up the packet type in apiDataMap to choose GET or
 * POST: GET turns the request object's fields into a query string, and POST sends it as JSON
 * through Gson. The HTTP task returns the raw body, and receive moves to the main looper, parses
 * it into that packet's response class and broadcasts the packet type, outcome and object to every
 * registered listener. Responses are not matched to senders, so each listener filters by packet
 * type and sees every response of that type. setSessionData should come before any call that needs
 * authorization.
 */
package com.ralbelix.vid.controllers.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.ralbelix.vid.BuildConfig;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.controllers.network.packets.AddCoinsRequest;
import com.ralbelix.vid.controllers.network.packets.ClientBaseRequest;
import com.ralbelix.vid.controllers.network.packets.GetAdRequest;
import com.ralbelix.vid.controllers.network.packets.GetAdResponse;
import com.ralbelix.vid.controllers.network.packets.GetCategories;
import com.ralbelix.vid.controllers.network.packets.GetCategoriesResponse;
import com.ralbelix.vid.controllers.network.packets.GetCategoryVideos;
import com.ralbelix.vid.controllers.network.packets.GetCategoryVideosResponse;
import com.ralbelix.vid.controllers.network.packets.GetLikedVideos;
import com.ralbelix.vid.controllers.network.packets.GetLikedVideosResponse;
import com.ralbelix.vid.controllers.network.packets.GetVideos;
import com.ralbelix.vid.controllers.network.packets.GetVideosResponse;
import com.ralbelix.vid.controllers.network.packets.GetVipProgressRequest;
import com.ralbelix.vid.controllers.network.packets.GetVipProgressResponse;
import com.ralbelix.vid.controllers.network.packets.GetVipVideoByIdRequest;
import com.ralbelix.vid.controllers.network.packets.GetVipVideoByIdResponse;
import com.ralbelix.vid.controllers.network.packets.GetVipVideosRequest;
import com.ralbelix.vid.controllers.network.packets.GetVipVideosResponse;
import com.ralbelix.vid.controllers.network.packets.Like;
import com.ralbelix.vid.controllers.network.packets.PushToken;
import com.ralbelix.vid.controllers.network.packets.Report;
import com.ralbelix.vid.controllers.network.packets.ServerBaseResponse;
import com.ralbelix.vid.controllers.network.packets.Session;
import com.ralbelix.vid.controllers.network.packets.SessionResponse;
import com.ralbelix.vid.controllers.network.packets.SpendCoinsRequest;
import com.ralbelix.vid.controllers.network.packets.Track;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkController {
    private Context context;
    private List<RequestWrapper> requests = new ArrayList<>();
    private List<onPacketListener> listeners = new ArrayList<>();
    private String token;
    private Integer userId;
    private Gson gson = new Gson();
    private String uuid;

    /**
     * success carries the parsed object. networkError covers IO failures and non-200 statuses,
     * parsingError covers an unparsable or empty body, and exception is used when posting to the
     * main thread fails; all three failure cases pass null data.
     */
    public enum ResponseType {
        success,
        networkError,
        parsingError,
        exception
    }

    /**
     * Every PacketType constant has an entry here. A constant without one would make send throw a
     * NullPointerException on apiData.requestType.
     */
    private Map<PacketType, ApiData> apiDataMap = new HashMap<PacketType, ApiData>() {{
        put(PacketType.session, new ApiData(RequestType.POST, Session.class, SessionResponse.class));
        put(PacketType.getVideos, new ApiData(RequestType.GET, GetVideos.class, GetVideosResponse.class));
        put(PacketType.like, new ApiData(RequestType.POST, Like.class, ServerBaseResponse.class));
        put(PacketType.track, new ApiData(RequestType.POST, Track.class, ServerBaseResponse.class));
        put(PacketType.getLikedVideos, new ApiData(RequestType.GET, GetLikedVideos.class, GetLikedVideosResponse.class));
        put(PacketType.pushToken, new ApiData(RequestType.POST, PushToken.class, ServerBaseResponse.class));
        put(PacketType.report, new ApiData(RequestType.POST, Report.class, ServerBaseResponse.class));
        put(PacketType.addCoins, new ApiData(RequestType.POST, AddCoinsRequest.class, ServerBaseResponse.class));
        put(PacketType.removeCoins, new ApiData(RequestType.POST, SpendCoinsRequest.class, ServerBaseResponse.class));
        put(PacketType.getVips, new ApiData(RequestType.GET, GetVipVideosRequest.class, GetVipVideosResponse.class));
        put(PacketType.getVip, new ApiData(RequestType.GET, GetVipVideoByIdRequest.class, GetVipVideoByIdResponse.class));
        put(PacketType.vipProgress, new ApiData(RequestType.GET, GetVipProgressRequest.class, GetVipProgressResponse.class));
        put(PacketType.getCreative, new ApiData(RequestType.GET, GetAdRequest.class, GetAdResponse.class));
        put(PacketType.getCategories, new ApiData(RequestType.GET, GetCategories.class, GetCategoriesResponse.class));
        put(PacketType.getCategoryVideos, new ApiData(RequestType.GET, GetCategoryVideos.class, GetCategoryVideosResponse.class));
    }};

    public void init(Context context) {
        this.context = context;
    }

    /**
     * The token is sent as the Authorization header on every later request. Before this, token
     * is null and requests go out without the header.
     */
    public void setSessionData(String token, Integer userId) {
        this.token = token;
        this.userId = userId;
    }

    /**
     * The path segment from PacketType is appended to API_URL; for example, getCreative goes to
     * API_URL + "/ad". getVideos and getCategoryVideos share the path "video" and differ only in
     * their query fields and response class.
     */
    public void send(PacketType packetType, ClientBaseRequest data) {
        String url = BuildConfig.API_URL + "/" + packetType.getValue();

        ApiData apiData = apiDataMap.get(packetType);
        switch (apiData.requestType) {
            case GET:
                sendGet(packetType, url, data);
                break;
            case POST:
                sendPost(packetType, url, data);
                break;
        }
    }

    /**
     * The token is read when the task is created, so a later setSessionData does not change a
     * request already built.
     */
    private void sendGet(PacketType packetType, String url, ClientBaseRequest data) {
        url += getRequestString(data);

        Logs.Log("sendGet: " + packetType.getValue() + " / " + url);
        new HttpGetAsyncTask(url, token, result -> {
            Logs.Log("sendGet result " + packetType.getValue() + " / " + result.success + " / " + result.data);
            receive(packetType, result);
        }).execute();
    }

    private void sendPost(PacketType packetType, String url, ClientBaseRequest data) {
        String jsonString = gson.toJson(data);

        Logs.Log("sendPost: " + packetType.getValue() + " / " + jsonString);
        new HttpPostAsyncTask(jsonString, url, token, result -> {
            Logs.Log("sendPost result: " + packetType.getValue() + " / " + result.success + " / " + result.data);
            receive(packetType, result);
        }).execute();
    }

    /**
     * Superclass fields come first, so base-request fields appear before subclass fields in the
     * query. The list holds private and static fields too, and the caller does the filtering.
     */
    public static List<Field> getFieldsTransitively(Class clazz) {
        List<Field> fields = new ArrayList<>();
        if (clazz.getSuperclass() != null) {
            fields.addAll(getFieldsTransitively(
                    clazz.getSuperclass()));
        }

        Collections.addAll(fields, clazz.getDeclaredFields());
        return fields;
    }

    // Builds a "?name=value&..." query from the request's non-null fields
    private String getRequestString(Object data) {
        Uri.Builder builder = new Uri.Builder();
        Class<?> objClass = data.getClass();

        for (Field field : getFieldsTransitively(objClass)) {
            if (field.isSynthetic())
                continue;

            if (field.getName().equals("serialVersionUID"))
                continue;

            if (Modifier.isTransient(field.getModifiers()))
                continue;

            // Starts empty, so a field that cannot be read is still sent as "key=" with an empty
            // value.
            String value = "";
            String key = field.getName();
            try {
                Object object = field.get(data);
                // Null fields are left out of the query entirely.
                if (object == null)
                    continue;

                value = object.toString();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Uses the SerializedName value as the key, matching the name Gson would use in a POST
            // body.
            if (field.isAnnotationPresent(SerializedName.class)) {
                key = field.getAnnotation(SerializedName.class).value();
            }

            // The Uri.Builder has no scheme or path, so the result is just "?a=1&b=2", with keys
            // and values percent-encoded.
            builder.appendQueryParameter(key, value);
        }

        return builder.build().toString();
    }

    /**
     * The list is iterated directly, so a listener must not add or remove listeners from inside
     * onPacket.
     */
    private void notifyListeners(PacketType packetType, ResponseType responseType, Object data) {
        for (onPacketListener listener :
                listeners) {
            listener.onPacket(packetType, responseType, data);
        }
    }

    /**
     * Called on the worker thread, so everything runs inside a post to the main looper and
     * listeners are only ever notified on the main thread.
     */
    private void receive(PacketType packetType, ResponseWrapper wrapper) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!wrapper.success) {
                    notifyListeners(packetType, ResponseType.networkError, null);
                    return;
                }

                ApiData apiData = apiDataMap.get(packetType);
                Object result;
                try {
                    result = gson.fromJson(wrapper.data, apiData.server);
                } catch (JsonParseException e) {
                    result = null;
                }
                // Gson returns null for an empty body; that and a body that does not parse into
                // the response class are reported as parsingError.
                if (result == null) {
                    notifyListeners(packetType, ResponseType.parsingError, null);
                    return;
                }

                notifyListeners(packetType, ResponseType.success, result);
            });
        } catch (Exception e) {
            Log.d("Network: ", e.getLocalizedMessage());
            for (onPacketListener listener : listeners) {
                listener.onPacket(packetType, ResponseType.exception, null);
            }
        }
    }

    /**
     * Duplicates are ignored, so each listener is notified once per response.
     */
    public void addListener(onPacketListener listener) {
        if (listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public void removeListener(onPacketListener listener) {
        if (!listeners.contains(listener))
            return;

        listeners.remove(listener);
    }

    /**
     * Invoked on the HTTP task's worker thread.
     */
    public interface onResultHttpAsync {
        void onResult(ResponseWrapper result);
    }

    /**
     * data is the response body, even for non-200 statuses, and an empty string after an IO
     * failure.
     */
    public static class ResponseWrapper {
        public boolean success;
        public String data;

        public ResponseWrapper(boolean success, String result) {
            this.success = success;
            this.data = result;
        }
    }

    public interface onPacketListener {
        void onPacket(PacketType packetType, ResponseType responseType, Object data);
    }

    /**
     * An inner class, so instances are tied to a NetworkController; they are created in
     * apiDataMap's initializer. receive reads server to parse responses.
     */
    public class ApiData {
        private RequestType requestType;
        private Type client;
        private Type server;

        /**
         * Packets that use this constructor are parsed as the plain ServerBaseResponse.
         */
        public ApiData(RequestType requestType, Type client) {
            this.requestType = requestType;
            this.client = client;
            this.server = ServerBaseResponse.class;
        }

        public ApiData(RequestType requestType, Type client, Type server) {
            this.requestType = requestType;
            this.client = client;
            this.server = server;
        }
    }

    public enum RequestType {POST, GET}

    /**
     * Each value is the path segment appended to API_URL; listeners tell responses apart by the
     * constant, not by the path.
     */
    public enum PacketType {
        session("session"),
        like("video/like"),
        getVideos("video"),
        track("track"),
        getLikedVideos("video/likes"),
        pushToken("push"),
        report("video/report"),
        getCreative("ad"),
        addCoins("coin"),
        removeCoins("coin/spend"),
        getVips("vip"),
        getVip("vip/view"),
        vipProgress("vip/user"),
        getCategories("category"),
        getCategoryVideos("video");

        private final String value;

        PacketType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class RequestWrapper {

    }
}
