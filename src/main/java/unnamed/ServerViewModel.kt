/*
 * Saves server settings and checks a fleet through the inherited repository. checkFleetInfo shows
 * loading, fetches fleet info, then resets remote state and emits it; a null result ends with
 * nothing emitted.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ServerViewModel @Inject constructor(

) : AppViewModel() {

  fun saveServer(
    server: String,
    serverName: String,
    fleetId: String,
    timeout: Int,
    reportLoc: Boolean?,
    newServerLocation: String,
    newServerReport: String,
    clientId: String,
    clientSecret: String,
    signUp: String,
    menuApi: String,
    signUpCompleted: String,
    signUpNew: String
  ) {
    // All thirteen values go straight to the repository in declared order, unchecked.
    repository.updateServer(server, serverName, fleetId, timeout, reportLoc, newServerLocation, newServerReport, clientId, clientSecret, signUp, menuApi, signUpCompleted, signUpNew)
  }

  fun checkFleetInfo(server: String, fleetId: String): LiveData<FleetInfo> = liveData<FleetInfo> {
    showLoading()

    val fleetInfo = networkBoundResource {
      // fetchNearby gets this coroutine's continuation, so it either returns FleetInfo immediately
      // or suspends until resumed.
      suspendCoroutineUninterceptedOrReturn<FleetInfo> { repository.fetchNearby(server, fleetId, null, null, null, it) }
    } ?: let {
      clearError()
      return@liveData
    }

    hideLoading()

    // Remote state is reset before emitting, so observers receive the result afterwards.
    repository.resetRemote()
    emit(fleetInfo)
  }

  fun getServerNames(): Array<String> = repository.permissions
}
