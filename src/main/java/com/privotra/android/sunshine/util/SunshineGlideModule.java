package com.privotra.android.sunshine.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * The app's Glide module: Glide's processor makes GlideRequests from it, which GlideApp hands out.
 * GlideApp is written by hand, so the generated entry point takes another name.
 */
@GlideModule(glideName = "GeneratedGlideApp")
public final class SunshineGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // the animal photos are StorageReference models
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
