package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import javax.inject.Inject

/** The driver's documents (for the driver type), one row each; a tap opens the document. */
class DocumentsFragment @Inject constructor() : AppFragment<DocumentsViewModel>() {

    private val documents = ArrayList<Document>()

    override val layoutResId: Int
        get() = R.layout.fragment_container

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = RecyclerView(requireContext())
        list.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))
        list.adapter = DocumentAdapter()
        view.findViewById<FrameLayout>(R.id.flContainer).addView(list)

        presenter!!.documentsList.observe(viewLifecycleOwner, Observer { loaded ->
            documents.clear()
            if (loaded != null) documents.addAll(loaded)
            list.adapter?.notifyDataSetChanged()
        })
        presenter!!.loadDocuments()
    }

    private inner class DocumentAdapter : RecyclerView.Adapter<DocumentAdapter.RowHolder>() {
        inner class RowHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun getItemCount(): Int = documents.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            holder.textView.text = documents[position].documentName
            holder.textView.setOnClickListener {
                val index = holder.adapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    startActivity(DocumentDetailActivity.newIntent(requireContext(), documents[index]))
                }
            }
        }
    }
}
