package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The delivery stop being completed, shown in the payment screen's container in place of the fare
 * (a recipient's row: numbered marker, name, address, cash amount and call button).
 */
class RecipientFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val stop = args.getSerializable("recipient") as DeliveryTask.Stop?
        val totalStops = args.getInt("tabSize")
        // Recipients are numbered from marker 2 on, after the pickup (0) and the merchant (1).
        return DeliveryStopView(requireContext(), stop, (stop?.order ?: 0) + 2, 0, totalStops, true) {}
    }

    companion object RecipientFragmentFactory {
        fun newInstance(bookId: String, recipient: DeliveryTask.Stop?, tabSize: Int): RecipientFragment =
            RecipientFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putSerializable("recipient", recipient)
                    putInt("tabSize", tabSize)
                }
            }
    }
}
