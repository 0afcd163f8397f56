/*
 * Application entry point that builds the Dagger component, sets up TLS for HTTPS before any other
 * code runs, and in onCreate loads SQLCipher, logging and startup services. The injected
 * lifecycleTracker is the shared state: this class registers with it as a listener and adds it as
 * a process lifecycle observer. The tracker then drives onForeground and onBackground, which log a
 * JSON event with how long the app spent in the previous state. lifecycleTracker is only set once
 * super.onCreate has run the injection, so every use checks it for null.
 */
package com.ralvalix.driver;

import android.content.Context;

import com.mivitra.lib.library.LifecycleTracker;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import com.google.android.gms.security.ProviderInstaller;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.AppComponent;
import unnamed.DaggerAppComponent;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import unnamed.Logger;
import androidx.lifecycle.ProcessLifecycleOwner;
import unnamed.StartupInitializer;
import unnamed.Tls12SocketFactory;

public final class BaseApplication extends DaggerApplication implements LifecycleTracker.AppLifecycleListener
{


    @Inject public LifecycleTracker lifecycleTracker;



    @Override public AndroidInjector<? extends DaggerApplication> applicationInjector()
    {
        // inject(this) fills lifecycleTracker; dagger-android calls this from super.onCreate.
        AppComponent component = DaggerAppComponent.builder().application(this).build();
        component.inject(this);
        return component;
    }



    @Override public void attachBaseContext(Context base)
    {
        Intrinsics.checkNotNullParameter(base, "base");
        super.attachBaseContext(base);

        // If the TLS 1.2 factory cannot be built, the SSLException is printed and HTTPS keeps the
        // platform default factory.
        try
        {
            HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());
        }
        catch (SSLException e)
        {
            e.printStackTrace();
        }
        // Any failure to update the security provider is swallowed so that startup continues.
        try
        {
            ProviderInstaller.installIfNeeded(this);
        }
        catch (Throwable ignored)
        {
        }
    }

    @Override public void onCreate()
    {
        super.onCreate();
        // Loads the native libraries SQLCipher needs, before the initializers below run.
        SQLiteDatabase.loadLibs(this);
        Logger.setLogging(4, false);
        LifecycleTracker tracker = lifecycleTracker;
        // Registers this class for the tracker's foreground and background callbacks.
        if (tracker != null)
        {
            tracker.addListener(this);
        }
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        Intrinsics.checkNotNullExpressionValue(owner, "ProcessLifecycleOwner.get()");
        Lifecycle lifecycle = owner.getLifecycle();
        LifecycleTracker observer = lifecycleTracker;
        // Throws if injection left the field null; registration above just skipped it.
        Intrinsics.checkNotNull(observer);
        lifecycle.addObserver(observer);
        StartupInitializer.init(this);
        Analytics.init(this);
    }

    @Override public void onForeground()
    {
        try
        {
            Long emptyTotal = null;
            Long startTime = lifecycleTracker != null ? lifecycleTracker.getBackgroundSince() : null;
            LifecycleTracker tracker = lifecycleTracker;
            Context context = tracker != null ? tracker.getContext() : null;
            JSONObject jSONObject = new JSONObject();
            Context activityContext = context;
            // Only an AppActivity2 context supplies an activity name; for any other context the
            // value is null, and JSONObject.put with a null value leaves the "activity" key out.
            if (!(context instanceof AppActivity2)) {
                activityContext = null;
            }
            AppActivity2 activity = (AppActivity2) activityContext;
            jSONObject.put("activity", activity != null ? activity.getActivityName() : null);
            jSONObject.put("message", "app become active");
            jSONObject.put("backgroundStartTime", startTime);
            // Whole seconds in background, truncated: starting at 1000000 ms with now 1045500 ms
            // gives 45500 / 1000 = 45. With no start time the key is left out.
            jSONObject.put("backgroundTotal", startTime != null ? Long.valueOf((System.currentTimeMillis() - startTime) / 1000) : emptyTotal);
            Logger.log("BaseApplication", "ui-application", jSONObject);
        }
        catch (Throwable ignored)
        {
        }
    }

    @Override public void onBackground()
    {
        try
        {
            Long emptyTotal = null;
            // Same event as onForeground, but timed from when the foreground period began.
            Long startTime = lifecycleTracker != null ? lifecycleTracker.getForegroundSince() : null;
            LifecycleTracker tracker = lifecycleTracker;
            Context context = tracker != null ? tracker.getContext() : null;
            JSONObject jSONObject = new JSONObject();
            Context activityContext = context;
            if (!(context instanceof AppActivity2)) {
                activityContext = null;
            }
            AppActivity2 activity = (AppActivity2) activityContext;
            jSONObject.put("activity", activity != null ? activity.getActivityName() : null);
            jSONObject.put("message", "app enter background");
            jSONObject.put("foregroundStartTime", startTime);
            jSONObject.put("foregroundTotal", startTime != null ? Long.valueOf((System.currentTimeMillis() - startTime) / 1000) : emptyTotal);
            Logger.log("BaseApplication", "ui-application", jSONObject);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Null until injection has run.
     */
    public final Context getCurrentContext()
    {
        LifecycleTracker tracker;
        tracker = lifecycleTracker;
        return tracker != null ? tracker.getContext() : null;
    }

}
