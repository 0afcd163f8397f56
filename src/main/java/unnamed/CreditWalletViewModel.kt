/*
 * Exposes the repository's wallet lists and registration flag, checks for an active wallet or
 * credit card, and fetches a balance. getWalletBalance sends the repository's category as "zoneId"
 * to repository.submitReview through launchRequest on viewModelScope, then publishes the outcome
 * on walletBalanceResponse. Loading is shown before the request and hidden on success; the error
 * path calls clearError instead.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import java.util.HashMap
import javax.inject.Inject

/**
 * ViewModel for the credit wallet screen.
 */
class CreditWalletViewModel @Inject constructor() : AppViewModel() {

    /** Emits the wallet balance response. */
    val walletBalanceResponse = SingleLiveEvent<PayoutInfoResponse>()

    // ── Delegated repository getters ────────────────────────────────────────

    val walletList: List<CreditWallet>?
        get() = repository.paymentList

    val creditWalletList: List<CreditWallet>?
        get() = repository.payments

    /**
     * Returns true when either the "Wallet" card or the "credit" card exists and is active; a
     * missing card counts as inactive, so both missing gives false.
     */
    fun hasActiveWallet(): Boolean {
        val wallet = repository.getCard("Wallet")
        val creditCard = repository.getCard("credit")
        return (wallet != null && wallet.isActive) || (creditCard != null && creditCard.isActive)
    }

    val isAdded: Boolean
        get() = repository.isRegistered

    // ── Actions ─────────────────────────────────────────────────────────────

    fun getWalletBalance() {
        // With no category, nothing happens: no loading is shown and no event is emitted.
        if (repository.getCategory() != null) {
            showLoading()

            val params = HashMap<String, String>()
            // The second read is asserted non-null on the strength of the check above.
            params["zoneId"] = repository.getCategory()!!

            // On error, walletBalanceResponse is signalled through call() instead of setValue with
            // a response.
            launchRequest(
                viewModelScope,
                request = { repository.submitReview(params) },
                onSuccess = { hideLoading(); walletBalanceResponse.setValue(it) },
                onError = { clearError(); walletBalanceResponse.call() }
            )
        }
    }
}
