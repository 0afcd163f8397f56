/*
 * Shows an editable form of server, location and report addresses, fleet id and client secret,
 * with one tab per service loaded from CountryHelper. onViewCreated fills the form from the
 * presenter's saved values, then selects the saved service's tab, and the tab listener refills the
 * address fields from that service's config array. The chosen service name and its config are kept
 * in two fields that saveSettings reads later. Apply asks the presenter to check the fleet first
 * and saves, then closes the activity, only when the fleet is valid and active; other buttons
 * cancel or share a cached log file.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.library.QUpReferrer
import java.io.File
import java.net.URLConnection
import java.util.Locale
import javax.inject.Inject

@Suppress("LocalVariableName", "PrivatePropertyName", "PropertyName")
class ServerFragment @Inject constructor() : AppFragment<ServerViewModel>() {

    /**
     * Config array of the selected service, looked up by lower-cased tab text; stays null until a
     * selection matches a key. Indices 0 to 3 fill form fields, and indices 2 to 6 are passed to
     * saveServer.
     */
    private var serviceConfig: Array<String>? = null
    /**
     * Tab text of the last selection, passed to saveServer as shown on the tab, not lower-cased.
     */
    private var selectedService = "aws"

    override val layoutResId = R.layout.server_frag

    /**
     * Stops at the first empty required field with a toast, then joins each host and port with a
     * colon before calling the presenter. Location fields are not required, so two empty ones give
     * ":" as locationUrl. With serviceConfig still null, the five config-derived arguments become
     * empty strings.
     */
    private fun saveSettings() {
        val server = requireView().findViewById<TextInputEditText>(R.id.edtServer).text.toString()
        val port = requireView().findViewById<TextInputEditText>(R.id.edtPort).text.toString()
        val fleetId = requireView().findViewById<TextInputEditText>(R.id.edtFleetId).text!!.trim().toString()
        val serverLocation = requireView().findViewById<TextInputEditText>(R.id.edtServerLocation).text.toString()
        val portLocation = requireView().findViewById<TextInputEditText>(R.id.edtPortLocation).text.toString()
        val clientSecret = requireView().findViewById<TextInputEditText>(R.id.edtClientSecret).text.toString()

        if (TextUtils.isEmpty(server)) {
            Toast.makeText(activity, "Please input server !!!", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(port)) {
            Toast.makeText(activity, "Please input port !!!", Toast.LENGTH_SHORT).show()
            return
        }
        // fleetId was trimmed above, so a value of only spaces stops here; server, port and
        // clientSecret are checked untrimmed.
        if (TextUtils.isEmpty(fleetId)) {
            Toast.makeText(activity, "Please input fleetId !!!", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(clientSecret)) {
            Toast.makeText(activity, "Please input clientSecret !!!", Toast.LENGTH_SHORT).show()
            return
        }

        val serverUrl = "$server:$port"
        val locationUrl = "$serverLocation:$portLocation"
        val clientId = RequestBodies.INSTANCE.withDataSuffix(fleetId)
        // The debug switch is stored as 1 when on and 0 when off.
        val debugMode = if (requireView().findViewById<Switch>(R.id.swDebug).isChecked) 1 else 0

        presenter!!.saveServer(
            serverUrl,
            selectedService,
            fleetId,
            debugMode,
            null,
            locationUrl,
            serviceConfig?.get(2) ?: "",
            clientId,
            clientSecret,
            serviceConfig?.get(3) ?: "",
            serviceConfig?.get(4) ?: "",
            serviceConfig?.get(6) ?: "",
            serviceConfig?.get(5) ?: ""
        )
        // Reached only after every check passed, so any failed check keeps the screen open.
        activity?.finish()
    }

    /**
     * Returns -1 when the name is not a key. The index matches the tab position only because
     * populateTabs adds one tab per key in this same key order.
     */
    private fun findServiceIndex(name: String): Int {
        val services = CountryHelper.services
        val selected = name.lowercase(Locale.US)

        return services.keys.indexOf(selected)
    }

    private fun populateTabs() {
        val services = CountryHelper.services
        // Tab text is the display name, which onServiceSelected lower-cases to look the config up
        // again.
        for (key in services.keys) {
            requireView().findViewById<TabLayout>(R.id.tlServer).addTab(
                requireView().findViewById<TabLayout>(R.id.tlServer).newTab().setText(ServiceNames.displayName(key))
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before populateTabs and findServiceIndex, which both read CountryHelper.services.
        CountryHelper.services = CountryHelper.INSTANCE.loadServices(requireContext())
        val header = requireView().findViewById<Header>(R.id.header)
        setHeader(header)
        populateTabs()
        // Read by position: 0 feeds the server fields, 1 the fleet id and client secret, 2 the
        // location fields, 4 the report field, 5 the saved service name; 0, 2 and 4 must be
        // non-null.
        val existing = presenter!!.getServerNames()

        fillServerFields(
            requireView().findViewById(R.id.edtServer),
            requireView().findViewById(R.id.edtPort),
            requireView().findViewById(R.id.edtFleetId),
            value =  existing[0]!!,
            fleetId1 = existing[1],
            clientSecret = requireView().findViewById(R.id.edtClientSecret),
            clientSecretValue = RequestBodies.INSTANCE.resolveClientId(RequestBodies.INSTANCE.withDataSuffix(existing[1]))
        )
        fillLocationFields(
            requireView().findViewById(R.id.edtServerLocation),
            requireView().findViewById(R.id.edtPortLocation),
            existing[2]!!
        )
        fillReportField(requireView().findViewById(R.id.edtServerReport), existing[4]!!)

        requireView().findViewById<TabLayout>(R.id.tlServer).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting also refills, so tapping the current tab restores its config addresses.
            override fun onTabReselected(tab: TabLayout.Tab?) = onServiceSelected(tab)
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) = onServiceSelected(tab)
        })
        // getTabAt returns null for -1, so an unknown service selects nothing. Select fires the
        // listener, or onTabReselected when the target is the first tab, which TabLayout selects
        // on adding, so the saved addresses are replaced by config values while fleet id and
        // client secret stay. A view gone within the 100 ms delay is skipped.
        requireView().findViewById<TabLayout>(R.id.tlServer).postDelayed({ this@ServerFragment.view?.findViewById<TabLayout>(R.id.tlServer)?.getTabAt(findServiceIndex(existing[5] ?: "aws").toInt())?.select() }, 100)

        UiUtils.addOnClick(requireView().findViewById<Button>(R.id.btnApply)) {
            // The fleet is checked against the server as edited, the one saveSettings stores.
            val data = presenter?.checkFleetInfo(
                requireView().findViewById<TextInputEditText>(R.id.edtServer).text.toString() + ":" +
                    requireView().findViewById<TextInputEditText>(R.id.edtPort).text.toString(),
                 requireView().findViewById<TextInputEditText>(R.id.edtFleetId).text!!.trim().toString()
            )
            // The 304 return code is tested before isActive, so an invalid fleet shows only the
            // invalid message.
            data?.observe(viewLifecycleOwner, Observer<FleetInfo> { jc ->
                if (jc.getReturnCode() == 304) {
                    showToastResource(R.string.error_fleet_invalid)
                } else if (!jc.isActive()) {
                    showToastResource(R.string.error_fleet_inactive)
                } else {
                    saveSettings()
                }
            })
        }
        UiUtils.addOnClick(requireView().findViewById<Button>(R.id.btnCancel)) { activity?.finish() }
        UiUtils.addOnClick(requireView().findViewById<Button>(R.id.btnSendFile)) {
            val file = File(requireContext().cacheDir, "log.txt")
            // Without log.txt in the cache directory the tap does nothing.
            if (!file.exists()) {
                return@addOnClick
            }

            val photoURI = CropActivity.Companion().getUriForFile(requireContext(), file)
            val builder = ShareCompat.IntentBuilder.from(requireActivity())
            builder.addStream(photoURI)
            // The MIME type is guessed from the file name alone.
            builder.setType(URLConnection.guessContentTypeFromName(file.name))
            val dirIntent = builder.intent
            // Grants the receiving app read access to the shared content URI.
            dirIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(builder.intent, "Share File"))
        }
        requireView().findViewById<TextView>(R.id.tvAppName).text = String.format("App Name: %s", "demoapp_d")
        // Logged at error level each time the view is created.
        Log.e("ServerFragment", "referrer: " + QUpReferrer.Companion.getReferrer(requireContext()))
    }

    /**
     * Keeps the fleet id typed before the switch and the current client secret, and overwrites
     * server, location, report and driver sign-up fields from config indices 0 to 3. When the
     * lower-cased tab text is no key, selectedService still changes but serviceConfig becomes null
     * and no field changes.
     */
    private fun onServiceSelected(tab: TabLayout.Tab?) {
        val fleetIdField = requireView().findViewById<TextInputEditText>(R.id.edtFleetId)
        val oldFleetId = fleetIdField.text.toString()
        // A null tab or null text falls back to "aws".
        selectedService = tab?.text?.toString() ?: "aws"

        serviceConfig = CountryHelper.services[selectedService.lowercase(Locale.US)]
        if (serviceConfig != null) {
            val server = serviceConfig!![0]
            val location = serviceConfig!![1]
            val report = serviceConfig!![2]
            fleetIdField.setSelection(fleetIdField.text!!.length)
            fillServerFields(
                requireView().findViewById(R.id.edtServer),
                requireView().findViewById(R.id.edtPort),
                requireView().findViewById(R.id.edtFleetId),
                server,
                oldFleetId,
                requireView().findViewById(R.id.edtClientSecret),
                requireView().findViewById<TextInputEditText>(R.id.edtClientSecret).text.toString()
            )
            fillLocationFields(
                requireView().findViewById(R.id.edtServerLocation),
                requireView().findViewById(R.id.edtPortLocation),
                location
            )
            fillReportField(requireView().findViewById(R.id.edtServerReport), report)
            requireView().findViewById<EditText>(R.id.edtDriverSignUp).setText(serviceConfig!![3])
        }
    }

    /**
     * Example "host:9000": index is 4, no "//" follows it, so server gets "host" and port "9000".
     * ":80" has index 0, so the whole value goes to server, as with no colon at all. Whenever no
     * port is split off, the port field keeps its earlier text. Fleet id is then written with the
     * cursor at its end.
     */
    private fun fillServerFields(
        server: EditText?,
        port: EditText?,
        fleetId: EditText?,
        value: String,
        fleetId1: String?,
        clientSecret: EditText?,
        clientSecretValue: String?
    ) {
        // "http://host:8080" splits at its last colon; a colon that only ends the scheme keeps the whole address.
        val index = value.lastIndexOf(":")
        if (value.startsWith("//", index + 1)) {
            server?.setText(value)
        } else if (index > 0) {
            server?.setText(value.substring(0, index))
            port?.setText(value.substring(index + 1, value.length))
        } else {
            server?.setText(value)
        }

        fleetId?.setText(fleetId1)
        fleetId?.setSelection(fleetId.length())
        clientSecret?.setText(clientSecretValue)
    }

    /**
     * Same split as fillServerFields, but it leaves the cursor at the end of the host field
     * instead of the fleet id.
     */
    private fun fillLocationFields(server: EditText?, port: EditText?, value: String) {
        // "http://host:8080" splits at its last colon; a colon that only ends the scheme keeps the whole address.
        val index = value.lastIndexOf(":")
        if (value.startsWith("//", index + 1)) {
            server?.setText(value)
        } else if (index > 0) {
            server?.setText(value.substring(0, index))
            port?.setText(value.substring(index + 1, value.length))
        } else {
            server?.setText(value)
        }
        server?.setSelection(server.length())
    }

    private fun fillReportField(report: EditText?, value: String) {
        report?.setText(value)
        report?.setSelection(report.length())
    }

    /**
     * Shows nothing when the fragment is detached and getActivity returns null.
     */
    private fun showToastResource(messageResId: Int) {
        val activity = getActivity()
        if (activity != null) {
            UiUtils.showToastRes(activity, messageResId, false)
        }
    }
}
