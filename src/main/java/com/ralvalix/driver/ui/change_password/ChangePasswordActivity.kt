/*
 * Shows the change-password screen and remembers the "isShow" flag it was launched with. On back
 * press it posts that flag on the event bus before the default back handling runs. The companion
 * builds the intent that carries the flag.
 */
package com.ralvalix.driver.ui.change_password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ChangePasswordBackEvent
import unnamed.ChangePasswordFragment
import unnamed.ChangePasswordViewModel
import unnamed.replace

class ChangePasswordActivity : AppActivity2<ChangePasswordViewModel>() {

	@Inject @JvmField var fragmentProvider: Lazy<ChangePasswordFragment>? = null

	override val layoutId = R.layout.change_password_act


	override val viewModelClass get() = ChangePasswordViewModel::class.java

	/**
	 * Defaults to false and is set only from the intent in onCreate, so a launch without the extra
	 * reports false.
	 */
	var isShow = false
	override fun onBackPressed() {
		// The event is posted before the default back handling, so it goes out even when that
		// handling finishes the activity.
		bus.post(ChangePasswordBackEvent(isShow))
		super.onBackPressed()
	}

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		// The fragment is added only when the frame is empty, which keeps the restored one after
		// recreation.
		if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
			replace(fragmentProvider?.get() as Fragment, R.id.contentFrame)
		if(intent!=null){
			isShow = intent!!.getBooleanExtra("isShow",false)
		}

	}

	companion object Launcher {
		fun createIntent(context: Context,isShow: Boolean): Intent {
			val intent = Intent(context, ChangePasswordActivity::class.java)
			intent.putExtra("isShow",isShow)
			return intent
		}
	}
}
