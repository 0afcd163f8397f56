package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.signin.SignInActivity
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/**
 * Asks for the fleet code. A found fleet (return code 200) has been stored by the fleet check, so
 * an active one goes on to sign-in; an unknown code shows the invalid-fleet toast.
 */
class FleetFragment @Inject constructor() : AppFragment<FleetViewModel>() {

    override val layoutResId = R.layout.fleetcode_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnFleetNext).setOnClickListener { checkFleetCode() }
    }

    private fun checkFleetCode() {
        val fleetCode = requireView().findViewById<EditText>(R.id.edtFleetCode).text.toString().trim()
        if (fleetCode.isEmpty()) {
            UiUtils.showToastRes(requireActivity(), R.string.error_fleet_invalid, false)
            return
        }
        presenter!!.checkFleetInfo(fleetCode).observe(viewLifecycleOwner, Observer { fleetInfo ->
            val activity = activity ?: return@Observer
            when {
                fleetInfo == null || fleetInfo.returnCode != 200 ->
                    UiUtils.showToastRes(activity, R.string.error_fleet_invalid, false)
                !fleetInfo.isActive ->
                    UiUtils.showMessageResWithListener(activity, R.string.error_fleet_inactive) { activity.finish() }
                else -> {
                    startActivity(Intent(activity, SignInActivity::class.java))
                    activity.finish()
                }
            }
        })
    }
}
