/*
 * Builds the Retrofit client for file uploads and wraps it in calls for images, thumbnails and
 * archives. init must run first, because every upload call goes through the api field it sets.
 * Each request passes through an interceptor that adds a random id and its MD5 sign when the URL
 * has no id, and then adds version headers. The base URL comes from the configured file server
 * when that value is present and usable, and otherwise from the built-in upload server.
 */
package com.sytavik.welretra.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.network.CountingRequestBody;
import com.sytavik.welretra.network.LoggingConverterFactory;
import com.sytavik.welretra.network.NullSafeConverterFactory;
import com.sytavik.welretra.network.ProgressTracker;
import com.sytavik.welretra.protocol.AppVersionInterceptor;
import com.sytavik.welretra.protocol.GsonFactory;
import com.sytavik.welretra.protocol.ServerUrls;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.ApiResponseDeserializer;

import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

  private FileUploadApi api;

  public FileUploadApi getApi() {
    return api;
  }

  /**
   * Write and read timeouts are 60 seconds, longer than the 15-second connect timeout, so large
   * bodies have time to transfer. Passing a null cache turns off response caching.
   */
  public void init(Context context) {
    okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
    logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
    OkHttpClient client = new OkHttpClient().newBuilder()
        .addNetworkInterceptor(logging)
        .addInterceptor(new SignInterceptor(context))
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .cache((okhttp3.Cache) null)
        .build();
    com.google.gson.GsonBuilder gson = GsonFactory.createGson();

    // Register Response Deserializer
    gson.registerTypeAdapter(ApiResponse.class, new ApiResponseDeserializer(context, null));
    Retrofit retrofit;
    // Any exception while building with the configured server, such as Retrofit rejecting a
    // malformed base URL, leads to a second build against the built-in upload server.
    try {
      retrofit = buildRetrofit(context, client, gson, true);
    } catch (Exception e) {
      retrofit = buildRetrofit(context, client, gson, false);
    }
    api = retrofit.create(FileUploadApi.class);
  }

  /**
   * With useServer false, the built-in upload server is used directly. With useServer true, the
   * configured file server is used unless it is empty. Retrofit tries converter factories in
   * order, and Gson accepts any type, so Gson must stay last or the two custom factories would
   * never be consulted.
   */
  private static Retrofit buildRetrofit(Context context,
      OkHttpClient client, com.google.gson.GsonBuilder gson,
      boolean useServer) {
    // read config fileServerIp
    String server = ServerUrls.UPLOAD_SERVER;
    if (useServer) {
      server = ConfigRepository.getInstance(context).getFileServerIp();
      if (TextUtils.isEmpty(server)) {
        server = ServerUrls.UPLOAD_SERVER;
      }
    }
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(server)
        .addConverterFactory(new NullSafeConverterFactory())
        .addConverterFactory(new LoggingConverterFactory())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson.create()))
        .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
        .build();
  }


  /**
   * Type 0 sends no type query parameter; the thumbnail and archive calls send 1 and 2.
   */
  public io.reactivex.Observable<ApiResponse<MediaUploadResult>> uploadImage(File file) {
    return uploadFile(file, "image/*", 0);
  }

  public io.reactivex.Observable<ApiResponse<MediaUploadResult>> uploadThumbnail(File file) {
    return uploadFile(file, "image/*", 1);
  }

  public io.reactivex.Observable<ApiResponse<MediaUploadResult>> uploadArchive(File file) {
    return uploadFile(file, "gz", 2);
  }

  private io.reactivex.Observable<ApiResponse<MediaUploadResult>> uploadFile(File file, String fileType,
      int type) {
    return uploadFileWithProgress(file, fileType, type, null);
  }

  /**
   * Returns a cold Observable: nothing is sent, and the file is not read, until someone
   * subscribes.
   */
  private io.reactivex.Observable<ApiResponse<MediaUploadResult>> uploadFileWithProgress(File file, String fileType,
      int type, ProgressTracker<CountingRequestBody> progressTracker) {
    RequestBody fileBody = RequestBody.create(MediaType.parse(fileType), file);
    // When a tracker is given, the file body is wrapped so that its bytes are counted as they are
    // written.
    if (progressTracker != null) {
      fileBody = new CountingRequestBody(fileBody, progressTracker);
    }
    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
    String filename = file.getName();
    // The description part is the file name sent as form text, so the server gets the name in two
    // places.
    RequestBody description = RequestBody.create(MultipartBody.FORM, filename);
    io.reactivex.Observable<ApiResponse<MediaUploadResult>> call;
    // For example, uploadThumbnail reaches here with type 1 and posts to files?type=1, while
    // uploadImage with type 0 posts to files with no type parameter.
    if (type == 0) {
      call = api.uploadFile(description, body);
    } else {
      call = api.uploadFileWithType(description, body, String.valueOf(type));
    }
    return call;
  }

  /**
   * Application interceptor, so it runs before the logging network interceptor sees the request.
   */
  private static class SignInterceptor extends AppVersionInterceptor {
    SignInterceptor(Context context) {
      super(context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      HttpUrl encodedUrl = request.url();
      String id = encodedUrl.queryParameter("id");
      // An id already present in the URL, as uploadSlice can supply, is left untouched together
      // with its sign.
      if (TextUtils.isEmpty(id)) {
        Pair<String, String> sign = SignUtil.generateSign();
        // If generateSign returned null, the request goes out without id or sign.
        if (sign != null) {
          encodedUrl = encodedUrl.newBuilder()
              .addQueryParameter("id",sign.first)
              .addQueryParameter("sign",sign.second)
              .build();
        }
      }
      Request.Builder newRequest = request.newBuilder().url(encodedUrl);

      // Version headers are added to every request, whether or not it was signed.
      addVersionHeaders(newRequest);

      return chain.proceed(newRequest.build());
    }
  }

  public static class SignUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Writes each byte as two lowercase hex digits, high nibble first. For example, byte -1 gives
     * v = 255, which becomes "ff", and byte 0x0A becomes "0a", so n bytes give 2n characters.
     */
    static String toHex(byte[] seed) {
      char[] chars = new char[2 * seed.length];
      for (int i = 0; i < seed.length; ++i) {
        int v = seed[i] & 0xFF;
        chars[i * 2] = HEX_DIGITS[v >>> 4];
        chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
      }
      return new String(chars);
    }

    // The sign is the MD5 hex of the random id followed by the shared key.
    public static Pair<String, String> generateSign() {
      SecureRandom rand = new SecureRandom();
      // 18 seed bytes give a 36-character hex id, and the MD5 digest of 16 bytes gives a
      // 32-character sign.
      byte[] seed = rand.generateSeed(18);
      String id = toHex(seed);
      StringBuilder sb = new StringBuilder(id);
      sb.append("SIGN_KEY_PLACEHOLDER");
      try {
        byte[] bytes = sb.toString().getBytes("utf-8");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(bytes, 0, bytes.length);
        byte[] dig = md5.digest();
        return new Pair<>(id, toHex(dig));
      } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
      // Only reached when UTF-8 or MD5 is unavailable; callers treat null as "no sign".
      return null;
    }
  }
}
