/*
 * Fills each row of a list of completed intercity trips with the passenger name, booking number,
 * fare, a payment-method tag and an optional promo label. The adapter holds the list, a currency
 * code and a view model. onCreateViewHolder inflates one row layout per holder, and
 * onBindViewHolder passes the item at that position, with the currency and view model, to
 * TripViewHolder.bind, which sets every field from the Book's getters.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.applecabs.driver.R;

import java.util.List;
import kotlin.text.StringsKt;

public final class IntercityCompletedTripAdapter extends RecyclerView.Adapter<IntercityCompletedTripAdapter.TripViewHolder> {
    /**
     * Kept by reference, not copied, so row count and positions follow this list; changing it
     * needs the matching RecyclerView notify call for rows to refresh.
     */
    public final List<Book> items;
    /**
     * Currency given to CurrencyHelper.formatCurrency for each row's fare.
     */
    public final String currency;
    public final BooksViewModel presenter;

    public IntercityCompletedTripAdapter(List<Book> list, String currency, BooksViewModel presenter) {
        super();
        this.items = list;
        this.currency = currency;
        this.presenter = presenter;
    }

    @Override
    public void onBindViewHolder(TripViewHolder holder, int position) {
        // position indexes items directly, so it must stay below getItemCount().
        holder.bind(this.items.get(position), this.currency, this.presenter);
    }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intercity_completed_trip_item, parent, false);
        return new IntercityCompletedTripAdapter.TripViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final class TripViewHolder extends RecyclerView.ViewHolder {
        public TripViewHolder(View view) {
            super(view);
        }

        /**
         * A recycled holder keeps the previous trip's view state, so this sets or hides each view
         * on every call; the method tag's text is only set when a payment type is present.
         */
        @SuppressLint("InflateParams")
        public final void bind(Book item, String currency, BooksViewModel presenter) {
            View itemView = this.itemView;
            // The casts require these ids to hold that library TextView, or a ClassCastException
            // is thrown.
            TextView paxNameView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPaxName);
            paxNameView.setText(item.getPsgName());
            TextView bookIdView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvBookId);
            // A booking id of 4521 is shown as "#4521".
            bookIdView.setText("#" + item.getBookId());
            // A case-sensitive compare that accepts null, so a missing promo customer type counts
            // as not referral.
            boolean referral = StringsKt.equals(item.getPromoCustomerTypeInterFinish(), "referral", false);
            // Fallback for a null total charged, so the fare reads as zero instead of failing on
            // unboxing.
            double defaultFare = 0.0;
            if (referral) {
                TextView fareView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvFare);
                CurrencyHelper currencyHelper = CurrencyHelper.INSTANCE;
                Double totalChargedInterFinish = item.getTotalChargedInterFinish();
                fareView.setText(currencyHelper.formatCurrency(currency, totalChargedInterFinish != null ? totalChargedInterFinish.doubleValue() : defaultFare));
            } else {
                TextView fareView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvFare);
                CurrencyHelper currencyHelper = CurrencyHelper.INSTANCE;
                Double totalChargedInterFinish = item.getTotalChargedInterFinish();
                fareView.setText(currencyHelper.formatCurrency(currency, totalChargedInterFinish != null ? totalChargedInterFinish.doubleValue() : defaultFare));
            }

            // A null payment type hides the method tag.
            itemView.findViewById(R.id.tvMethod).setVisibility(item.getPaymentTypeInterFinish() != null ? View.VISIBLE : View.GONE);
            if (item.getPaymentTypeInterFinish() != null) {
                // This value is already known to be non-null here, so the null tests in the
                // conditions below never pick a branch; only the int value does.
                Integer paymentType = item.getPaymentTypeInterFinish();
                // Payment types 16, 17 and 1 are shown as cash
                if ((paymentType == null || paymentType.intValue() != 16)
                        && (paymentType == null || paymentType.intValue() != 17)
                        && (paymentType == null || paymentType.intValue() != 1)) {
                    // After the cash codes, 14 shows the tng_ewallet text and 2 the personal_card
                    // text. Every other code, 13 included, shows wallet; for example 5 fails every
                    // test and falls into the innermost branch. All non-cash tags use
                    // bg_tag_online, and cash uses bg_tag_offline.
                    if (paymentType == null || paymentType.intValue() != 14) {
                        if (paymentType == null || paymentType.intValue() != 2) {
                            if (paymentType == null || paymentType.intValue() != 13) {
                                TextView methodView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                                methodView.setText(itemView.getContext().getString(R.string.wallet));
                                TextView methodBackgroundView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                                Context context = itemView.getContext();
                                methodBackgroundView.setBackground(UiUtils.getDrawables(context, R.drawable.bg_tag_online));
                            } else {
                                TextView methodView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                                methodView.setText(itemView.getContext().getString(R.string.wallet));
                                TextView methodBackgroundView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                                Context context = itemView.getContext();
                                methodBackgroundView.setBackground(UiUtils.getDrawables(context, R.drawable.bg_tag_online));
                            }
                        } else {
                            TextView methodView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                            methodView.setText(itemView.getContext().getString(R.string.personal_card));
                            TextView methodBackgroundView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                            Context context = itemView.getContext();
                            methodBackgroundView.setBackground(UiUtils.getDrawables(context, R.drawable.bg_tag_online));
                        }
                    } else {
                        TextView methodView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                        methodView.setText(itemView.getContext().getString(R.string.tng_ewallet));
                        TextView methodBackgroundView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                        Context context = itemView.getContext();
                        methodBackgroundView.setBackground(UiUtils.getDrawables(context, R.drawable.bg_tag_online));
                    }
                } else {
                    TextView methodView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                    methodView.setText(itemView.getContext().getString(R.string.cash));
                    TextView methodBackgroundView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                    Context context = itemView.getContext();
                    methodBackgroundView.setBackground(UiUtils.getDrawables(context, R.drawable.bg_tag_offline));
                }
            }

            // viewCenter and tvPromo are hidden first. When the amount is null, zero or negative
            // they stay hidden.
            itemView.findViewById(R.id.viewCenter).setVisibility(View.GONE);
            itemView.findViewById(R.id.tvPromo).setVisibility(View.GONE);
            if (item.getPromoAmountInterFinish() != null) {
                Double promoAmount = item.getPromoAmountInterFinish();
                // Unboxing is safe after the null check; for example 5.0 shows the divider and the
                // promo label, while 0.0 leaves both hidden.
                if (promoAmount > 0) {
                    View centerView = itemView.findViewById(R.id.viewCenter);
                    UiUtils.makeVisible(centerView);
                    com.mivitra.lib.ui.TextView promoView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPromo);
                    UiUtils.makeVisible(promoView);
                    // Only referral promos get the founder_fund text; other promo types leave the
                    // label's text unchanged.
                    if (StringsKt.equals(item.getPromoCustomerTypeInterFinish(), "referral", false)) {
                        TextView promoLabelView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPromo);
                        promoLabelView.setText(itemView.getContext().getString(R.string.founder_fund));
                    }
                }
            }
        }
    }
}
