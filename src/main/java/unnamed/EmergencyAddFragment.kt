/*
 * Runs the screen for adding or editing one emergency contact, with a name, a phone number tied to
 * a country, and an auto-alert switch. onViewCreated wires the text watchers and the presenter's
 * LiveData streams; the presenter's view state switches between the contact form and a searchable
 * country list. Choosing a country updates the flag, dialling code, phone formatter and input
 * filter through setCountry. A non-null injected contact puts the screen in edit mode, and the
 * save menu item then calls update instead of create. The device contact picker can prefill the
 * fields once the read-contacts permission is granted.
 */
package unnamed

import com.mivitra.lib.library.Country
import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.mivitra.applecabs.driver.R
import kotlinx.android.synthetic.main.emergency_add_frag.*
import java.util.Locale
import javax.inject.Inject

class EmergencyAddFragment @Inject constructor() : AppFragment<ContactPresenter>() {

    /**
     * When this is non-null at view creation, the screen runs in edit mode. updateContact mutates
     * this same object before sending it.
     */
    @JvmField
    @Inject
    var contact: EmergencyContact? = null

    private var countryAdapter: CountryAdapter? = null
    private var saveMenuItem: MenuItem? = null

    /**
     * Set when the user taps a country in the list, so the selected-country observer applies that
     * one choice even in edit mode. The observer clears it afterwards.
     */
    private var skipCountryUpdate: Boolean = false
    /**
     * Stops selectedCountryLiveData from overwriting the edited contact's country, except after a
     * list tap. It also enables the default-country observer and makes save call update rather
     * than create.
     */
    private var isEditMode: Boolean = false
    private var phoneWatcher: PhoneNumberWatcher? = null
    private var selectedCountry: Country? = null

    override val layoutResId: Int get() {
        return R.layout.emergency_add_frag
    }

