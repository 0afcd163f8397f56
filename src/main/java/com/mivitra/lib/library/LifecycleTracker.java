/*
 * Tracks whether the app is in the foreground and since when, and notifies registered listeners on
 * each change. Once registered as a lifecycle observer, ON_RESUME and ON_STOP drive the state, and
 * attach stores a context and marks the foreground at once. Both transitions set the new timestamp
 * before calling listeners and clear the old one afterwards, so listeners can read both values.
 */
package com.mivitra.lib.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import kotlin.jvm.internal.Intrinsics;

@Singleton
public final class LifecycleTracker
  implements LifecycleObserver
{
  /**
   * Epoch milliseconds of the last ON_STOP; null before the first stop and after each foreground
   * mark.
   */
  public Long backgroundSince;
  public Context context;
  public Long foregroundSince;
  /**
   * Listeners run in the order they were added, and one added twice runs twice.
   */
  public final List<AppLifecycleListener> listeners = (List)new ArrayList();
  public boolean foreground;
  
  public interface AppLifecycleListener
  {
    void onBackground();
    
    void onForeground();
  }
  
  /**
   * Marks the app as entering a foreground state.
   *
   * @param timestamp when the foreground state was marked.
   */
  public final void markForeground(long timestamp) {
    // This guard means attach followed by an ON_RESUME notifies listeners once and keeps the first
    // timestamp.
    if (!foreground) {
      foreground = true;
      this.foregroundSince = timestamp;
      Iterator iterator = listeners.iterator();
      
      while(iterator.hasNext()) {
        AppLifecycleListener it = (AppLifecycleListener) iterator.next();
        it.onForeground();
      }
      
      // Cleared only after the loop, so onForeground can still read when the background period
      // began.
      backgroundSince = null;
    }
    
  }
  
  @Inject
  public LifecycleTracker() {
  }
  
  public final Long getBackgroundSince() {
    return this.backgroundSince;
  }
  
  public final Context getContext() {
    return this.context;
  }
  
  public final Long getForegroundSince() {
    return this.foregroundSince;
  }
  
  public final boolean isForeground() {
    return this.foreground;
  }
  
  public final void attach(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
    this.markForeground(System.currentTimeMillis());
  }
  
  public final void addListener(AppLifecycleListener appLifecycleListener) {
    Intrinsics.checkNotNullParameter(appLifecycleListener, "appLifecycleListener");
    this.listeners.add(appLifecycleListener);
  }
  
  @OnLifecycleEvent(
      value = Lifecycle.Event.ON_STOP
  )
  public final void onAppBackgrounded() {
    // There is no foreground check here, so each ON_STOP notifies listeners again and resets
    // backgroundSince to the current time.
    this.foreground = false;
    this.backgroundSince = System.currentTimeMillis();
    Iterator iterator = this.listeners.iterator();
    
    while(iterator.hasNext()) {
      AppLifecycleListener it = (AppLifecycleListener)iterator.next();
      it.onBackground();
    }
    
    this.foregroundSince = null;
  }
  
  @OnLifecycleEvent(
      value = Lifecycle.Event.ON_RESUME
  )
  public final void onAppForegrounded() {
    this.markForeground(System.currentTimeMillis());
  }
  
  @OnLifecycleEvent(
      value = Lifecycle.Event.ON_DESTROY
  )
  public final void onDestroy() {
  }
}
