/*
 * Exposes card and payment requests to the UI as one-shot events, plus direct reads and writes of
 * card and email data through the repository. Each request method shows loading and runs a
 * repository call through launchRequest in viewModelScope. On success it hides loading and posts
 * the result to its SingleLiveEvent; on error it calls clearError.
 */
package unnamed

import java.util.HashMap

import javax.inject.Inject

import org.json.JSONObject
import androidx.lifecycle.viewModelScope

class AddCardViewModel @Inject constructor() : AppViewModel() {

    val paymentResult = SingleLiveEvent<CreditTokenResponse>()
    val clientSecretResult = SingleLiveEvent<String>()
    
    /**
     * isLoading only decides whether loading is shown first; onSuccess calls hideLoading either
     * way.
     */
    fun callAPIAddCard(isLoading : Boolean, paymentObject: JSONObject) {
        if (isLoading) {
            showLoading()
        }
        launchRequest(
            scope = viewModelScope,
            request = {
                repository.fetchSummary(paymentObject)
            },
            onSuccess = {
                hideLoading()
                paymentResult.post(it)
            },
            onError = {
                clearError()
            }
        )
    }

    fun getClientSecret() {
        showLoading()
        val queries = HashMap<String, String>()
        queries["type"] = "";
        // The posted value is null when the response or its clientSecret is absent.
        launchRequest(
            scope = viewModelScope,
            request = {
                repository.fetchClientSecret(queries)
            },
            onSuccess = {
                hideLoading()
                clientSecretResult.post(it.response?.clientSecret)
            },
            onError = {
                clearError()
            }
        )
    }

    fun getEmail() : String? {
        // Requires repository.cache to be set; the !! throws otherwise.
        return repository.cache!!.email
    }

    fun getCreditCard() : PaymentMethod2? {
        return repository.getCard("credit")
    }

    fun hasSavedCard() : Boolean {
        return repository.isReady()
    }

    fun getCardNumber(shouldMask: Boolean) : String {
        return repository.getRegionName(shouldMask)
    }

    fun saveEmail(emailSave : String) {
        repository.setEmail(emailSave)
    }
}
