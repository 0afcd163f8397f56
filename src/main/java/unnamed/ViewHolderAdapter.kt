package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose rows are grouped under headers, for HeaderDecoration: rows with the same
 * header id share one header, built by createHeaderHolder and filled by bindHeader with the first
 * row of the group.
 */
interface ViewHolderAdapter<T : RecyclerView.ViewHolder> {
    fun getHeaderId(position: Int): Long
    fun createHeaderHolder(parent: ViewGroup): T
    fun bindHeader(holder: T, position: Int)
    fun getCount(): Int
}
