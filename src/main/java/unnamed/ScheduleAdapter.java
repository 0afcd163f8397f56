/*
 * Shows a list of RouteModel entries in a RecyclerView, one schedule_item row per entry, and
 * passes the tapped entry to the given click function. The adapter reads the list it was handed
 * directly for both the item count and binding. Each holder fills its row on bind: a check dot,
 * two location names, the first seat price, and the distance with a unit chosen from the
 * presenter's repository title.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.applecabs.driver.R;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

    /**
     * Kept as the caller's own list and read at every count and bind, so changes to it appear only
     * after the RecyclerView is notified of them.
     */
    public final List<RouteModel> items;
    public final Function1<RouteModel, Unit> onItemClick;
    public final MainViewModel presenter;


    public ScheduleAdapter(MainViewModel presenter, List<RouteModel> list, Function1<? super RouteModel, Unit> listener) {
        super();
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.presenter = presenter;
        this.items = list;
        this.onItemClick = (Function1<RouteModel, Unit>)listener;
    }

    public final Function1<RouteModel, Unit> getOnItemClick() {
        return this.onItemClick;
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params be taken from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_item,
                parent,
                false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare\u2026      false\n            )");
        return new ScheduleViewHolder(view);
    }

    public final class ScheduleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same object as itemView; bind reads itemView instead.
         */
        public final View view;

        public ScheduleViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.view = view;
        }

        public final void bind(RouteModel item) {
            Intrinsics.checkNotNullParameter(item, "item");
            View item_view = this.itemView;

            // areEqual against true means a null check flag hides the dot, the same as false does.
            if (Intrinsics.areEqual(item.getCheck(), true)) {
                ImageView imvDot = (ImageView)item_view.findViewById(R.id.imvDot);
                Intrinsics.checkNotNullExpressionValue(imvDot, "imvDot");
                UiUtils.makeVisible(imvDot);
            } else {
                ImageView imvDot = (ImageView)item_view.findViewById(R.id.imvDot);
                Intrinsics.checkNotNullExpressionValue(imvDot, "imvDot");
                UiUtils.gone(imvDot);
            }

            TextView zoneNameView = (TextView)item_view.findViewById(R.id.tvZoneName1);
            Intrinsics.checkNotNullExpressionValue(zoneNameView, "tvZoneName1");
            RouteModel.Location location = item.getFirstLocation();
            // A missing location sets the text to null, so the row shows no name rather than a
            // name left over from a recycled row.
            zoneNameView.setText(location != null ? location.getName() : null);
            zoneNameView = (TextView)item_view.findViewById(R.id.tvZoneName2);
            Intrinsics.checkNotNullExpressionValue(zoneNameView, "tvZoneName2");
            location = item.getSecondLocation();
            String name;
            if (location != null) {
                name = location.getName();
            } else {
                name = null;
            }
            zoneNameView.setText(name);
            String iSo;
            TextView oldPriceView = (TextView)item_view.findViewById(R.id.tvPrice);
            Intrinsics.checkNotNullExpressionValue(oldPriceView, "tvPrice");
            // Clearing the price first matters because holders are recycled. Without it, a route
            // with no prices would show the previous route's price.
            oldPriceView.setText(null);
            if (item.getPricePerSeat() != null) {
                List<CreditWallet> pricePerSeat = item.getPricePerSeat();
                Intrinsics.checkNotNull(pricePerSeat);
                // Only the first wallet entry is displayed, and an empty or null price list leaves
                // the price blank.
                if (!pricePerSeat.isEmpty()) {
                    TextView priceView = (TextView)item_view.findViewById(R.id.tvPrice);
                    Intrinsics.checkNotNullExpressionValue(priceView, "tvPrice");
                    CurrencyHelper currencyHelper = CurrencyHelper.INSTANCE;
                    List<CreditWallet> prices = item.getPricePerSeat();
                    Intrinsics.checkNotNull(prices);
                    iSo = prices.get(0).getCurrencyISO();
                    prices = item.getPricePerSeat();
                    Intrinsics.checkNotNull(prices);
                    priceView.setText(currencyHelper.formatCurrency(iSo, prices.get(0).getValue()));
                }
            }

            TextView distanceView;
            // Miles are used only when the title is exactly "mi", since the comparison is
            // case-sensitive (ignoreCase is false). A null or any other title gives kilometres.
            if (StringsKt.equals("mi", ScheduleAdapter.this.presenter.getRepository().getTitle(),
                    false)) {
                distanceView = (TextView)item_view.findViewById(R.id.tvDistance);
                Intrinsics.checkNotNullExpressionValue(distanceView, "tvDistance");
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Object[] args = new Object[2];
                CurrencyHelper distanceInString = CurrencyHelper.INSTANCE;
                Double distance = item.getDistance();
                // A null distance throws here, so every bound route must carry a distance.
                Intrinsics.checkNotNull(distance);
                args[0] = distanceInString.formatDecimal(distance);
                args[1] = this.itemView.getContext().getString(R.string.mi);
                // Joins the formatDecimal text and the unit resource string with a single space
                // between them.
                String text = String.format("%s %s", Arrays.copyOf(args, 2));
                Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(format, *args)");
                distanceView.setText(text);
            } else {
                distanceView = (TextView)item_view.findViewById(R.id.tvDistance);
                Intrinsics.checkNotNullExpressionValue(distanceView, "tvDistance");
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Object[] args = new Object[2];
                CurrencyHelper distanceInString = CurrencyHelper.INSTANCE;
                Double distance = item.getDistance();
                Intrinsics.checkNotNull(distance);
                args[0] = distanceInString.formatDecimal(distance);
                args[1] = this.itemView.getContext().getString(R.string.km);
                String text = String.format("%s %s", Arrays.copyOf(args, 2));
                Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(format, *args)");
                distanceView.setText(text);
            }

            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");

            // The listener is set again on every bind and captures this item, so a recycled row
            // reports the route it currently shows.
            UiUtils.addOnClick(itemView, (Function1<View, Unit>) it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                ScheduleAdapter.this.getOnItemClick().invoke(item);
                return Unit.INSTANCE;
            });
        }
    }
}
