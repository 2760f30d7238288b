/*
 * Caches the server's app configuration in a separate preferences file per language and exposes it
 * as Rx streams. fetchConfigAndCache requests the config and, on a valid response, stores the
 * whole config along with the file server URL and the show-game flag; loadCachedConfig reads the
 * stored config and errors when there is none. getConfig only reads the cache, getScaledConfig
 * falls back to the network on a cache miss and scales the video values, and prefetchConfig
 * refreshes the cache in the background. The language used as the key is read from LocaleManager
 * on each call.
 */
package com.sytavik.welretra.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.protocol.GsonFactory;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.ConfigParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.LocaleManager;
import com.sytavik.welretra.util.PreferenceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

public class ConfigRepository {

    private Context appContext;
    private Gson gson;

    public ConfigRepository(Context context) {
        this.appContext = context.getApplicationContext();
        this.gson = GsonFactory.createGson().create();
    }

    /**
     * Returns the instance held by the application object, which must implement AppComponent or
     * the cast fails.
     */
    public static ConfigRepository getInstance(Context context) {
        return ((AppComponent)context.getApplicationContext()).getUserConfig();
    }

    /**
     * Language 1 uses the en_config file and any other value uses ar_config; the config is stored
     * as JSON under "config". Write failures are printed and ignored.
     */
    private void saveConfig(int mode, AppConfig value) {
        String key = (mode == 1) ? "en_config" : "ar_config";
        try {
            SharedPreferences pref = PreferenceHelper.getPrefs(appContext, key);
            pref.edit().putString("config", gson.toJson(value)).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored for this language or the JSON can't be parsed.
     */
    private AppConfig loadConfig(int mode) {
        String key = (mode == 1) ? "en_config" : "ar_config";

        String config=null;

        SharedPreferences pref = PreferenceHelper.getPrefs(appContext, key);
        config = pref.getString("config", null);

        if(TextUtils.isEmpty(config)) {
            return null;
        }

        try {
            return gson.fromJson(config, AppConfig.class);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the current language from LocaleManager; callers use it as both the cache key and
     * the request language.
     */
    private int getVersionCode() {
        return LocaleManager.getLanguage(appContext);
    }

    private Observable<ApiResponse<AppConfig>> fetchConfig(String versioncode, int language) {
        ConfigParam config_param = new ConfigParam();
        config_param.language = language;
        config_param.versioncode = versioncode;

        return ((AppComponent)appContext.getApplicationContext()).getAccountApi().fetchAppConfig(config_param).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Emits the cached config as a success, or an error when none is stored; that error is what
     * lets callers switch to fetchConfigAndCache through onErrorResumeNext.
     */
    private Observable<ApiResponse<AppConfig>> loadCachedConfig(final int language) {
        return Observable.create(new ObservableOnSubscribe<ApiResponse<AppConfig>>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponse<AppConfig>> emitter) throws Exception {
                AppConfig app_conf = loadConfig(language);
                if(app_conf != null) {
                    emitter.onNext(ApiResponse.ofSuccess("", app_conf));
                    emitter.onComplete();
                }else {
                    emitter.onError(new IllegalAccessError(""));
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Only a response with code 0, data and a config inside counts as valid, and it is cached
     * before being emitted. Anything else becomes an error, so callers handle invalid and failed
     * responses the same way.
     */
    private Observable<ApiResponse<AppConfig>> fetchConfigAndCache(final int language, String versioncode) {
        return fetchConfig(versioncode, language).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<ApiResponse<AppConfig>, ObservableSource<ApiResponse<AppConfig>>>() {
            @Override
            public ObservableSource<ApiResponse<AppConfig>> apply(ApiResponse<AppConfig> response) throws Exception {

                if(response.getCode() == 0 && response.getData() != null && response.getData().config != null) {
                    saveConfig(language, response.getData());
                    saveFileServerUrl(response.getData().config);
                    saveShowGame(response.getData().config);
                    return Observable.just(response);
                }

                return Observable.error(new IllegalArgumentException(""));
            }
        });
    }

    /**
     * Trims the configured address and keeps it only when it has an http or https scheme, adding
     * '/' when the last character isn't one. Anything else, including a missing commonconfig that
     * throws, gives an empty string.
     */
    private String getFileServerUrl(AppConfig.Config config) {
        String fileserverurl=null;
        try {
            fileserverurl = config.commonconfig.fileserverip.trim();
            if(!TextUtils.isEmpty(fileserverurl)&&isHttpUrl(fileserverurl)) {
                int last_index = fileserverurl.length() - 1;
                if (fileserverurl.charAt(last_index) != '/') {
                    fileserverurl += '/';
                }
            }else{
                fileserverurl=null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(null == fileserverurl){
            fileserverurl="";
        }

        return fileserverurl;
    }

    private void saveFileServerUrl(AppConfig.Config config) {

        String fileserverurl = getFileServerUrl(config);

        UserPrefs.putStringPref(appContext, Long.MAX_VALUE, "common_config", "fileserverip", fileserverurl);
    }

    private static boolean isHttpUrl(String urlOrNull) {
        String scheme = Uri.parse(urlOrNull).getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * Returns the stored URL only when it is non-empty and has an http or https scheme; otherwise
     * it returns an empty string.
     */
    public String getFileServerIp() {

        try {
            String fileserverurl = UserPrefs.getStringPref(appContext, Long.MAX_VALUE, "common_config", "fileserverip");
            if(!TextUtils.isEmpty(fileserverurl)&&isHttpUrl(fileserverurl)) {
                return fileserverurl;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Skipped when commonconfig is null, so the previously stored flag stays.
     */
    private void saveShowGame(AppConfig.Config config){
        if(config.commonconfig != null){
            UserPrefs.putBooleanPref(appContext, Long.MAX_VALUE, "common_config", "showgame", config.commonconfig.showgame);
        }
    }

    /**
     * Defaults to false when no flag has been stored.
     */
    public boolean isShowGame() {
        return UserPrefs.getBooleanPref(appContext, Long.MAX_VALUE, "common_config", "showgame", false);
    }

    /**
     * Reads the cache only. A cache miss, which loadCachedConfig signals as an error, reaches the
     * subscriber as an error rather than as code -1; a cached config without its inner config
     * gives code -1. defer reads the language at subscription time.
     */
    public Observable<ApiResponse<AppConfig.Config>> getConfig() {
        return Observable.defer(new Callable<ObservableSource<? extends  ApiResponse<AppConfig.Config>>>() {
            @Override
            public ObservableSource<? extends  ApiResponse<AppConfig.Config>> call() throws Exception {
                return loadCachedConfig(getVersionCode()).map(new io.reactivex.functions.Function<ApiResponse<AppConfig>, ApiResponse<AppConfig.Config>>() {
                    @Override
                    public ApiResponse<AppConfig.Config> apply(ApiResponse<AppConfig> response) throws Exception {
                        if(response.getCode() == 0 && response.getData() != null && response.getData().config != null) {
                            return ApiResponse.ofSuccess("", response.getData().config);
                        }else{
                            return ApiResponse.ofCode(-1);
                        }
                    }
                });
            }
        });

    }

    /**
     * Tries the cache first; on a miss the config is fetched and cached, and a failed fetch
     * becomes code -1. A valid result has its video values scaled before it is emitted.
     */
    public Observable<ApiResponse<AppConfig.Config>> getScaledConfig() {
        return Observable.defer(new Callable<ObservableSource<? extends ApiResponse<AppConfig.Config>>>() {
            @Override
            public ObservableSource<? extends ApiResponse<AppConfig.Config>> call() throws Exception {
                int version = getVersionCode();
                return loadCachedConfig(version).onErrorResumeNext(fetchConfigAndCache(version, "").onErrorReturnItem(ApiResponse.ofCode(-1)))
                        .map(new io.reactivex.functions.Function<ApiResponse<AppConfig>, ApiResponse<AppConfig.Config>>() {
                            @Override
                            public ApiResponse<AppConfig.Config> apply(ApiResponse<AppConfig> response) throws Exception {
                                if(response.getCode() == 0 && response.getData() != null && response.getData().config != null) {
                                    return ApiResponse.ofSuccess("", scaleBitrates(response.getData().config));
                                }else{
                                    return ApiResponse.ofCode(-1);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Multiplies the values in place by 1000, so a bitrate of 800 becomes 800000 and a duration of
     * 15 becomes 15000. The stored config stays unscaled because saveConfig runs before this map,
     * and each call scales a freshly parsed object.
     */
    private AppConfig.Config scaleBitrates(AppConfig.Config config) {

        if(config != null ) {

            if(config.videocompresslist != null && !config.videocompresslist.isEmpty()) {
                for (AppConfig.VideoCompress videocompress : config.videocompresslist) {
                    videocompress.originbitrate*=1000;
                    videocompress.bitrate*=1000;
                }
            }

            if(config.videorecordlist != null && !config.videorecordlist.isEmpty()) {
                for (AppConfig.VideoRecord videorecord : config.videorecordlist) {
                    videorecord.bitrate*=1000;
                    videorecord.duration*=1000;
                }
            }
        }

        return config;
    }


    /**
     * Refreshes the config in the background and drops the result. With a cached config, its
     * versioncode goes to the server and a failed fetch becomes code -1. With no cache, the fetch
     * is sent with an empty versioncode, and its errors go to the empty error handler.
     */
    public void prefetchConfig() {
        final int versioncode = getVersionCode();

        loadCachedConfig(versioncode).flatMap(new io.reactivex.functions.Function<ApiResponse<AppConfig>, ObservableSource<? extends Object>>() {
            @Override
            public ObservableSource<? extends Object> apply(ApiResponse<AppConfig> response) throws Exception {
                return fetchConfigAndCache(versioncode, response.getData().versioncode).onErrorReturnItem(ApiResponse.ofCode(-1));
            }
        }).onErrorResumeNext(fetchConfigAndCache(versioncode, "")).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
