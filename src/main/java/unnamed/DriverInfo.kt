package unnamed

import java.io.Serializable

/** Driver details of the profile (UserDao stores them in the User row). */
data class DriverInfo(
    var bankAddress: String? = null,
    var driverType: String? = null,
    var driverLicenseNumber: String? = null,
    var company: CompanyInfo? = null,
    var forceMeter: Boolean = false,
    var drvId: String? = null,
    var dateOfBirth: String? = null,
    var bankCity: String? = null,
    var bankState: String? = null,
    var bankZip: String? = null,
    var idType: String? = null,
    /** Labels of the id type by language: a JSON object from the backend, its JSON text from the store. */
    var idTypeLang: Any? = null
) : Serializable {
    var zoneId: List<String>? = null
}
