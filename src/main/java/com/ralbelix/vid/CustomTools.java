/*
 * Static helpers shared across the app: count and date formatting, video file creation in
 * app-specific external storage, random strings, storage permission checks, sharing, watermarking,
 * install-referrer lookup, query parsing and version comparison. One progress dialog lives in
 * static fields: showLoader creates it, showLoadingProgress updates its bar and cancelLoader
 * closes it, so the other two do nothing until showLoader has run. ApplyWaterMark drives that same
 * dialog from its composer callbacks. On completion it removes the intermediate file, registers
 * the result with the media scanner and sends a download tracking event. Share and ApplyWaterMark
 * both report through Track.
 */
package com.ralbelix.vid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.daasuu.gpuv.egl.filter.GlWatermarkFilter;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.controllers.network.HttpGetAsyncTask;
import com.ralbelix.vid.controllers.network.packets.Track;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.fragments.MainFragment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class CustomTools {

    /**
     * Character pools for the random string helpers: ten digits here, and 62 letters and digits
     * below.
     */
    private final static String numericString = "0123456789";
    private final static String alphaNumericString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789";

    private static final String TAG = "CustomToolsTAG";
    /**
     * Held statically so later calls, including the watermark progress callback, reach the dialog
     * opened by showLoader; each showLoader call replaces the reference.
     */
    public static Dialog determinant_dialog;
    public static ProgressBar determinant_progress;

    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shortens a count to one decimal place with an M or k suffix, using English formatting so the
     * decimal separator is always a dot; 2345678 gives 2.3M, 1500 gives 1.5k and 999 stays 999.
     */
    public static String getReducedNumber(long initialNumber) {
        if (initialNumber >= 1000000) {
            return String.format(Locale.ENGLISH,"%.1f",initialNumber / 1000000f).concat("M");
        } else if (initialNumber >= 1000) {
            return String.format(Locale.ENGLISH,"%.1f",initialNumber / 1000f).concat("k");
        } else {
            return String.valueOf(initialNumber);
        }
    }

    /**
     * Parses a 14-digit year, month, day, hour, minute, second timestamp and rewrites it as day,
     * full English month name, year and 12-hour time with AM or PM; returns null when parsing
     * fails.
     */
    public static String convertToEasyFormat(String strDate) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            SimpleDateFormat output = new SimpleDateFormat("dd MMMM, yyyy hh:mm a", Locale.ENGLISH);
            Date dateFormat = input.parse(strDate);
            return (dateFormat == null) ? null : output.format(dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Timestamp down to milliseconds, used to keep generated video file names distinct.
     */
    private static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS",Locale.ENGLISH);
        Date date = new Date();
        return format.format(date);
    }

    /**
     * Creates an empty mp4 in the ShotVideos folder of the app-specific external files directory,
     * making the folder on first use. mkdir and createNewFile return false when the item already
     * exists, which is only logged. Returns null if external storage is unavailable or the file
     * cannot be created.
     */
    public static File getVideoFile(Context context) {
        File videoFile;
        File folder;
        try {

            File externalFile = context.getExternalFilesDir(null);
            if (externalFile==null){
                Log.e(TAG, "SlipClip: getVideoFile: externalFile is null");
                return null;
            }

            folder = new File(externalFile.getAbsolutePath() + "/ShotVideos");
            Log.i(TAG, "SlipClip: getVideoFile: Folder created: " + folder.mkdir());

            String videoName = "kaymra_video_" + CustomTools.getCurrentTime() + ".mp4";
            videoFile = new File(folder, videoName);
            Log.i(TAG, "SlipClip: getVideoFile: File created: " + videoFile.createNewFile());

        } catch (IOException ex) {
            Log.e(TAG, "SlipClip: getVideoFilePath: IOException: " + ex);
            return null;
        }
        return videoFile;
    }

    public static File getVideoFileTranscoded(Context context, String path) {
        File videoFile;
        File folder;
        try {
            // Keeps only the last path segment including its leading slash, so /a/b/clip.mp4
            // becomes /clip.mp4_transcoded.mp4, which File then resolves inside ShotVideos.
            path = path.substring(path.lastIndexOf("/"));
            path = path.concat("_transcoded.mp4");
            File externalFile = context.getExternalFilesDir(null);
            if (externalFile==null){
                Log.e(TAG, "SlipClip: getVideoFileTranscoded: externalFile is null");
                return null;
            }

            folder = new File(externalFile.getAbsolutePath() + "/ShotVideos");
            Log.i(TAG, "SlipClip: getVideoFileTranscoded: Folder created: " + folder.mkdir());

            videoFile = new File(folder, path);
            Log.i(TAG, "SlipClip: getVideoFileTranscoded: File created: " + videoFile.createNewFile());

        } catch (IOException ex) {
            Log.e(TAG, "SlipClip: getVideoFileTranscoded: IOException: " + ex);
            return null;
        }
        return videoFile;
    }

    /**
     * Builds a string of i random digits, so i = 4 could give 0391 and i = 0 gives an empty
     * string; a new Random is made on each call.
     */
    public static String getRandomStringNumeric(int i) {
        StringBuilder sb = new StringBuilder(i);
        Random random = new Random();
        for (int index = 0; index < i; index++) {
            sb.append(CustomTools.numericString.charAt(random.nextInt(CustomTools.numericString.length())));
        }
        return String.valueOf(sb);
    }

    /**
     * Same as getRandomStringNumeric but draws from the 62 letters and digits.
     */
    public static String getRandomStringAlphaNumeric(int i) {
        StringBuilder sb = new StringBuilder(i);
        Random random = new Random();
        for (int index = 0; index < i; index++) {
            sb.append(CustomTools.alphaNumericString.charAt(random.nextInt(CustomTools.alphaNumericString.length())));
        }
        return String.valueOf(sb);
    }

    /**
     * Opens the shared progress dialog with no title and a rounded white background. The two flags
     * can only turn cancelling off; when they are true the Dialog defaults stay.
     */
    public static void showLoader(Context context, boolean isCancelOnTouchOutside, boolean isCancelable) {
        determinant_dialog = new Dialog(context);
        determinant_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        determinant_dialog.setContentView(R.layout.item_determinant_progress_layout);
        determinant_dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.d_round_white_background));
        determinant_progress = determinant_dialog.findViewById(R.id.pbar);

        if (!isCancelOnTouchOutside)
            determinant_dialog.setCanceledOnTouchOutside(false);
        if (!isCancelable)
            determinant_dialog.setCancelable(false);

        determinant_dialog.show();
    }

    /**
     * Sets the bar of the dialog opened by showLoader; does nothing before showLoader or after
     * cancelLoader, since determinant_progress is null then.
     */
    public static void showLoadingProgress(int progress) {
        if (determinant_progress!=null) {
            determinant_progress.setProgress(progress);
        }
    }

    public static void cancelLoader(){
        if (determinant_dialog!=null) {
            // Clearing the bar first stops late progress callbacks from updating a closed dialog.
            // determinant_dialog keeps its reference, so repeated calls cancel the same dialog
            // again.
            determinant_progress = null;
            determinant_dialog.cancel();
        }
    }

    /**
     * Asks through Dexter for write access to external storage; the outcome reaches only the given
     * listener.
     */
    public static void requestStoragePermissions(Context context, CompositeMultiplePermissionsListener permissionListener) {
        Dexter.withContext(context)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(permissionListener).check();
    }

    /**
     * Before Android 6.0 permissions are granted at install, so only newer versions need a runtime
     * check.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Builds a Firebase dynamic link to the clip's id, appends an ofl fallback parameter and
     * offers the link through the system share chooser. It then sends a share tracking event with
     * the category, duration and id. The bookmark, main and categories modes also add the source
     * screen; any other mode sends no source. An exception at any step skips the remaining steps
     * and only logs its message.
     */
    public static void Share(ContentData contentData, Activity activity, MainFragment.Mode mode) {
        try {
            String link = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse("https://clipshare.example/view?id=" + contentData.getId()))
                    .setDomainUriPrefix("https://s.clipshare.example/view/")
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder()
                                    .build())
                    .buildDynamicLink()
                    .getUri().toString();
            link += "&ofl=https://clipshare.example/";


            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            String shareSub = "TipTop";
            myIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            myIntent.putExtra(Intent.EXTRA_TEXT, "\nWatch the best of the best video!\n\n" + link + "\n\n");
            activity.startActivity(Intent.createChooser(myIntent, "Share with"));
            HashMap<String, Object> params = new HashMap<>();
            params.put("video_type", ContentData.categoryToString(contentData.getCategory()));
            params.put("video_length", contentData.getDuration());
            params.put("video_id", contentData.getId());

            if (mode == MainFragment.Mode.bookmark) {
                params.put("source", "bookmark");
            } else if (mode == MainFragment.Mode.main) {
                params.put("source", "main");
            } else if (mode == MainFragment.Mode.categories) {
                params.put("source", "categories");
            }

            Track track = new Track(Track.Action.share);
            track.setParams(params);
            track.send();
        } catch (Exception e) {
            Logs.Log(e.getMessage(), Logs.LogType.error);
        }
    }

    /**
     * Re-encodes the downloaded video with the logo resource, scaled to 180 by 180 pixels, in the
     * bottom right corner. The source is the video name plus nw.mp4 and the output is the video
     * name plus .mp4, both in the same folder under external storage. The source is deleted after
     * either success or failure.
     */
    public static void ApplyWaterMark(ContentData contentData, final Activity activity) {
        Bitmap bm_logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wm);
        int width = 180;
        int height = 180;
        bm_logo = Bitmap.createScaledBitmap(bm_logo, width, height, false);

        final GlWatermarkFilter filter = new GlWatermarkFilter(
                bm_logo,
                GlWatermarkFilter.Position.RIGHT_BOTTOM
        );


        new GPUMp4Composer(
                Environment.getExternalStorageDirectory() + "/TipTop/" + contentData.getVideoName() + "nw.mp4",
                Environment.getExternalStorageDirectory() + "/TipTop/" + contentData.getVideoName() + ".mp4")
                .filter(filter)
                .listener(new GPUMp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        // Maps composer progress from 0..1 onto 50..100 of the loader bar; for
                        // example 0.5 gives 25 + 50 = 75.
                        int preP = (int) (progress * 100 / 2);
                        CustomTools.showLoadingProgress(preP + 50);
                    }

                    @Override
                    public void onCompleted() {
                        // Posted to the UI thread because the dialog and the toast must be touched
                        // there.
                        activity.runOnUiThread(() -> {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("video_type", ContentData.categoryToString(contentData.getCategory()));
                            params.put("video_length", contentData.getDuration());
                            params.put("video_id", contentData.getId());

                            Track track = new Track(Track.Action.download);
                            track.setParams(params);
                            track.send();
                            CustomTools.cancelLoader();
                            // Removes the un-watermarked source, then registers the finished file
                            // so gallery apps can list it.
                            deleteNWFile(contentData);
                            scanFile(contentData, activity);
                            CustomTools.showToast(activity, "Video downloaded!");
                        });
                    }

                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        activity.runOnUiThread(() -> {
                            try {
                                deleteNWFile(contentData);
                                CustomTools.cancelLoader();
                                Toast.makeText(activity, "Try Again", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                // Something went wrong.
                            }
                        });
                    }
                })
                .start();
    }

    /**
     * Deletes the un-watermarked intermediate file if present; the result of delete is ignored.
     */
    public static void deleteNWFile(ContentData contentData) {
        File file = new File(Environment.getExternalStorageDirectory() + "/TipTop/" + contentData.getVideoName() + "nw.mp4");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Asks the media scanner to index the watermarked output; the completion callback does
     * nothing.
     */
    public static void scanFile(ContentData contentData, Activity activity) {
        MediaScannerConnection.scanFile(activity,
                new String[]{Environment.getExternalStorageDirectory()+"/TipTop/"+contentData.getVideoName()+".mp4"},
                null,
                (path, uri) -> {
                });
    }

    /**
     * Sends a GET to the install postback endpoint with subid appended as given, without encoding;
     * the response is ignored.
     */
    public static void installPostback(String subid){
        String link= "https://www.pbterra.com/name/APP_ACCOUNT/at?subid_short="+subid;
        new HttpGetAsyncTask(link, null,
                value -> {
                }).execute();
    }

    public interface ReflinkListener{
        void onReflink(String reflink);
    }
    /**
     * Calls the listener with the referrer URL, or with "" on a RemoteException, an unsupported or
     * unavailable service, or a disconnect. Other response codes never call it, and a disconnect
     * before the setup has finished can call it a second time with "". The connection is ended
     * once the setup has finished.
     */
    public static void getReflink(Context context, ReflinkListener reflinkListener){
        InstallReferrerClient referrerClient;

        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK: {
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            reflinkListener.onReflink(response.getInstallReferrer());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            reflinkListener.onReflink("");
                        }

                        break;
                    }
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED: {
                        reflinkListener.onReflink("");
                        // API not available on the current Play Store app.
                        break;
                    }
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE: {
                        reflinkListener.onReflink("");
                        // Connection could not be established.
                        break;
                    }
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                reflinkListener.onReflink("");
            }
        });
    }

    /**
     * Splits a query string on & and each pair at its first =, URL-decoding both sides as UTF-8.
     * a=1&b=x%20y gives a to 1 and b to x y, t=a=b gives t to a=b, and a repeated key keeps its
     * last value.
     */
    public static HashMap<String,String> splitQuery(String query) throws UnsupportedEncodingException {
        HashMap<String, String> query_pairs = new HashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * Returns the device zone's standard UTC offset in whole hours, without daylight saving;
     * fractions are dropped, so +5:30 gives 5.
     */
    public static int getTimezone(){
        GregorianCalendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        return (int) TimeUnit.HOURS.convert(timeZone.getRawOffset(), TimeUnit.MILLISECONDS);
    }

    /**
     * True when the installed version name sorts before the given version after both are
     * normalised; returns false if the package info cannot be read.
     */
    public static boolean isVersionOutdated(String toBeCheckedVersion, Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        String version = info.versionName;

        return normalisedVersion(version).compareTo(normalisedVersion(toBeCheckedVersion)) < 0;
    }

    /**
     * Uses a dot separator and width 4, so 7.0 becomes three spaces, 7, three spaces, 0.
     */
    public static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    // Pads every part to a fixed width so versions compare correctly as strings
    public static String normalisedVersion(String version, String sep, int maxWidth) {
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // %4s pads on the left with spaces, so 7.9 gives "   7   9" and 7.10 gives "   7  10".
            // The space sorts before 1, which places 7.9 first. A version with fewer parts is a
            // prefix of the longer one and sorts first, and parts longer than maxWidth are not
            // truncated.
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }
}
