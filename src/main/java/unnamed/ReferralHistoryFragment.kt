package unnamed

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/**
 * The passengers the driver referred, a page at a time: scrolling to the end asks for the next
 * page while the last one came back full.
 */
class ReferralHistoryFragment @Inject constructor() : AppFragment<ReferralHistoryViewModel>() {

    private val pageSize = 20
    private var offset = 0
    private var loading = false
    private var lastPageFull = false
    private var adapter: ReferralHistoryAdapter? = null

    override val layoutResId: Int get() = R.layout.referral_history_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = view.findViewById<ListView>(R.id.lvReferralHistory)
        adapter = ReferralHistoryAdapter(requireActivity(), presenter!!)
        offset = 0
        listView.adapter = adapter
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (!loading && lastPageFull && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true
                    offset += pageSize
                    presenter?.getReferHistory(offset, pageSize, true)
                }
            }
        })
        presenter!!.referralHistory.observe(viewLifecycleOwner) { result ->
            loading = false
            val items = result?.list.orEmpty()
            lastPageFull = items.size == pageSize
            adapter?.addAll(items)
            adapter?.notifyDataSetChanged()
            val empty = adapter?.count == 0
            if (empty) view.findViewById<TextView>(R.id.tvNoResult).makeVisible()
            else view.findViewById<TextView>(R.id.tvNoResult).gone()
        }
        if (adapter?.count == 0) {
            loading = true
            presenter!!.getReferHistory(offset, pageSize, false)
        }
    }
}
