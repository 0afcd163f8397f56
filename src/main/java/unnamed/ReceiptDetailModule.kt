/*
 * Provides the Receipt that ReceiptDetailActivity was started with, read from its intent's
 * serializable extra under the key "ReceiptIntent".
 */
package unnamed

import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class ReceiptDetailModule {
    @Module
    companion object ReceiptActivityProvider {
        @JvmStatic
        @Provides
        fun provideReceipt(activity: ReceiptDetailActivity): Receipt {
            return activity.intent.getSerializableExtra("ReceiptIntent") as Receipt
        }
    }
}
