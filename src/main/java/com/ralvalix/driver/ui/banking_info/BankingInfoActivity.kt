package com.ralvalix.driver.ui.banking_info

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BankingInfoFragment
import unnamed.BankingInfoViewModel
import unnamed.replace

class BankingInfoActivity : AppActivity2<BankingInfoViewModel>(){

	@Inject @JvmField var fragmentProvider: Lazy<BankingInfoFragment>? = null

	override val layoutId get() = R.layout.banking_info_act

	override val viewModelClass get() = BankingInfoViewModel::class.java

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		// On recreation the fragment manager restores the old fragment, so adding only into an
		// empty frame avoids a duplicate.
		if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
			replace(fragmentProvider?.get() as Fragment, R.id.contentFrame)

		// Track the campaign when opened from a notification
		val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
		val campaignId = intent?.getStringExtra("campaignId")
		// Tracks only when the flag is true and campaignId is non-empty, on the first creation.
		if (bundle == null && isFromNotification && !campaignId.isNullOrEmpty()) {
			viewModel?.callApiTrackNotify(campaignId)
		}
	}

}
