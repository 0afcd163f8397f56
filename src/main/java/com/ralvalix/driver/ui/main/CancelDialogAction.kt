/*
 * A click handler that cancels the dialog it was built with and ignores which view was clicked.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import androidx.appcompat.app.AlertDialog

class CancelDialogAction internal constructor(private val dialog: AlertDialog) : (View) -> Unit {

    override fun invoke(it: View) {
        dialog.cancel()
    }
}
