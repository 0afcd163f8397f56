package unnamed

import com.squareup.otto.Bus

/**
 * Registers a subscriber on the Otto bus. Otto refuses a second registration of the same object;
 * that case is left as it is, so a screen whose base already registered it stays registered once.
 */
object BusRegistrar {

    @JvmStatic
    fun register(target: Any, bus: Bus) {
        try {
            bus.register(target)
        } catch (alreadyRegistered: IllegalArgumentException) {
            Logger.logEvent(target.javaClass.simpleName, "already registered")
        }
    }
}
