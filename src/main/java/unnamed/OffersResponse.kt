package unnamed

/** Answer of the about content request: the fleet about setting, cached on return code 200. */
class OffersResponse : BaseResponse() {
    var response: CurrencySettings.AboutSetting? = null
}
