package unnamed

/** Answer of default_value_topup: the preset top-up amounts the driver app shows, by currency. */
class DriverAppResponse : BaseResponse() {
    var driverApp: ArrayList<Item>? = null

    class Item {
        var values: List<CreditWallet>? = null
    }
}
