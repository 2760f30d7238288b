/*
 * Hands Glide's setup to one GlideLib instance created in the constructor. The only exception is
 * component registration, where a fresh OkHttpGlideModule registers first and GlideLib second.
 * Manifest parsing follows GlideLib's choice, and no module is excluded.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sytavik.welretra.lib.GlideLib;
import com.sytavik.welretra.lib.OkHttpGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The module glue that Glide's annotation processor generates for the app's AppGlideModule
 * (GlideLib) and its LibraryGlideModule (OkHttpGlideModule). Glide finds this class by name.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final GlideLib appGlideModule;

  GeneratedAppGlideModuleImpl() {
    appGlideModule = new GlideLib();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    // OkHttpGlideModule runs before GlideLib, so GlideLib's registrations are made last. Swapping
    // these two lines changes that order.
    new OkHttpGlideModule().registerComponents(context, glide, registry);
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // Glide uses this answer to decide whether to look for modules declared in the manifest.
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set excludes no library module.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // A new factory is created on each call.
    return new GeneratedRequestManagerFactory();
  }
}
