package unnamed

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/** Asks the driver to update the location settings and opens the system location settings. */
class LocationAdviceFragment @Inject constructor() : AppFragment<LocationAdviceViewModel>() {

    override val layoutResId: Int get() = R.layout.location_advice_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnOpenSettings).setOnClickListener {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }
}
