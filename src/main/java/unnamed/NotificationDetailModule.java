package unnamed;

import androidx.annotation.Nullable;

import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity;

import dagger.Module;
import dagger.Provides;
import dagger.android.ContributesAndroidInjector;

/**
 * Module of NotificationDetailActivity's subcomponent: the fragment's injector and what it is
 * injected with. The intent carries either the whole notification ("notification") or only its
 * inbox id ("inboxId"), so each may be null.
 */
@Module
public abstract class NotificationDetailModule {

    @ContributesAndroidInjector
    abstract NotificationDetailFragment notificationDetailFragment();

    @Provides
    @Nullable
    static InboxEvent providePresenter(NotificationDetailActivity activity) {
        return (InboxEvent) activity.getIntent().getSerializableExtra("notification");
    }

    @Provides
    @Nullable
    static String provideNotificationId(NotificationDetailActivity activity) {
        return activity.getIntent().getStringExtra("inboxId");
    }
}
