package unnamed

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts a screen's fragment into its container, replacing whatever fragment was there. */
object FragmentReplacer {
    @JvmStatic
    fun replace(activity: FragmentActivity, fragment: Fragment, @IdRes containerId: Int) {
        activity.supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    @JvmStatic
    fun replaceFragment(activity: FragmentActivity, fragment: Fragment, @IdRes containerId: Int) =
        replace(activity, fragment, containerId)
}
