package unnamed

import javax.inject.Inject

/** Report filter screen (booking detail report): the fleet's currencies and the time format. */
class AccountPresenter @Inject constructor() : AppViewModel() {
    /** Fires when a report search found nothing. */
    val noDataLiveData = SingleLiveEvent<Any>()
    /** Fires when a report search could not reach the server. */
    val connectionErrorLiveData = SingleLiveEvent<Any>()

    val is24HourFormat: Boolean
        get() = repository.isFlagSet

    fun getCurrencies(): List<Currency>? = repository.currencies
}
