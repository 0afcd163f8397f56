package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/**
 * The fleet's plates with a text search; the current vehicle starts selected, and Save sets the
 * selected plate as the driver's vehicle, tells the main screen (CarHailingEvent), then closes the screen.
 */
class LicensePlateFragment @Inject constructor() : AppFragment<LicensePlateViewModel>() {

    private val plateAdapter = LicensePlateAdapter()

    override val layoutResId: Int get() = R.layout.license_plate_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        plateAdapter.setSelectedId(presenter!!.vehicleInfo.vehicleId)
        view.findViewById<RecyclerView>(R.id.rvPlates).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = plateAdapter
        }
        view.findViewById<EditText>(R.id.edtSearch).addTextChangeListener {
            plateAdapter.filterPlates("All", it.toString())
        }
        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            val id = plateAdapter.getSelectedId()
            if (id == null) activity?.showToastRes(R.string.license_plate_required, true)
            else presenter!!.updatePlate(id)
        }

        // A null list means the plates could not be loaded.
        presenter!!.cars.observe(viewLifecycleOwner, Observer {
            hideLoading()
            if (it != null) plateAdapter.addPlates(it)
            else activity?.showToastRes(R.string.error_server_unavailable, true)
        })
        presenter!!.plateResult.observe(viewLifecycleOwner, Observer {
            hideLoading()
            if (it != null && it.vehicle != null) { bus.post(CarHailingEvent()); activity?.finish() }
            else activity?.showToastRes(R.string.error_server_unavailable, true)
        })
        presenter!!.getCars()
    }
}
