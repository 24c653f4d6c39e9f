/*
 * Process-wide application class. In onCreate it initializes Firebase, a shared image loader with
 * four display presets, Twitter and Crashlytics through Fabric, analytics and the app locale, and
 * it keeps that state in static fields. Other code reads the loader and presets through static
 * getters, which return null until onCreate has run. attachBaseContext installs MultiDex before
 * onCreate runs. The class also lazily builds a video proxy cache server and a shared thread pool
 * on first use.
 */
package com.selnovo;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.utils.LocaleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HCApplication extends Application {
    public static volatile Context mApplicationContext;
    public static boolean isFirstLoad = true;
    private static ImageLoader sImageLoader;
    private static DisplayImageOptions imageOptions;
    private static DisplayImageOptions feedImageOptions;
    private static DisplayImageOptions imageOptionsRounded;
    private static DisplayImageOptions imageOptionEventRounded;
    public static ArrayList<String> mySponsorIds;
    public static ArrayList<String> myExhibitorIds;
    public static boolean isFromSponsor;
    public static String currentFrag;
    public static String defaultLang;
    private HttpProxyCacheServer proxy;
    /**
     * Casts the application context to this class, so it assumes this class is the registered
     * Application. The proxy is built on the first call and reused afterwards.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        HCApplication app = (HCApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    /**
     * Relies on mApplicationContext, which is only set in onCreate, so the proxy can only be built
     * after onCreate.
     */
    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(getVideoCacheDir(mApplicationContext))
                .build();
    }

    public static File getVideoCacheDir(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and the File is
        // then the relative path "video-cache".
        return new File(context.getExternalCacheDir(), "video-cache");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so that later static helpers, such as newProxy, can use it.
        mApplicationContext = getApplicationContext();

        // Firebase must be initialized before the analytics instance below is requested.
        FirebaseApp.initializeApp(mApplicationContext);
        Log.e("HCApplication" , "FirebaseApp: " + "initializeApp");
        initImageLoader();
        initDisplayImageOption();
        initDisplayFeedImageOption();
        initDisplayImageOptionsRounded();
        initDisplayEventImageOptionsRounded();
        // Both lists start empty on each process start.
        mySponsorIds = new ArrayList<>();
        myExhibitorIds = new ArrayList<>();
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(getResources().getString(R.string.twitter_consumer_key), getResources().getString(R.string.twitter_consumer_secret));
        // enableCrashlytics is a Boolean that is auto-unboxed here. Only when it is true are the
        // Twitter and Crashlytics kits registered with Fabric. The auth config is built either
        // way.
        if (BuildConfig.enableCrashlytics) {
            Fabric.with(this, new Twitter(authConfig), new Crashlytics());
        }
        Locale.getDefault().getCountry();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // This is a display name such as "English", not an ISO code.
        defaultLang =  Locale.getDefault().getDisplayLanguage();
        // Passes a language-only locale, which drops country and variant; for example a default of
        // en_US becomes "en".
        LocaleUtils.setLocale(new Locale(Locale.getDefault().getLanguage()));
        Log.e("HCApplication" , "onCreate: " + "called");
    }

    private void strictMode() {
    }

    /**
     * Creates the pool on first use. With a SynchronousQueue, each task is handed straight to an
     * idle thread or to a new one. The core size is 5 and the maximum is unbounded, so 7
     * concurrent tasks run on 7 threads, and 2 of them exit after 60 seconds idle. A rejected task
     * is only printed.
     */
    public static void addTaskToExecutor(Runnable task) {
        try {
            if (threadExecutor == null) {
                threadExecutor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
            }
            threadExecutor.submit(task);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    public static void removeTaskFromExecutor(Runnable task) {
        // Does nothing if no task has ever been submitted, since the pool does not exist yet.
        if (threadExecutor == null) {
            return;
        }
        try {
            threadExecutor.getQueue().remove(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until the first call to addTaskToExecutor.
     */
    private static ThreadPoolExecutor threadExecutor;

    public void initDisplayImageOption() {
        // General preset: memory and disk caching, and the image is oriented according to its EXIF
        // data.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public void initDisplayFeedImageOption(){
        // Feed preset: the same caching, with a grey placeholder shown while the image loads and
        // if it fails.
        feedImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.grey_background) // resource or drawable
                .showImageOnFail(R.drawable.grey_background) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public void initDisplayImageOptionsRounded() {
        // Circular preset; unlike the other presets it enables disk caching but not memory
        // caching.
        imageOptionsRounded = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer(Integer.valueOf(3)))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public void initDisplayEventImageOptionsRounded() {
        // Rounded-corner preset with an 18-pixel corner radius.
        imageOptionEventRounded = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(18))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public static ImageLoader getImageLoader() {
        // Null until onCreate has called initImageLoader.
        return sImageLoader;
    }

    /**
     * Image loader initialization.
     */
    private void initImageLoader() {
        // ImageLoader is a singleton; init with the default configuration must run before any
        // display call that uses it.
        sImageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        sImageLoader.init(config);
    }

    public static DisplayImageOptions getDisplayImageOption() {
        return imageOptions;
    }

    public static DisplayImageOptions getFeedImageOption(){
        return feedImageOptions;
    }

    public static DisplayImageOptions getDisplayImageOptionsCircle() {
        return imageOptionsRounded;
    }

    public static DisplayImageOptions getDisplayEventImageOptionsRounded() {
        return imageOptionEventRounded;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files are loadable
        // by the time onCreate initializes the libraries.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes every configuration change, including a device locale change, to LocaleUtils, not
        // only the one at startup.
        LocaleUtils.updateConfig(this, newConfig);
    }
}
