/*
 * Dagger factory that produces an InboxEvent by passing the activity from its provider to
 * NotificationDetailModule.providePresenter. The static create and provideNotificationPresenter
 * let generated code build the factory or reach the module without an instance.
 */
package unnamed;

import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationDetailPresenterFactory implements Factory<InboxEvent>
{
  public final Provider<NotificationDetailActivity> activityProvider;

  public NotificationDetailPresenterFactory(Provider<NotificationDetailActivity> activityProvider)
  {
    this.activityProvider = activityProvider;
  }

  public static NotificationDetailPresenterFactory create(Provider<NotificationDetailActivity> activityProvider)
  {
    return new NotificationDetailPresenterFactory(activityProvider);
  }

  public static InboxEvent provideNotificationPresenter(NotificationDetailActivity activity)
  {
    return NotificationDetailModule.providePresenter(activity);
  }

  @Override
  public InboxEvent get()
  {
    // The activity is fetched on every call and nothing is cached here.
    return provideNotificationPresenter(activityProvider.get());
  }
}
