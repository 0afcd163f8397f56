/*
 * Shows one document's detail by placing an injected fragment in contentFrame, and builds the
 * intent that opens it. Dagger's Lazy hands back one instance, so the fragment added in onCreate
 * is the same one that onTouchEvent forwards touches to.
 */
package com.ralvalix.driver.ui.documents.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.Document
import unnamed.DocumentDetailFragment
import unnamed.DocumentViewModel
import unnamed.FragmentReplacer

class DocumentDetailActivity : AppActivity2<DocumentViewModel>() {

    companion object {
        fun newIntent(context: Context, document: Document?): Intent {
            val intent = Intent(context, DocumentDetailActivity::class.java)
            // The document is stored under the key Document, and whatever reads it must use that
            // key; a null document is passed through as is.
            intent.putExtra("Document", document)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<DocumentDetailFragment>? = null

    private val layoutRes: Int = R.layout.document_detail_act

    override val viewModelClass: Class<DocumentViewModel>
        get() = DocumentViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // When the activity is recreated, the fragment manager restores the fragment, so adding it
        // only into an empty container avoids a duplicate.
        if (fragment == null) FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        fragmentProvider?.get()!!.handleTouch(ev)
        return super.onTouchEvent(ev)
    }

    override val layoutId: Int get() {
        return layoutRes
    }
}
