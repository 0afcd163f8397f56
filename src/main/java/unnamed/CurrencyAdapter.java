/*
 * RecyclerView adapter that shows one button per Currency, labelled with getIso(), and passes the
 * tapped Currency to a listener function. onCreateViewHolder inflates report_currency_item and
 * attaches a CurrencyClickListener through UiUtils.addOnClick. onBindViewHolder sets the button
 * text. At click time the listener looks up the item in the same list by the holder's current
 * adapter position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.applecabs.driver.R;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/* *
 * This is currency adapter
 *
 * @param currencies information data
 * @param listener   event click
 */
public final class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder> {
    /**
     * Held by reference as passed in; getItemCount, bind and click lookups all read this list
     * live.
     */
    private final List<Currency> currencies;
    private final Function1<Currency, Unit> listener;

    public CurrencyAdapter(List<Currency> currencies, Function1<? super Currency, Unit> listener) {
        Intrinsics.checkNotNullParameter(currencies, "currencies");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.currencies = currencies;
        // The cast lets the stored function be called with a Currency argument directly.
        this.listener = (Function1<Currency, Unit>) listener;
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(currencies.get(position));
    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.report_currency_item, parent, false);
        CurrencyAdapter.CurrencyViewHolder currencyViewHolder
            = new CurrencyAdapter.CurrencyViewHolder(view);
        View itemView = currencyViewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        // The click handler is attached once per holder at creation rather than at bind, so it
        // must resolve its item at click time.
        UiUtils.addOnClick(itemView, new CurrencyAdapter.CurrencyClickListener(currencyViewHolder, this));
        return currencyViewHolder;
    }

    public final class CurrencyViewHolder extends RecyclerView.ViewHolder {
        public CurrencyViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }

        public final void bind(Currency currency) {
            Intrinsics.checkNotNullParameter(currency, "currency");
            // rbCurrency is looked up again on every bind; the button shows only the ISO text.
            Button button = itemView.findViewById(R.id.rbCurrency);
            button.setText(currency.getIso());
        }
    }

    private final class CurrencyClickListener extends Lambda implements Function1 {
        private final CurrencyViewHolder holder;
        private final CurrencyAdapter adapter;

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            // -1 is the position RecyclerView reports for a holder not currently tied to an item;
            // clicks in that state are ignored.
            if (holder.getAdapterPosition() != -1) {
                // The position is read again rather than cached, so the Currency matches the
                // holder's place in the list when the click happens.
                adapter.listener.invoke(adapter.currencies.get(holder.getAdapterPosition()));
            }
        }

        CurrencyClickListener(CurrencyViewHolder holder, CurrencyAdapter adapter) {
            // Arity 1 matches the single View argument the handler receives.
            super(1);
            this.holder = holder;
            this.adapter = adapter;
        }
    }
}
