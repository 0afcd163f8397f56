/*
 * Shows an update prompt with an optional what's-new list and buttons to update now, remind later
 * or decline. fromScreen is injected and then restored from saved state, and it selects the mode:
 * 0 hides the two skip buttons and shows the forced-update message, while 1 and 2 let those
 * buttons open MainActivity and finish the host activity. Update now launches the target app if it
 * is installed, and otherwise opens its store page.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.ralvalix.driver.ui.main.MainActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class UpdateFragment @Inject constructor() : AppFragment<StartupPresenter>() {
    // update from 0 = force update
    @Inject
    @JvmField
    var fromScreen = 0

    @Inject
    @JvmField
    var storePackage: String? = null

    @Inject
    @JvmField
    var whatsNew: ArrayList<String>? = null


    override val layoutResId get() = R.layout.update_frag

    fun navigateToMain(){
        val activity = activity ?: return
        // Any value other than 1 or 2, including 0, leaves the user on this screen.
        if (fromScreen == 1) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        } else if (fromScreen == 2) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    fun onNoThanksTapped(){
        // Requires an attached presenter, and the refresh runs before navigation.
        val presenter = this.presenter!!
        presenter.refreshScreen()
        navigateToMain()
    }

    fun onRemindLaterTapped(){
        navigateToMain()
    }

    fun openStore() {
        val appPackage: String
        // A null or empty storePackage falls back to this app's own package name; otherwise the
        // trimmed value is used.
        appPackage = if (storePackage == null || storePackage?.isEmpty() == true) {
            val activity = activity!!
            activity.packageName
        } else {
            storePackage!!.trim()
        }
        // open the installed app if present, otherwise its store page
        val launchIntent: Intent?
        if (storePackage != null && storePackage?.isEmpty() != true) {
            launchIntent = activity!!.packageManager.getLaunchIntentForPackage(storePackage!!.trim())
            if (launchIntent != null) {
                // Any error while launching the installed app falls through to the store links
                // below.
                try {
                    startActivity(launchIntent)
                    return
                } catch (throwable: Throwable) {
                }
            }
        }
        // Tries the market: scheme first and, if no activity handles it, opens the web store page.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackage")))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so the mode survives recreation, and onViewCreated reads it back.
        outState.putInt("FROM", fromScreen)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // Restored state overrides the injected value.
            fromScreen = savedInstanceState.getInt("FROM", 0)
        }
        val btnLater = requireView().findViewById<Button>(R.id.btnRemindLater)
        UiUtils.addOnClick(btnLater) { onRemindLaterTapped() }
        val btnNoThank = requireView().findViewById<Button>(R.id.btnNoThank)
        UiUtils.addOnClick(btnNoThank) { onNoThanksTapped() }
        val btnUpdateNow = requireView().findViewById<Button>(R.id.btnUpdateNow)
        UiUtils.addOnClick(btnUpdateNow) { openStore() }
        if (whatsNew.isNullOrEmpty()) {
            val lbWhatIsNew = requireView().findViewById<View>(R.id.lbWhatIsNew)
            UiUtils.gone(lbWhatIsNew)
        }
        // generate what new string
        val tvWhatIsNew = requireView().findViewById<TextView>(R.id.tv_WhatIsNew)
        // Each entry gets its own line prefixed with "- ", so ["Fixes", "Maps"] shows as "- Fixes"
        // and "- Maps" on separate lines.
        tvWhatIsNew.text = whatsNew?.joinToString("\n") { String.format("- %s", it) }
        if (fromScreen == 0) {
            // force update -> hide the other buttons
            btnLater.visibility = View.GONE
            btnNoThank.visibility = View.GONE
            val tvUpdate = requireView().findViewById<TextView>(R.id.tvUpdate)
            tvUpdate.text = getString(R.string.update_message_force)
        }
        // The navigation drawer stays disabled while this prompt is shown.
        setDrawerEnabled(false)
    }

    companion object {
    }
}
