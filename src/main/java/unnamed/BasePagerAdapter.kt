package unnamed

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * A pager adapter whose pages are made by createFragment and kept while they are attached, so the
 * host can reach the fragment shown at a position with getFragment.
 */
abstract class BasePagerAdapter<T : Fragment>(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = SparseArray<T>()

    abstract fun createFragment(position: Int): T

    override fun getItem(position: Int): Fragment = createFragment(position)

    @Suppress("UNCHECKED_CAST")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as T
        fragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, item)
    }

    /** The fragment shown at [position], or null while that page is not attached. */
    fun getFragment(position: Int): T? = fragments.get(position)
}
