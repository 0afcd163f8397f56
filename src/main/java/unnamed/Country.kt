package unnamed

/**
 * One line of assets/countries.dat ("name,iso,calling code[,priority]", e.g. "Canada,ca,1,1") and
 * its index in the list. Countries sharing a calling code are told apart by priority: 0 is the one
 * picked for the code (United States for +1).
 */
class Country(line: String, num: Int) {

    var mName: String? = null
    var mCountryISO: String? = null
    var mCountryCode: Int = 0
    var mCountryCodeStr: String = ""
    var mPriority: Int = 0
    var mNum: Int = num

    init {
        val parts = line.split(",")
        mName = parts.getOrNull(0)?.trim()
        mCountryISO = parts.getOrNull(1)?.trim()
        mCountryCode = parts.getOrNull(2)?.trim()?.toIntOrNull() ?: 0
        mCountryCodeStr = "+$mCountryCode"
        mPriority = parts.getOrNull(3)?.trim()?.toIntOrNull() ?: 0
    }
}