    /**
     * While the country list is showing, this slides the form back, hides the list and restores
     * the title. It returns true only in that case.
     */
    override fun allowsBackNavigation(): Boolean {
        val countryVisible = countryView.isVisible

        if (countryVisible) {
            (cslAddContact as ConstraintLayout).slideFromRight()
            countryView.gone()
            cslAddContact.makeVisible()
            setActivityTitle(getString(R.string.emergency_contacts))
        }

        return countryVisible

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Reformatting by the watcher also rechecks the save item, just as edits to the name or
        // the phone field do.
        phoneWatcher = PhoneNumberWatcher {
            updateSaveVisibility()
        }
        edtContactName.addTextChangeListener { updateSaveVisibility() }
        edtPhoneNumber.addTextChangeListener { updateSaveVisibility() }

        edtPhoneNumber.addTextChangedListener(phoneWatcher)

        countryAdapter = CountryAdapter(activity!!)
        lvCountry.adapter = countryAdapter

        // Each emission replaces the whole adapter contents, for example with search results.
        presenter!!.countriesLiveData.observe(viewLifecycleOwner, Observer {
            countryAdapter!!.clear()
            countryAdapter!!.addAll(it)
            countryAdapter!!.notifyDataSetChanged()
        })

        // In add mode every non-null country is applied. In edit mode only the one that follows a
        // list tap (skipCountryUpdate) is applied, so the contact's own country is not replaced.
        presenter!!.selectedCountryLiveData.observe(viewLifecycleOwner, Observer { country ->
            if (country != null && !isEditMode) {
                setCountry(country)
            } else if (country != null && skipCountryUpdate){
                setCountry(country)
                skipCountryUpdate = false
            }
        })

        // 2 shows the contact form, 1 shows the country list
        presenter!!.viewStateLiveData.observe(viewLifecycleOwner, Observer {
            when (it!!) {
                2 -> {
                    setActivityTitle(getString(R.string.emergency_contacts))
                    resetActivityState()
                    setDrawerEnabled(true)
                    if (countryView.isVisible) {
                        (cslAddContact as ConstraintLayout).slideFromRight()
                    }else {
                        context?.let { ctx ->
                            ctx.slideFromBottom(cslAddContact as ConstraintLayout)
                        }
                    }
                    countryView.gone()
                    cslAddContact.makeVisible()
                }

                1 -> {
                    setActivityTitle(getString(R.string.register_select_a_country))

                    resetActivityState()

                    (countryView as ConstraintLayout).slideFromLeft()

                    // The list view focuses the search field with the keyboard open, ready for
                    // typing.
                    showKeyboardFor(search_src_text)

                    setDrawerEnabled(true)
                    countryView.makeVisible()
                    cslAddContact.gone()
                }


            }
        })

        // Both this stream and contactSaveResultLiveData end the host activity with RESULT_OK.
        presenter!!.saveSuccessLiveData.observe(viewLifecycleOwner, Observer {
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        })

        presenter!!.errorMessageLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The emitted value is a string resource id, not text.
                UiUtils.showMessageText(activity!!, getString(it))
            }
        })

        setupSearch()
        setupButtons()

        if (contact != null) {
            line.makeVisible()
            tvDeleteContact.makeVisible()
            isEditMode = true
            val contactnn = contact!!

            // Edit mode prefills the form from the injected contact.
            edtPhoneNumber.setText(contactnn.phone?.number.toString())
            edtContactName.setText(contactnn.name)
            swAlert.isChecked = contactnn.autoAlert

            // The contact's stored ISO code is uppercased before lookup. The matching country
            // arrives through defaultCountryLiveData below.
            presenter!!.setDefaultCountry(
                context = context!!,
                iso = contactnn.phone?.country?.uppercase(Locale.getDefault()).toString()
            )
        }else {
            line.gone()
            tvDeleteContact.gone()
        }

        // LiveData gives its latest value to a new active observer, so registering after
        // setDefaultCountry still receives the result.
        presenter!!.defaultCountryLiveData.observe(viewLifecycleOwner, Observer {
            if (isEditMode) {
                it?.run {
                    setCountry(this)
                }
            }
        })

        presenter!!.contactSaveResultLiveData.observe(viewLifecycleOwner, Observer { result ->
            if (result == null) {
                UiUtils.showMessageText(activity!!, getString(R.string.error_server_unavailable))
                return@Observer
            }
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        })

        swAlert.setOnCheckedChangeListener{_, _ ->
            updateSaveVisibility()
        }
    }

    /**
     * Applies a country to every dependent view. This replaces all phone field filters with a
     * single CountryPhoneFilter.
     */
    private fun setCountry(country: Country) {
        selectedCountry = country

        tvCountryCode?.text = country.mCountryCodeStr
        imvFlag?.let { iv ->
            iv.setImageResource(
                country.getResId(context!!)
            )
        }
        // update phone formatting based on country
        phoneWatcher!!.setCountryCode(country.mCountryCodeStr)
        val phoneFilter = CountryPhoneFilter(country)
        edtPhoneNumber?.filters = arrayOf(phoneFilter)

        // Setting the existing text again runs it through the new filter and watcher, so it takes
        // on the new country's formatting. The cursor is then moved to the end.
        val text = edtPhoneNumber.text.toString()
        if (text.isNotEmpty()) {
            edtPhoneNumber.setText(text)
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }


        lvCountry?.setSelection(country.mNum)
    }

    /**
     * Rejects typing past ten digits for US numbers. Example: the field holds "555 123-4567" and
     * one character is typed at the end, so the text without spaces and dashes is "5551234567".
     * Its length of 10 is more than 9 and end is 1, so "" is returned and the key is dropped.
     * Pasted text longer than one character is not limited.
     */
    internal class CountryPhoneFilter(private val country: Country) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int,
        ): CharSequence {
            // US numbers are limited to ten digits
            val res = if (country.mCountryISO.equals("US", ignoreCase = true)) {
                val currentText = (dest.substring(0, dstart) + dest.substring(dend)).replace(" ", "").replace("-", "").trim()
                if (currentText.length > 9 && end == 1) {
                    ""
                } else source
            } else source

            // If the insertion point is past the start and the source holds any non-digit, the
            // source is returned unchanged, bypassing the US result.
            for (i in start until end) {
                if (dstart > 0 && !source[i].isDigit()) {
                    return source
                }
            }
            return res
        }
    }

    /**
     * saveMenuItem stays null until the options menu is created, so earlier calls do nothing.
     */
    private fun updateSaveVisibility() {
        saveMenuItem?.isVisible =
            edtPhoneNumber.text!!.trim().isNotEmpty() &&
                    edtContactName.text!!.trim().isNotEmpty()
    }

    private fun setupSearch() {

        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                search_close_btn.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE

                presenter!!.search(s.toString())
            }

            override fun afterTextChanged(p0: Editable?) {}

        })

        // Clearing the field fires onTextChanged, which hides this button and searches with an
        // empty query.
        search_close_btn.addOnClick {
            search_src_text.setText(null)
        }

        // The skip flag is set before selectCountry so the selected-country observer applies this
        // choice in edit mode too.
        lvCountry.setOnItemClickListener { _, _, position, _ ->
            skipCountryUpdate = true
            selectedCountry = lvCountry.getItemAtPosition(position) as Country
            lvCountry.setSelection(selectedCountry!!.mNum)
            presenter!!.selectCountry(selectedCountry!!)
            search_src_text.setText(null)
            updateSaveVisibility()
        }
    }

    private fun setupButtons() {

        imvFlag.addOnClick {
            // Save is hidden while a country is being chosen. updateSaveVisibility brings it back
            // after a list tap.
            saveMenuItem?.isVisible = false
            presenter!!.onCountryClick()
        }

        tvCountryCode.addOnClick {
            saveMenuItem?.isVisible = false
            presenter!!.onCountryClick()
        }

        tvAddFromContact.addOnClick {
            requestContactsPermission()
        }

        tvDeleteContact.addOnClick {
            // The lambda deletes by the contact's _id, and only in edit mode, where contact is
            // present.
            UiUtils.showConfirmRes(activity!!, R.string.msg_delete_contact, R.string.no, R.string.yes, {
                if (contact != null) {
                    presenter!!.deleteContact(contact!!._id)
                }
            })
        }

    }

    private fun createContact() {
        // formatted joins the country's dialling code to the raw field text. countryCode is read
        // from the label that setCountry fills with that same code.
        val phone = PhoneNumber(
            country = selectedCountry?.mCountryISO,
            number = edtPhoneNumber.text.toString(),
            formatted = "${selectedCountry?.mCountryCodeStr}${edtPhoneNumber.text}",
            countryCode = tvCountryCode.text.toString()
        )

        presenter!!.createContact(phone, edtContactName.text.toString(), swAlert.isChecked)
    }

    private fun updateContact() {
        val phone = PhoneNumber(
            country = selectedCountry?.mCountryISO,
            number = edtPhoneNumber.text.toString(),
            formatted = "${selectedCountry?.mCountryCodeStr}${edtPhoneNumber.text}",
            countryCode = tvCountryCode.text.toString()
        )

        // The injected contact is changed in place, then passed whole to the presenter.
        contact?.run {
            name = edtContactName.text.toString()
            this.phone = phone
            autoAlert = swAlert.isChecked
        }
        presenter!!.updateContact(contact!!)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        saveMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSave -> {
                if (!isEditMode) createContact()
                else updateContact()
            }
        }

        // The super result is returned even when save was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(reqCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults)
        // Only the first grant is checked, which matches the single permission requested.
        if (reqCode == REQUEST_READ_CONTACTS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact()
        }
    }

    private fun requestContactsPermission() {
        // When permission is needed, the picker opens later from onRequestPermissionsResult.
        if (DeviceUtils.needsPermission(context!!, Manifest.permission.READ_CONTACTS)) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_READ_CONTACTS)
        }else {
            pickContact()
        }
    }

    private fun pickContact() {

        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE

        // The result comes back in onActivityResult under REQUEST_PICK_CONTACT.
        startActivityForResult(intent, REQUEST_PICK_CONTACT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The returned URI is queried for all columns, and only the first row is read.
                val contactUri = data.data ?: return
                val cr: ContentResolver = context!!.contentResolver!!
                val cursor = cr.query(contactUri, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    edtContactName.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)))
                    //get the number if the contact has one or more phone numbers.
                    val hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                    // HAS_PHONE_NUMBER is stored as a string count, so it is parsed before the
                    // check. The number column is read from the same row.
                    if ((hasPhone.toInt() > 0)) {
                        val phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        edtPhoneNumber.setText(phone)
                    }
                }
                cursor?.close()

            }
        }
    }

    companion object {
        /**
         * Distinct codes let the permission and picker callbacks tell their own requests apart.
         */
        private const val REQUEST_READ_CONTACTS: Int = 1111
        private const val REQUEST_PICK_CONTACT: Int = 1112
    }
}
