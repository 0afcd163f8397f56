package unnamed

/** Sum of the settlements the history report covers. */
class SettlementTotal {
    var totalAmount: Double = 0.0
}
