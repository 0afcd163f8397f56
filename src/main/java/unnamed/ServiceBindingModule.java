package unnamed;

import com.ralvalix.driver.data.source.AlarmReceiver;
import com.ralvalix.driver.data.source.NotificationService;
import com.ralvalix.driver.data.source.QUpService;
import com.ralvalix.driver.data.source.QUpVoipImpl;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Injectors of the services and receivers that have injected members.
 */
@Module
public abstract class ServiceBindingModule {

    @ContributesAndroidInjector
    abstract QUpService qUpService();

    @ContributesAndroidInjector
    abstract QUpVoipImpl qUpVoipImpl();

    @ContributesAndroidInjector
    abstract NotificationService notificationService();

    @ContributesAndroidInjector
    abstract AlarmReceiver alarmReceiver();
}
