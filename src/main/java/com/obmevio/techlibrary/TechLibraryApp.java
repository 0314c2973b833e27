package com.obmevio.techlibrary;

import android.app.Application;
import android.content.Context;

import com.obmevio.techlibrary.Utils.ImageLoader;

/**
 * The application: gives static access to its context and to the shared image loader.
 */
public class TechLibraryApp extends Application {

    private static TechLibraryApp instance;

    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static synchronized ImageLoader getImageloader() {
        // Made on first use and kept by the application, so its cache folder is this app's.
        if (instance.imageLoader == null)
            instance.imageLoader = new ImageLoader(instance);
        return instance.imageLoader;
    }
}
