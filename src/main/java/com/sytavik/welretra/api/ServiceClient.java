/*
 * Builds a Retrofit implementation of a service interface and holds it for getService. Every
 * instance shares one connection pool, and each instance owns one EncryptionInterceptor. Session,
 * access token and language updates are passed to that interceptor, which applies them to later
 * requests. init must run before any other method, because the interceptor is created during init
 * and the delegating methods would otherwise meet a null field.
 */
package com.sytavik.welretra.api;

import android.content.Context;

import com.sytavik.accountkit.internal.request.Session;
import com.sytavik.welretra.network.NullSafeConverterFactory;
import com.sytavik.welretra.protocol.EncryptionInterceptor;
import com.sytavik.welretra.protocol.GsonFactory;
import com.sytavik.welretra.protocol.ServerUrls;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.ApiResponseDeserializer;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ServiceClient<T> {

  private T service;

  private EncryptionInterceptor helper;

  protected ServiceClient() {
  }

  public void init(Context context, Class<T> serviceClass, boolean anonymous) {
    service = createService(context, serviceClass, anonymous);
  }

  /**
   * Created lazily and held statically, so every client reuses the same pooled connections.
   */
  private static okhttp3.ConnectionPool sharedClient;

  /**
   * Synchronized so that concurrent first calls create only one pool.
   */
  private static synchronized okhttp3.ConnectionPool getSharedClient() {
    if (sharedClient == null) {
      sharedClient = new okhttp3.ConnectionPool();
    }
    return sharedClient;
  }

  protected <T> T createService(Context context, Class<T> serviceClass, boolean anonymous) {
    okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
    logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
    builder.addNetworkInterceptor(logging);
    // Reused if createService runs again on the same instance, so any session already set is kept.
    if (helper == null) {
      helper = new EncryptionInterceptor(context);
    }
    OkHttpClient client = builder.addInterceptor(helper)
        .connectionPool(getSharedClient())
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .cache((okhttp3.Cache) null)
        .build();
    com.google.gson.GsonBuilder gson = GsonFactory.createGson();

    // Register Response Deserializer
    gson.registerTypeAdapter(ApiResponse.class,
        new ApiResponseDeserializer(context, anonymous ? null : helper));

    // For example, init with AnalyticsApi.class targets the tracking server, and any other
    // interface targets the API server.
    String server = ServerUrls.API_SERVER;
    // Analytics APIs use the tracking server, all other APIs use the API server
    if (serviceClass == AnalyticsApi.class) {
      server = ServerUrls.TRACK_SERVER;
    }

    return new Retrofit.Builder()
        .client(client)
        .baseUrl(server)
        .addConverterFactory(new NullSafeConverterFactory())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson.create()))
        .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
        .build()
        .create(serviceClass);
  }

  public void send(Session session, String accessToken) {
    helper.setSession(session, accessToken);
  }

  public void send(Session session) {
    helper.setSession(session);
  }

  /**
   * Returns whatever session was last passed to the interceptor.
   */
  public Session getLastValue(){
    return helper.getSession();
  }

  public void setHost(String accessToken){
    helper.setAccessToken(accessToken);
  }

  public void setMode(int mode) {
        helper.setLanguage(mode);
    }

  public T getService() {
    return service;
  }
}
