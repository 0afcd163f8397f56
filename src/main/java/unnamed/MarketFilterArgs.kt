package unnamed

import java.io.Serializable

/** What the market filter screen opens with: its mode and the filter in force. */
data class MarketFilterArgs(
    val mode: Int,
    val currentSetting: CurrentMarketFilter?
) : Serializable
