/*
 * Shows the package details for a Book, reusing the delivery layout and building its fragment
 * directly instead of through injection. The companion packs the Book and an optional index into
 * the launch intent.
 */
package com.ralvalix.driver.ui.deliverypackageinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import unnamed.Book
import unnamed.PackageInfoFragment
import unnamed.PackageInfoViewModel
import unnamed.replace

class PackageInfoActivity : AppActivity2<PackageInfoViewModel>() {

	override val layoutId get() = R.layout.delivery_act

	override val viewModelClass get() = PackageInfoViewModel::class.java

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)
		setTitle(R.string.package_details)
		if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
			// A new fragment is created only when the frame is empty, so after recreation the
			// restored one stays.
			replace(PackageInfoFragment(), R.id.contentFrame)
	}

	companion object Launcher {
		fun getBook(intent: Intent) = intent.getSerializableExtra("book") as Book

		/**
		 * The index is stored next to the book. NEW_TASK is set first and CLEAR_TOP is then added
		 * to it.
		 */
		fun createIntent(context: Context, book: Book, index: Int?) = Intent(context, PackageInfoActivity::class.java)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			.putExtra("book", book)
			.putExtra("index", index)
	}
}
