/*
 * Hosts the delivery detail screen and adds the injected fragment only when the frame is empty.
 * The companion builds the launch intent with a Book under "book" and reads that Book back from an
 * intent.
 */
package com.ralvalix.driver.ui.delivery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.Book
import unnamed.DeliveryDetailFragment2
import unnamed.DeliveryViewModel
import unnamed.replace

class DeliveryActivity : AppActivity2<DeliveryViewModel>() {

	@Inject @JvmField var fragmentProvider: Lazy<DeliveryDetailFragment2>? = null

	override val layoutId = R.layout.delivery_act


	override val viewModelClass get() = DeliveryViewModel::class.java

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
			replace(fragmentProvider?.get() as Fragment, R.id.contentFrame)
	}

	companion object Launcher {
		/**
		 * The cast throws if the "book" extra is missing or is not a Book. Intents built by
		 * createIntent always carry it.
		 */
		fun getBook(intent: Intent) = intent.getSerializableExtra("book") as Book

		/**
		 * NEW_TASK lets this start from a non-activity context. CLEAR_TOP is added to it rather
		 * than replacing it.
		 */
		fun createIntent(context: Context, book: Book) = Intent(context, DeliveryActivity::class.java)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			.putExtra("book", book)
	}
}
