package unnamed

import javax.inject.Inject

/** Terms screen: the cached about setting (driver terms) and the founder-fund and sign-up pages. */
class TermViewModel @Inject constructor() : AppViewModel() {
    fun getAboutSetting(): CurrencySettings.AboutSetting? = repository.listener

    fun getFounderUrl(): String? = repository.description

    fun getSignUpUrl(): String? = repository.authUrl
}
