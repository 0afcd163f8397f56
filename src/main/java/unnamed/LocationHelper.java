package unnamed;

import android.content.Context;
import android.location.Location;

/**
 * Process-wide holder of the driver's last known position and of whether that position lies in
 * China, which decides between the Google and the Tencent map services. QUpService fills both
 * from every fix; maps and view models read them.
 */
public final class LocationHelper {

    public static final Companion Companion = new Companion();

    private static volatile LocationHelper instance;

    private volatile Location lastLocation;

    private volatile boolean inChina;

    private LocationHelper() {
    }

    public static LocationHelper getInstance(Context context) {
        LocationHelper helper = instance;
        if (helper == null) {
            synchronized (LocationHelper.class) {
                helper = instance;
                if (helper == null) {
                    helper = new LocationHelper();
                    instance = helper;
                }
            }
        }
        return helper;
    }

    /** The latest fix passed to updateLocation, or null before the first one. */
    public Location getLastLocation() {
        return lastLocation;
    }

    public void updateLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    public boolean getInChina() {
        return inChina;
    }

    public void setInChina(boolean inChina) {
        this.inChina = inChina;
    }

    /** True when the China map services are to be used. */
    public boolean isEnabled() {
        return inChina;
    }

    public static final class Companion {
        private Companion() {
        }

        public LocationHelper getInstance(Context context) {
            return LocationHelper.getInstance(context);
        }
    }
}
