package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.mivitra.applecabs.driver.R
import com.ralvalix.driver.ui.preferred.PreferredActivity
import javax.inject.Inject

/**
 * The intercity page of the trips tab: the fleet's scheduled routes, and where the fleet's settings show them
 * (show-request-tab, show-preferred-tab), the routes passengers requested trips on and the preferred-route mode,
 * which has its own screen.
 */
class IntercityTripsFragment @Inject constructor() : AppFragment<MainViewModel>() {

    override val layoutResId: Int get() = R.layout.intercity_trips_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = view.findViewById<TabLayout>(R.id.tabIntercity)
        tabs.addTab(tabs.newTab().setText(R.string.intercity_schedule).setTag(SCHEDULE))
        if (presenter!!.isRequestTabShown()) tabs.addTab(tabs.newTab().setText(R.string.intercity_requests).setTag(REQUESTS))
        if (presenter!!.isPreferredTabShown()) tabs.addTab(tabs.newTab().setText(R.string.intercity_preferred).setTag(PREFERRED))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tabs, tab)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) = show(tabs, tab)
        })
        if (childFragmentManager.findFragmentById(R.id.flIntercity) == null) show(tabs, tabs.getTabAt(0)!!)
    }

    private fun show(tabs: TabLayout, tab: TabLayout.Tab) {
        when (tab.tag) {
            // the preferred mode opens its screen; the page shown stays the schedule
            PREFERRED -> {
                startActivity(Intent(requireContext(), PreferredActivity::class.java))
                tabs.getTabAt(0)?.select()
            }
            REQUESTS -> childFragmentManager.beginTransaction().replace(R.id.flIntercity, IntercityRequestsFragment()).commit()
            else -> if (childFragmentManager.findFragmentById(R.id.flIntercity) !is IntercityScheduleFragment) {
                childFragmentManager.beginTransaction().replace(R.id.flIntercity, IntercityScheduleFragment()).commit()
            }
        }
    }

    companion object {
        private const val SCHEDULE = "schedule"
        private const val REQUESTS = "requests"
        private const val PREFERRED = "preferred"
    }
}
