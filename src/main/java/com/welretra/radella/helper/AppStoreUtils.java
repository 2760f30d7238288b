/*
 * Sends the user to the app's store listing and decides whether the store page shows a version
 * other than the hard-coded one. checkPlayStoreAsync emits a loading item, then runs
 * fetchPlayStoreStatus on the IO scheduler. That method consults a cached flag and a day marker in
 * UserPrefs before it scrapes the page in fetchLatestVersion, so later calls on the same UTC day
 * skip the network. The upgrade helpers separately store and compare the version code of an
 * UpgradeResult whose flag is 1.
 */
package com.welretra.radella.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.sytavik.accountkit.internal.util.ServerSetting;
import com.sytavik.welretra.cache.UserPrefs;
import com.sytavik.welretra.network.HttpClients;
import com.sytavik.welretra.protocol.model.UpgradeResult;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;

import java.io.BufferedReader;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.Response;

public class AppStoreUtils {

    /**
     * Uses the market: link only when exactly one resolving activity comes from the store package
     * and starting it does not throw; otherwise it opens the https page, and a failure there is
     * only logged.
     */
    public static void openAppStore(Context context) {
        Intent intent = buildViewIntent("market://details?id=", "com.silkroadpk.meelan");

        if(hasInstalledHandler(context, intent, "com.android.vending")) {
            try {
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                //ignore.
            }
        }

        intent = buildViewIntent("https://play.google.com/store/apps/details?id=", "com.silkroadpk.meelan");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Observable<Resource<Boolean>> checkPlayStoreAsync(Context context) {
        // fromCallable runs the check again for each subscription on an IO thread, and startWith
        // makes loading(false) the first item every subscriber sees.
        return Observable.fromCallable(() -> fetchPlayStoreStatus(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .startWith(Resource.loading(false));
    }

    private static Resource<Boolean> fetchPlayStoreStatus(Context context) {
        // A stored true is checked before the day marker, so once a differing page version has
        // been seen no more requests are made.
        if (isStoredVersionLatest(context))
            return Resource.success(true);
        else if (isCheckedToday(context)) {
            return Resource.success(false);
        } else {
            Resource<Boolean> resource = fetchLatestVersion();
            // The day is marked even when the fetch failed, so errors are not retried until the
            // next UTC day.
            markCheckedToday(context);
            if (resource.status == Status.SUCCESS && Boolean.TRUE.equals(resource.data)) {
                // Only true is cached; a false result stays uncached and is checked again on a
                // later day.
                UserPrefs.putBooleanPref(context, Long.MAX_VALUE, "google_play", "3.2.4", resource.data);
            }

            return resource;
        }
    }

    private static boolean isCheckedToday(Context context) {
        long lastCheck = UserPrefs.getLongPref(context, Long.MAX_VALUE, "google_play", "check", 0l);
        long today = todayMillis();
        // The default of 0 never equals a current day start, so without a stored marker the page
        // is fetched.
        return today == lastCheck;
    }

    private static long todayMillis() {
        long now = System.currentTimeMillis();
        // Drops the remainder of one day's milliseconds, giving the start of the UTC day: now =
        // 90,000,000 yields 86,400,000.
        long todayStart = now - (now % TimeUnit.DAYS.toMillis(1));
        return todayStart;
    }

    private static void markCheckedToday(Context context) {
        UserPrefs.putLongPref(context, Long.MAX_VALUE, "google_play", "check", todayMillis());
    }

    public static boolean isStoredVersionLatest(Context context) {
        boolean isLatest = UserPrefs.getBooleanPref(context, Long.MAX_VALUE, "google_play", "3.2.4", false);
        return isLatest;
    }

    private static Resource<Boolean> fetchLatestVersion() {
        final String GOOGLE_PLAY_STORE_GAME_URL = "https://play.google.com/store/apps/details?id=com.silkroadpk.meelan";
        final Request request = new Request.Builder()
                .url(ServerSetting.url(GOOGLE_PLAY_STORE_GAME_URL))
                .removeHeader("User-Agent")
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.4; HTC D820u Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.89 Mobile Safari/537.36")
                .header("Referer", "https://www.google.com")
                .build();

        Response response = null;
        try {
            response = HttpClients.getDefaultClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return Resource.error(response.message(), false);
            }

            // Captures a version of three single digits separated by dots inside the span, and
            // only the first matching line decides.
            Pattern p = Pattern.compile("<span class=\"htlgb\">\\W*(\\d\\.\\d\\.\\d)\\W*</span>");
            BufferedReader bufferedReader = new BufferedReader(response.body().charStream());
            String line;
            // Because the body is read line by line, the span and its version must sit on one line
            // to match.
            while ((line = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    Matcher m = p.matcher(line);

                    if (m.find()) {
                        String val = m.group(1);
                        // True means the page version differs from the hard-coded one.
                        return Resource.success(!"3.2.4".equals(val));
                    }
                }
            }

            // A page with no matching version counts as success with false.
            return Resource.success(false);
        } catch (Exception e) {
            // Any failure, including a network error or a missing body, becomes an error resource
            // carrying false.
            return Resource.error(e.getLocalizedMessage(), false);
        } finally {
			if (response != null) {
				// Runs on every return path, including the early returns inside the loop.
				okhttp3.internal.Util.closeQuietly(response);
			}
        }
    }



    public static void saveUpgradeVersion(Context context, UpgradeResult result) {
        // Only a result with flag 1 is recorded; any other result leaves the stored code
        // unchanged.
        if(result.upgradeflag == 1) {
            UserPrefs.putLongPref(context, Long.MAX_VALUE, "upgrade", "version", result.upgradeversioncode);
        }
    }

    public static boolean isUpgradeSaved(Context context, UpgradeResult result) {
        if(result.upgradeflag == 1) {
            // The default of -1 keeps a code that was never saved from matching, unless the code
            // itself is -1.
            long latestVersion = UserPrefs.getLongPref(context, Long.MAX_VALUE, "upgrade", "version", -1L);
            if(latestVersion == result.upgradeversioncode)
                return true;
        }

        return false;
    }

    /**
     * With an empty package name any handler passes. Otherwise exactly one resolving activity must
     * belong to that package, and two or more matches, or a ResolveInfo whose package cannot be
     * read, give false.
     */
    private static boolean hasInstalledHandler(Context context, Intent intent, String checkPkgName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if(list.size() <= 0 ) {
            return false; //No handler found matched.
        }

        if(TextUtils.isEmpty(checkPkgName))
            return true; //match any

        int matchedCount = 0;
        for(int i=0; i<list.size(); ++i) {
            ResolveInfo resolveInfo = list.get(i);

            String pkgName = null;
            try {
                pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            } catch (Exception e) {
                return false;
            }
            if(checkPkgName.equals(pkgName))
                ++ matchedCount;
        }

        return (matchedCount == 1);
    }

    private static Intent buildViewIntent(String uriSchema, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriSchema  + url));
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
