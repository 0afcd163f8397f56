/*
 * Serializable holder for a transaction history list, printed with its contents.
 */
package unnamed

import java.io.Serializable

data class TransactionHistoryResponse2(
    val list: List<TransactionHistory>
): Serializable {
    override fun toString(): String = "TransactionHistoryResponse(list=$list)"
}
