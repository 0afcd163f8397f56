package unnamed

import java.io.Serializable

data class CompanyInfo(
    var name: String? = null
) : Serializable
