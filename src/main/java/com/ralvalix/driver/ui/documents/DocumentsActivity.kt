package com.ralvalix.driver.ui.documents

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.DocumentsFragment
import unnamed.DocumentsViewModel
import unnamed.replace

class DocumentsActivity : AppActivity2<DocumentsViewModel>() {

	@Inject @JvmField var fragmentProvider: Lazy<DocumentsFragment>? = null

	override val layoutId = R.layout.documents_act


	override val viewModelClass get() = DocumentsViewModel::class.java

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
			// Recreation restores the fragment, so only an empty frame gets a new one.
			replace(fragmentProvider?.get() as Fragment, R.id.contentFrame)

		// Track the campaign when opened from a notification
		val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
		val campaignId = intent?.getStringExtra("campaignId")
		// Requires both the flag and a non-empty campaignId. Only the first creation tracks;
		// recreation with the same intent does not track again.
		if (bundle == null && isFromNotification && !campaignId.isNullOrEmpty()) {
			viewModel?.callApiTrackNotify(campaignId)
		}
	}

}
