/*
 * Shows the details of one Book from the marketplace. newIntent and getBook write and read the
 * book under the shared key "book", and onCreate puts the injected MarketPlaceDetailFragment into
 * flContainer, not the contentFrame used by the other screens.
 */
package com.ralvalix.driver.ui.marketplace_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import unnamed.Book
import unnamed.FragmentReplacer
import unnamed.MarketPlaceDetailFragment
import unnamed.MarketPlaceDetailViewModel

class MarketPlaceDetailActivity: AppActivity2<MarketPlaceDetailViewModel>() {

    companion object{
        fun newIntent(context: Context, book: Book): Intent {
            // NEW_TASK allows the Intent to be started from a context outside an activity.
            // CLEAR_TOP then closes any screens above an existing instance.
            return Intent(context, MarketPlaceDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                .putExtra("book", book)
        }

        /**
         * This reads the book back through the Serializable path. The non-null cast throws if the
         * extra is missing, so it suits only Intents built by newIntent.
         */
        fun getBook(intent: Intent) = intent.getSerializableExtra("book") as Book
    }

    override val layoutId: Int
        get() = R.layout.market_place_detail_act

    @JvmField
    @Inject
    var contentFragmentLazy: dagger.Lazy<MarketPlaceDetailFragment>? = null

    override val viewModelClass get() = MarketPlaceDetailViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same guard as elsewhere, but on flContainer: after recreation the restored fragment is
        // kept and no second one is added.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            val contentFragment = contentFragmentLazy?.get() as Fragment
            FragmentReplacer.replace(this, contentFragment, R.id.flContainer)
        }
    }
}
