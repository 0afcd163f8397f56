package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/** Settings: the license plate in use (opens the plate picker) and the shift (opens its hours). */
class SettingFragment @Inject constructor() : AppFragment<SettingViewModel>() {

    override val layoutResId: Int get() = R.layout.setting_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvLicensePlate).setOnClickListener {
            startActivity(Intent(activity, LicensePlateActivity::class.java))
        }
        view.findViewById<TextView>(R.id.tvShift).setOnClickListener {
            startActivity(Intent(activity, ShiftActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on return, as the plate picker may have changed the vehicle.
        val view = view ?: return
        val plate = presenter?.vehicle?.plateNumber
        view.findViewById<TextView>(R.id.tvLicensePlate).text =
            if (plate.isNullOrEmpty()) getString(R.string.license_plate) else "${getString(R.string.license_plate)}: $plate"
        val shiftName = presenter?.shift?.name
        view.findViewById<TextView>(R.id.tvShift).text =
            if (shiftName.isNullOrEmpty()) getString(R.string.shift) else "${getString(R.string.shift)}: $shiftName"
    }
}
