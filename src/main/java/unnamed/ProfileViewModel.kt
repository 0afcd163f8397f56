/*
 * Supplies a profile screen with values read from the repository and runs its logout and
 * avatar-update requests, reporting outcomes through one-shot events. Each request shows loading
 * and hands networkBoundResource2 four lambdas: the call, a handler that hides loading and posts
 * an event, a handler doing further work with the result, and an error handler. Logout also drops
 * a topic subscription and reinitialises the SDK with the given context.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import org.json.JSONObject

class ProfileViewModel @Inject constructor() : AppViewModel() {
    val logoutResult = SingleLiveEvent<Any>()
    val avatarUpdateStatus = SingleLiveEvent<Int>()
    val refreshSignal = SingleLiveEvent<Int>()


    val bannerUrls: Array<String?>?
        get() = repository.getAllowedRoles()

    val userNameText: String?
        get() = repository.getServerName()

    val ratingText: String
        get() {
            // Empty when no app config or rating is stored.
            val rating = repository.getAppConfig()?.rating ?: return ""
            // Average stars per rating, rounded to one decimal; "5.0" until rated
            return if (rating.stars > 0 && rating.times > 0) {
                // For example, 23 stars over 5 ratings gives 4.6.
                NumberUtils.round(rating.stars.toDouble() / rating.times, 1).toString()
            } else {
                "5.0"
            }
        }

    val userProfile: DriverProfile?
        get() = repository.getCache()

    fun getAvailable(): Boolean {
        return repository.isDebugMode()
    }

    fun getPendingDocuments(): Boolean {
        return repository.isAutoRenew()
    }

    fun logout(context: Context) {
        showLoading()
        val obj = JSONObject()
        networkBoundResource2(
            viewModelScope,
            {
                repository.fetchTripHistory(obj)
            },
            {
                hideLoading()
                repository.resetRemote()
                logoutResult.value = it
            },
            {
                // The topic name is the language code followed by "_inbox_d".
                val suffix = repository.getLanguageCode()
                FirebaseMessaging.getInstance().unsubscribeFromTopic(suffix + "_inbox_d")
                    .addOnCompleteListener(NoOpCompleteListener)
                    .addOnFailureListener(NoOpFailureListener)
                repository.initSdk(context)
            },
            {
                clearError()
            },
        )
    }

    fun updateAvatar(queries: JSONObject) {
        showLoading()
        networkBoundResource2(
            viewModelScope,
            {
                repository.fetchContacts(queries)
            },
            {
                hideLoading()
                // Only return code 200 posts status 1; other codes only hide loading.
                if (it.returnCode == 200) {
                    avatarUpdateStatus.value = 1
                }
            },
            {
                if (it.returnCode == 200) {
                    val response: ProfileResponse.ProfileUpdateBuilder? = it.response
                    // Both the response and its avatar are forced non-null, so a 200 reply lacking
                    // either throws here.
                    val avatar = response!!.avatar!!
                    repository.setAvatar(avatar)
                }
            },
            {
                hideLoading()
                avatarUpdateStatus.call()
            },
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Clearing the flag first means each time it is set, the next attach sends one refresh
        // signal.
        if (isActive) {
            isActive = false
            refreshSignal.call()
        }
    }
}
