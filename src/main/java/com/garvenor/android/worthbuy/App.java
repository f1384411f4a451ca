package com.garvenor.android.worthbuy;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.garvenor.android.worthbuy.util.Persist;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what the screens use before anything else runs: the main-thread handler, the stored
 * settings and the image loader.
 */
public class App extends Application {

    /** Posts to the main thread; BaseFragment, EAdapter, AlertToast and MainActivity use it. */
    public static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        Persist.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
