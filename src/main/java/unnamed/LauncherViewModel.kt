/*
 * Runs launcher startup: it applies a logging level from remote fields, refreshes fleet info,
 * tries a cached login and checks a fleet code. Each step turns a callback-style repository call
 * into a suspend call. Results come back through launchRequest callbacks or as LiveData values.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.google.gson.Gson
import com.google.gson.JsonElement
import org.json.JSONObject
import java.io.Serializable
import javax.inject.Inject
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class LauncherViewModel @Inject constructor() : AppViewModel() {

    fun loadConfig() {
        val code = repository.languageCode
        // getFields gets the continuation and may return at once or resume later. The JsonElement
        // is then parsed into LevelConfig, whose level sets logging.
        UiUtils.launchRequest(CoroutineScope(Dispatchers.IO),
            block = { Gson().fromJson(suspendCoroutineUninterceptedOrReturn<Any?> { repository.getFields(code, it) } as JsonElement, LevelConfig::class.java) }, onSuccess = {
                Logger.setLogging(it.level, false)

            })
    }

    fun loadNewFleetInfo(){
        val na = userInfo
        // Skips the fetch when no profile or fleetId is cached, or the fleetId already equals languageCode.
        if (na?.fleetId == null || na?.fleetId == repository.languageCode) return
        UiUtils.launchRequest(CoroutineScope(Dispatchers.IO),block = {
            suspendCoroutineUninterceptedOrReturn<FleetInfo> { repository.fetchNearby(fleetId, na?.fleetId!!,null,null,null, it) }
        })
    }

    /**
     * With no cached profile this emits 3. Otherwise the login query, with verifyCode "1", goes to
     * syncQueries, and nothing is emitted.
     */
    fun login(context: Context): LiveData<Int> = liveData {
        val na = repository.cache
        if (na != null) {
            val query: JSONObject =
                na.getUserLogin(repository.versionCode == 1, context)
            query.put("verifyCode", "1")
            repository.syncQueries(query, object : SocketClient.Listener {
            })
        } else {
            emit(3)
        }
    }

    fun checkFleetCode(context: Context, location: Location?): LiveData<Serializable> = liveData {
        val code = repository.languageCode
        // Possible emissions: -2 for an empty languageCode, -1 for a null fetch result, -3 for
        // returnCode 304, and otherwise the FleetInfo itself.
        if (code.isEmpty()) emit(-2)
        else {
            val countryCode = DeviceUtils.getPhoneCountryCode(context)
            val response = UiUtils.networkBoundResource {
                    suspendCoroutineUninterceptedOrReturn<FleetInfo> { repository.fetchNearby(fleetId, code, countryCode, location, "applecabssouth_d", it) }
                }
            when {
                response == null -> emit(-1)
                response.returnCode == 304 -> {
                    emit(-3)
                }
                else -> {
                    emit(response)
                }
            }
        }
    }

    /**
     * These getters read the repository on each access; nothing is cached in the view model.
     */
    val fleetId: String get() = repository.userId
    val userInfo: DriverProfile? get() = repository.cache
    val isLoggedIn: Boolean get() = repository.isSupported
}
