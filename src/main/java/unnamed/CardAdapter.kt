/*
 * Shows payment cards in a RecyclerView, each row with a type icon or remote logo, a masked
 * number, a holder name and a tick for the selected card. onBindViewHolder hands each card to
 * CardViewHolder.bind, then switches the row between select mode (imvTick shown) and delete mode
 * (imvTickDelete shown). Delete mode applies only while selectedCards is non-empty, and only to
 * cards whose type is 0. setSelectedCards and removeCards change the shared lists and then redraw
 * every row with notifyDataSetChanged.
 */
package unnamed

import com.bumptech.glide.Glide
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import java.util.Locale

class CardAdapter(var cards: MutableList<CreditCard>, var selectedCardId: String?, var imageBaseUrl: String) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {
    /**
     * Holder from the latest bind; removeCards uses it to put that row back into select mode.
     */
    private var currentHolder: CardViewHolder? = null
    /**
     * Cards marked for deletion. setSelectedCards replaces this reference, so later changes the
     * caller makes to that list are seen on the next bind.
     */
    private var selectedCards: MutableList<CreditCard> = ArrayList()

    /**
     * Each holder keeps the selectedCardId and imageBaseUrl it was created with. Holders are
     * reused, so changing the adapter's properties later does not reach holders that already
     * exist.
     */
    class CardViewHolder(view: View, val selectedCardId: String?, val imageBaseUrl: String) : RecyclerView.ViewHolder(view) {
        fun bind(card: CreditCard) {
            // Supported-method cards load their logo from imageBaseUrl joined with card.logo and
            // never show a masked number.
            if (card.isSupportMethod) {
                val imgUrl = imageBaseUrl + card.logo
                Glide.with(itemView.context)
                        .load(imgUrl)
                        .into(itemView.findViewById<ImageView>(R.id.imvCardType))
                itemView.findViewById<TextView>(R.id.tvCardMask).gone()
                itemView.findViewById<TextView>(R.id.tvCardHolder).text = card.cardHolder
            } else {
                val cardType = card.cardType
                // cardType must be non-null on this path. Lowercasing lets "VISA" and "Visa" both
                // match "visa", and any type not listed falls back to the Visa icon.
                val type = cardType!!.lowercase(Locale.US)
                val iconRes = when (type) {
                    "visa" -> R.drawable.ic_visa_round
                    "master", "mastercard" -> R.drawable.ic_master_round
                    "amex", "american express", "americanexpress" -> R.drawable.ic_amex_round
                    "discover" -> R.drawable.ic_discover_round
                    "unionpay" -> R.drawable.ic_union_round
                    "diners club" -> R.drawable.ic_dinner_club_round
                    "jcb" -> R.drawable.ic_jcb_round
                    "gcash" -> R.drawable.ic_gcash
                    "verve" -> R.drawable.ic_verve_round
                    "molpay" -> R.drawable.ic_razer_pay
                    else -> R.drawable.ic_visa_round
                }
                val drawable = ContextCompat.getDrawable(itemView.context, iconRes)
                itemView.findViewById<ImageView>(R.id.imvCardType).setImageDrawable(drawable)
                val cardMask = card.cardMask
                // Type 6 cards hide the masked number whatever cardMask holds.
                if (card.type == 6) {
                    itemView.findViewById<TextView>(R.id.tvCardMask).gone()
                } else if (!TextUtils.isEmpty(cardMask)) {
                    // Shows only the last four characters after a star, e.g. "4111111111111111"
                    // becomes "*1111".
                    itemView.findViewById<TextView>(R.id.tvCardMask).text = String.format(Locale.US, "*%s", cardMask!!.substring(cardMask.length - 4))
                    itemView.findViewById<TextView>(R.id.tvCardMask).visible()
                } else {
                    itemView.findViewById<TextView>(R.id.tvCardMask).gone()
                }
                var cardHolder = card.cardHolder
                // A missing holder name falls back to the personal_card string.
                if (cardHolder == null) {
                    cardHolder = itemView.context.getString(R.string.personal_card)
                }
                itemView.findViewById<TextView>(R.id.tvCardHolder).text = cardHolder
            }

            // display tick if this is selected card
            itemView.findViewById<RadioButton>(R.id.imvTick).isChecked = selectedCardId.equals(card._id, ignoreCase = true)
        }


    }

    /**
     * on Create View Holder
     *
     * @param parent   ViewGroup
     * @param viewType Int
     * @return CardViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_item, parent, false)
        return CardViewHolder(view, selectedCardId, imageBaseUrl)
    }

    /**
     * onBindViewHolder
     * @param holder   CardAdapter.CardViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        currentHolder = holder
        val card = cards[position]
        holder.bind(card)
        // Both branches set visibility explicitly because a reused row may still be in the other
        // mode. A type 0 row's delete radio is checked only when selectedCards contains that card.
        if (selectedCards.size > 0) {
            if (cards[position].type == 0) {
                showDeleteMode(holder)
                holder.itemView.findViewById<RadioButton>(R.id.imvTickDelete).isChecked = selectedCards.contains(cards[position])
            } else {
                showSelectMode(holder)
            }
        } else {
            showSelectMode(holder)
        }
    }

    /**
     * getItemCount
     *
     * @return Int
     */
    override fun getItemCount(): Int {
        return cards.size
    }

    fun setSelectedCards(cardSelected: MutableList<CreditCard>) {
        selectedCards = cardSelected
        notifyDataSetChanged()
    }

    fun removeCards(credit: ArrayList<CreditCard>) {
        // Removing from both lists keeps deleted cards out of selectedCards. Once selectedCards is
        // empty, every row returns to select mode on the next bind.
        cards.removeAll(credit)
        selectedCards.removeAll(credit)
        showSelectMode(currentHolder!!)
        notifyDataSetChanged()
    }

    private fun showDeleteMode(holder: CardViewHolder) {
        holder.itemView.findViewById<RadioButton>(R.id.imvTick).gone()
        holder.itemView.findViewById<RadioButton>(R.id.imvTickDelete).visible()
    }

    private fun showSelectMode(holder: CardViewHolder) {
        holder.itemView.findViewById<RadioButton>(R.id.imvTick).visible()
        holder.itemView.findViewById<RadioButton>(R.id.imvTickDelete).gone()
    }

}
