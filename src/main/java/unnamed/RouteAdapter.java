/*
 * RecyclerView adapter that lists RouteModel items as a single text line and passes the tapped
 * item to a listener function. onCreateViewHolder inflates route_item and attaches a
 * RouteClickListener through UiUtils.addOnClick. bind builds the text from the model's optional
 * first and second locations. At click time the listener resolves the item in the same list by the
 * holder's current adapter position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.applecabs.driver.R;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/* *
 * This is route adapter
 *
 * @param items    list RouteModel
 * @param listener event click
 * @see RouteModel
 */
public final class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

    /**
     * Held by reference as passed in; counts, binds and click lookups read it live.
     */
    private final ArrayList<RouteModel> items;
    private final Function1<RouteModel, Unit> listener;

    public RouteAdapter(ArrayList<RouteModel> items, Function1<? super RouteModel, Unit> listener) {
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.items = items;
        // The cast lets the stored function be called with a RouteModel argument directly.
        this.listener = (Function1<RouteModel, Unit>) listener;
    }

    public final Function1<RouteModel, Unit> getListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        RouteModel routeModel = items.get(position);
        // Throws if the list holds null at this position.
        Intrinsics.checkNotNullExpressionValue(routeModel, "items[position]");
        holder.bind(routeModel);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RouteAdapter.RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.route_item, parent, false);
        RouteViewHolder routeViewHolder = new RouteViewHolder(view);
        View itemView = routeViewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        // The handler is attached once per holder at creation and finds its item at click time.
        UiUtils.addOnClick(itemView, new RouteAdapter.RouteClickListener(routeViewHolder, this));
        return routeViewHolder;
    }

    public static final class RouteViewHolder extends RecyclerView.ViewHolder {

        public RouteViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }

        public final void bind(RouteModel model) {
            // Parts are appended to an empty start: first "A" and second "B" give "A - B", only
            // the second gives " - B", and neither gives an empty label.
            String name = "";
            Intrinsics.checkNotNullParameter(model, "model");
            if (model.getFirstLocation() != null) {
                RouteModel.Location firstLocation = model.getFirstLocation();
                // The getter is called again after the null test, so its result is checked once
                // more before use.
                Intrinsics.checkNotNull(firstLocation);
                name = name + firstLocation.getName();
            }
            if (model.getSecondLocation() != null) {
                RouteModel.Location secondLocation = model.getSecondLocation();
                Intrinsics.checkNotNull(secondLocation);
                name = name + " - " + secondLocation.getName();
            }
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            // The view under tvName must be the library TextView type, or this cast throws
            // ClassCastException.
            TextView view = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvName);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.tvName");
            view.setText(name);
        }
    }

    private final class RouteClickListener extends Lambda implements Function1 {
        private final RouteViewHolder holder;
        private final RouteAdapter adapter;

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            // -1 is the position RecyclerView reports for a holder not tied to an item; such
            // clicks are ignored.
            if (holder.getAdapterPosition() != -1) {
                // The item is read at the holder's current position, not the one it was bound at,
                // so a shifted list still yields the shown item.
                adapter.getListener().invoke(adapter.items.get(holder.getAdapterPosition()));
            }
        }

        RouteClickListener(RouteViewHolder holder, RouteAdapter adapter) {
            // Arity 1 matches the single View argument.
            super(1);
            this.holder = holder;
            this.adapter = adapter;
        }
    }
}
