package com.sytavik.welretra.api;

import android.content.Context;

import com.sytavik.accountkit.internal.request.Session;
import com.sytavik.welretra.network.NullSafeConverterFactory;
import com.sytavik.welretra.protocol.EncryptionInterceptor;
import com.sytavik.welretra.protocol.GsonFactory;
import com.sytavik.welretra.protocol.ServerUrls;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.ApiResponseDeserializer;

import f.n;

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

  private static okhttp3.j sharedClient;

  private static synchronized okhttp3.j getSharedClient() {
    if (sharedClient == null) {
      sharedClient = new okhttp3.j();
    }
    return sharedClient;
  }

  protected <T> T createService(Context context, Class<T> serviceClass, boolean anonymous) {
    okhttp3.a.a_2 logging = new okhttp3.a.a_2();
    logging.a(okhttp3.a.a_2.a_3.NONE);
    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
    builder.b(logging);
    if (helper == null) {
      helper = new EncryptionInterceptor(context);
    }
    OkHttpClient client = builder.a(helper)
        .a(getSharedClient())
        .a(15, TimeUnit.SECONDS)
        .c(15, TimeUnit.SECONDS)
        .b(15, TimeUnit.SECONDS)
        .a((okhttp3.c_2) null)
        .build();
    com.google.a.g gson = GsonFactory.createGson();

    // Register Response Deserializer
    gson.a(ApiResponse.class,
        new ApiResponseDeserializer(context, anonymous ? null : helper));

    String server = ServerUrls.API_SERVER;
    // Analytics APIs use the tracking server, all other APIs use the API server
    if (serviceClass == AnalyticsApi.class) {
      server = ServerUrls.TRACK_SERVER;
    }

    return new n.a_2()
        .a(client)
        .a(server)
        .a(new NullSafeConverterFactory())
        .a(f.b.a.a_2.a(gson.a()))
        .a(f.a.a.h.a())
        .a()
        .a(serviceClass);
  }

  public void send(Session session, String accessToken) {
    helper.setSession(session, accessToken);
  }

  public void send(Session session) {
    helper.setSession(session);
  }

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
