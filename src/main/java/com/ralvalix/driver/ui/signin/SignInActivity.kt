/*
 * Hosts the sign-in screen: onCreate resets the booking flags held on AppActivity2, adds the
 * SignInFragment once, then reads a deep link from the launching intent and, if it carries two
 * comma-separated values, hands them to the view model.
 */
package com.ralvalix.driver.ui.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.ActionMessage
import unnamed.FragmentReplacer
import unnamed.SignInFragment
import unnamed.SignInViewModel

class SignInActivity : AppActivity2<SignInViewModel>() {
    @Inject
    @JvmField
    var fragmentProvider: Lazy<SignInFragment>? = null

    override val layoutId = R.layout.signin_act

    override val viewModelClass: Class<SignInViewModel> = SignInViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These statics are reset on every creation, recreation included, so booking state set
        // earlier is back at 0 and -1.
        AppActivity2.idBookingReq = 0
        AppActivity2.idRejectBooking = 0
        AppActivity2.flagBookingReq = -1
        AppActivity2.flagRejectBooking = -1
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
// deeplinks
        val uri = intent?.dataString
        if (uri != null && !uri.isEmpty()) {
            var deeplinkList = uri.substring(uri.indexOf("?") + 1, uri.length)
            var arr = deeplinkList.split(",")
            if (arr.size > 1) {
                val code = arr[0].substring(arr[0].indexOf("=") + 1, arr[0].length)
                val phoneNo = arr[1].substring(arr[1].indexOf("=") + 1, arr[1].length)
                // The !! calls throw if viewModel is still null after super.onCreate.
                this.viewModel!!.sendVerificationCode(code, phoneNo, this)
                this.viewModel!!.setNotificationsEnabled(true)
            }
        }
    }

    companion object {
        fun createIntent(context: Context, actionMessage: ActionMessage?) =
            Intent(context, SignInActivity::class.java).apply {
                putExtra("msg", actionMessage)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
    }
}
