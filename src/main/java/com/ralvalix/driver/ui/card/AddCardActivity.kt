/*
 * Hosts the add-card screen. On first creation it places the injected fragment in the content
 * frame and sets a formatted title. The companion builds the launching intent, which carries an
 * AddCardModel under "AddCardIntent".
 */
package com.ralvalix.driver.ui.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AddCardFragment
import unnamed.AddCardModel
import unnamed.AddCardViewModel
import unnamed.formatTitle
import unnamed.replace

class AddCardActivity : AppActivity2<AddCardViewModel>() {

	@Inject @JvmField var fragmentProvider: Lazy<AddCardFragment>? = null

	override val layoutId = R.layout.add_card_act


	override val viewModelClass get() = AddCardViewModel::class.java

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		// The fragment is added only when the frame is empty, so after recreation the restored
		// fragment is kept rather than a second one being stacked.
		if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
			replace(fragmentProvider?.get() as Fragment, R.id.contentFrame)

		setTitle(getString(R.string.add_new_card).formatTitle())
	}

	companion object Launcher {
		fun createIntent(context: Context, model: AddCardModel): Intent {
			val intent = Intent(context, AddCardActivity::class.java)
			intent.putExtra("AddCardIntent", model)
			// setFlags replaces any earlier flags, and CLEAR_TOP brings an existing instance
			// forward and removes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			return intent
		}
	}
}
