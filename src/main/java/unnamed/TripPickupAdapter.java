/*
 * Binds a list of bookings to rows of a RecyclerView for one page of a trip's schedule details,
 * with each row showing a number, the passenger name, the pax and luggage counts and an address.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder hands the item at that position
 * plus all adapter settings to TripPickupViewHolder.bind, which fills the views. fragPosition
 * picks the row style: page 0 lists pickup points with an optional note and call button, while any
 * other page lists destinations with fare, payment method and promo. Note and call taps go to the
 * callbacks, and the view model supplies trip status flags that are read at bind or tap time.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.ImageView;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TripPickupAdapter extends RecyclerView.Adapter<TripPickupAdapter.TripPickupViewHolder> {

    /**
     * Nullable; only Boolean.TRUE enables the call button on page 0, so null acts like false.
     */
    public final Boolean showCall;
    /**
     * Assigned as given; getItemCount and bind read it directly, so a changed list shows only
     * after the adapter is notified.
     */
    public final List<Book> items;
    /**
     * Index of the page this adapter serves; it is the same for every row, so all rows of one
     * adapter take the same branch in bind.
     */
    public final int fragPosition;
    /**
     * Asked at bind time for the status code and the paid, cancelled and ready-to-start flags, and
     * at tap time for the active-trip flag and drop-off address.
     */
    public final ScheduleDetailViewModel presenter;
    /**
     * Receives phone, VoIP account or null, and passenger name, in that order.
     */
    public final Function3<String, String, String, Unit> onCallClick;
    /**
     * Receives the note text of the tapped row.
     */
    public final Function1<String, Unit> onNoteClick;

    public TripPickupAdapter(
            Boolean showCall,
            List<Book> list,
            int position,
            ScheduleDetailViewModel presenter,
            Function1<? super String, Unit> onNoteClick,
            Function3<? super String, ? super String, ? super String, Unit> onCallClick
    ) {
        // These Kotlin runtime checks throw on a null list, presenter or callback; showCall is not
        // checked because null is allowed.
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        Intrinsics.checkNotNullParameter(onNoteClick, "onNoteClick");
        Intrinsics.checkNotNullParameter(onCallClick, "onCallClick");
        this.showCall = showCall;
        this.items = list;
        this.fragPosition = position;
        this.presenter = presenter;
        // The casts narrow the wildcard callback types; the adapter only ever passes String
        // arguments to them.
        this.onNoteClick = (Function1<String, Unit>) onNoteClick;
        this.onCallClick = (Function3<String, String, String, Unit>) onCallClick;
    }

    @Override
    public void onBindViewHolder(TripPickupViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // bind gets the adapter's values as arguments instead of reading the fields; position is
        // the adapter position, used for the row number and the list lookup.
        holder.bind(
                showCall,
                items.get(position),
                fragPosition,
                position,
                presenter,
                onNoteClick,
                onCallClick
        );
    }

    @Override
    public TripPickupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the root's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trip_pickup_item,
                parent,
                false
        );
        Intrinsics.checkNotNullExpressionValue(
                view,
                "LayoutInflater.from(pare…      false\n            )"
        );
        return new TripPickupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; it caches no child views and
     * looks each one up by ID on every bind.
     */
    public final class TripPickupViewHolder extends RecyclerView.ViewHolder {
        public TripPickupViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }

        /**
         * Fills one row from item; SetTextI18n covers the concatenated text passed to setText for
         * shortened names.
         */
        @SuppressLint({"InflateParams", "SetTextI18n"})
        public final void bind(
                Boolean showCall,
                Book item,
                int fragPosition,
                int position,
                ScheduleDetailViewModel presenter,
                Function1<? super String, Unit> onNoteClick,
                Function3<? super String, ? super String, ? super String, Unit> onCallClick
        ) {
            Intrinsics.checkNotNullParameter(item, "item");
            Intrinsics.checkNotNullParameter(presenter, "presenter");
            Intrinsics.checkNotNullParameter(onNoteClick, "onNoteClick");
            Intrinsics.checkNotNullParameter(onCallClick, "onCallClick");
            String displayName;
            View itemView = this.itemView;
            TextView numberView = (TextView) itemView.findViewById(R.id.tvNumber);
            Intrinsics.checkNotNullExpressionValue(numberView, "tvNumber");
            // Rows are numbered from 1, so adapter position 0 shows "1".
            numberView.setText(String.valueOf(position + 1));

            CharSequence psgName = item.getPsgName();
            boolean nameEmpty;
            // Null and empty names are treated alike and fall back to the no_name string resource.
            if (psgName != null && psgName.length() != 0) {
                nameEmpty = false;
            } else {
                nameEmpty = true;
            }
            if (!nameEmpty) {
                displayName = item.getPsgName();
                Intrinsics.checkNotNull(displayName);
            } else {
                displayName = itemView.getContext().getString(R.string.no_name);
                Intrinsics.checkNotNullExpressionValue(displayName, "context.getString(R.string.no_name)");
            }

            // Long names are cut to seven characters
            if (displayName.length() > 7) {
                // take(7) keeps the first seven characters and an ellipsis is added, so
                // "Christopher" (11 characters) becomes "Christo..."; a name of exactly seven
                // characters is shown whole, and the no_name fallback is shortened the same way.
                String shortName = kotlin.text.StringsKt.take(displayName, 7);
                TextView paxNameView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPaxName);
                Intrinsics.checkNotNullExpressionValue(paxNameView, "tvPaxName");
                paxNameView.setText(shortName + "...");
            } else {
                TextView paxNameView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPaxName);
                Intrinsics.checkNotNullExpressionValue(paxNameView, "tvPaxName");
                paxNameView.setText(displayName);
            }

            TextView personView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPerson);
            Intrinsics.checkNotNullExpressionValue(personView, "tvPerson");
            // Both counts are shown as plain numbers through String.valueOf.
            personView.setText(String.valueOf(item.getPaxNumber()));

            TextView luggageView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvLuggage);
            Intrinsics.checkNotNullExpressionValue(luggageView, "tvLuggage");
            luggageView.setText(String.valueOf(item.getLuggageNumber()));

            // Read once and passed to shortAddress for whichever address this page shows.
            int statusCode = presenter.getStatusCode();
            // First page shows pickups with note and call; others show destinations with fare and payment
            if (fragPosition == 0) {
                com.mivitra.lib.ui.TextView fareView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvFare);
                Intrinsics.checkNotNullExpressionValue(fareView, "tvFare");
                UiUtils.invisible(fareView);
                LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.llMethods);
                Intrinsics.checkNotNullExpressionValue(layout, "llMethods");
                UiUtils.gone(layout);
                CharSequence note = item.getNote();
                boolean noteEmpty;
                // A null or empty note hides both the note and its divider line2; otherwise both
                // are shown and tapping the note sends its text to onNoteClick.
                if (note != null && note.length() != 0) {
                    noteEmpty = false;
                } else {
                    noteEmpty = true;
                }
                if (!noteEmpty) {
                    TextView noteView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvNote);
                    Intrinsics.checkNotNullExpressionValue(noteView, "tvNote");
                    noteView.setText(item.getNote());
                    UiUtils.makeVisible(noteView);
                    View lineView = itemView.findViewById(R.id.line2);
                    Intrinsics.checkNotNullExpressionValue(lineView, "line2");
                    UiUtils.makeVisible(lineView);
                    com.mivitra.lib.ui.TextView noteClickView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvNote);
                    Intrinsics.checkNotNullExpressionValue(noteClickView, "tvNote");
                    UiUtils.addOnClick(noteClickView, clicked -> {
                            String noteText = item.getNote();
                            // The note is read from item again at tap time, not captured at bind
                            // time, and the check throws if it has become null.
                            Intrinsics.checkNotNull(noteText);
                            onNoteClick.invoke(noteText);
                            return Unit.INSTANCE;
                    });
                } else {
                    TextView noteView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvNote);
                    Intrinsics.checkNotNullExpressionValue(noteView, "tvNote");
                    UiUtils.gone(noteView);
                    View lineView = itemView.findViewById(R.id.line2);
                    Intrinsics.checkNotNullExpressionValue(lineView, "line2");
                    UiUtils.gone(lineView);
                }

                boolean cancelled = presenter.isCancelled();
                // areEqual against Boolean.TRUE handles a null showCall without unboxing it, which
                // would throw.
                if (Intrinsics.areEqual(showCall, Boolean.TRUE)) {
                    // The icon is hidden only when the trip is neither paid nor cancelled and the
                    // item shows no VoIP for the current active-trip flag; if any one of these
                    // holds, the icon is shown and gets its tap handler.
                    if (!presenter.isPaid() && !cancelled && !item.isShowVoip(presenter.getHasActiveTrip())) {
                        ImageView callView = (ImageView) itemView.findViewById(R.id.imvCall);
                        Intrinsics.checkNotNullExpressionValue(callView, "imvCall");
                        UiUtils.gone(callView);
                    } else {
                        ImageView callView = (ImageView) itemView.findViewById(R.id.imvCall);
                        Intrinsics.checkNotNullExpressionValue(callView, "imvCall");
                        UiUtils.makeVisible(callView);
                        ImageView callClickView = (ImageView) itemView.findViewById(R.id.imvCall);
                        Intrinsics.checkNotNullExpressionValue(callClickView, "imvCall");
                        UiUtils.addOnClick(callClickView, new Function1() {
                            @Override
                            public Object invoke(Object o) {
                                invoke((View) o);
                                return Unit.INSTANCE;
                            }

                            public final void invoke(View it) {
                                Intrinsics.checkNotNullParameter(it, "it");
                                // A null phone is passed on; the call option then offers VoIP
                                // alone or reports that there is no phone.
                                String psgPhone = item.getPsgPhone();
                                // isShowVoip is checked again with the active-trip flag read at
                                // tap time; if it is false, null goes in the second slot instead
                                // of the VoIP account.
                                String voipNumber = !item.isShowVoip(presenter.getHasActiveTrip())
                                        ? null
                                        : item.getVoipAccount();
                                onCallClick.invoke(psgPhone, voipNumber, item.getPsgName());
                            }
                        });
                    }
                } else {
                    ImageView callView = (ImageView) itemView.findViewById(R.id.imvCall);
                    Intrinsics.checkNotNullExpressionValue(callView, "imvCall");
                    UiUtils.gone(callView);
                }

                // Page 0 shows the pickup address shortened for the status code; a missing pickup
                // sets empty text so a recycled row does not keep an old address.
                if (item.getPickup() != null) {
                    TextView addressView = (TextView) itemView.findViewById(R.id.tvAddress);
                    Intrinsics.checkNotNullExpressionValue(addressView, "tvAddress");
                    BookingLocation pickup = item.getPickup();
                    Intrinsics.checkNotNull(pickup);
                    addressView.setText(pickup.shortAddress(statusCode));
                } else {
                    TextView addressView = (TextView) itemView.findViewById(R.id.tvAddress);
                    Intrinsics.checkNotNullExpressionValue(addressView, "tvAddress");
                    addressView.setText("");
                }
            } else {
                // Destination pages hide the note, divider and call icon and show the fare and
                // payment row instead.
                com.mivitra.lib.ui.TextView noteView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvNote);
                Intrinsics.checkNotNullExpressionValue(noteView, "tvNote");
                UiUtils.gone(noteView);
                View lineView = itemView.findViewById(R.id.line2);
                Intrinsics.checkNotNullExpressionValue(lineView, "line2");
                UiUtils.gone(lineView);
                ImageView callView = (ImageView) itemView.findViewById(R.id.imvCall);
                Intrinsics.checkNotNullExpressionValue(callView, "imvCall");
                UiUtils.gone(callView);
                com.mivitra.lib.ui.TextView fareView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvFare);
                Intrinsics.checkNotNullExpressionValue(fareView, "tvFare");
                UiUtils.makeVisible(fareView);
                LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.llMethods);
                Intrinsics.checkNotNullExpressionValue(layout, "llMethods");
                UiUtils.makeVisible(layout);

                if (item.getDestination() != null) {
                    TextView addressView = (TextView) itemView.findViewById(R.id.tvAddress);
                    Intrinsics.checkNotNullExpressionValue(addressView, "tvAddress");
                    BookingLocation destination = item.getDestination();
                    Intrinsics.checkNotNull(destination);
                    addressView.setText(destination.shortAddress(statusCode));
                } else {
                    TextView addressView = (TextView) itemView.findViewById(R.id.tvAddress);
                    Intrinsics.checkNotNullExpressionValue(addressView, "tvAddress");
                    addressView.setText("");
                }

                TextView numberBackgroundView = (TextView) itemView.findViewById(R.id.tvNumber);
                Intrinsics.checkNotNullExpressionValue(numberBackgroundView, "tvNumber");
                Context context = itemView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                // Only destination rows set the number's background; page-0 rows keep the one from
                // the layout.
                numberBackgroundView.setBackground(UiUtils.getDrawables(context, R.drawable.circle_destination));

                // Founder-fund items always show getFare; otherwise the total without promo is
                // shown once the presenter reports ready to start, and getFare before that.
                Double fare;
                if (item.isFounderFund()) {
                    fare = item.getFare();
                } else if (presenter.isReadyToStart()) {
                    fare = item.getTotalWithoutPromo();
                } else {
                    fare = item.getFare();
                }

                TextView fareTextView = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvFare);
                Intrinsics.checkNotNullExpressionValue(fareTextView, "tvFare");
                // A null fare is formatted as 0.0 in the item's currency.
                fareTextView.setText(CurrencyHelper.INSTANCE.formatCurrency(item.getCurrencyISO(), fare != null ? fare.doubleValue() : 0.0));

                // paymentText goes to setText(int), which reads it as a string resource ID; 0
                // leaves the tag's current text as it is.
                int paymentText = item.getPaymentText();
                // Offline and online payments get different tag backgrounds.
                if (item.isOfflinePayment()) {
                    TextView methodView = (TextView) itemView.findViewById(R.id.tvMethod);
                    Intrinsics.checkNotNullExpressionValue(methodView, "tvMethod");
                    Context tagContext = itemView.getContext();
                    Intrinsics.checkNotNullExpressionValue(tagContext, "context");
                    methodView.setBackground(UiUtils.getDrawables(tagContext, R.drawable.bg_tag_offline));
                } else {
                    TextView methodView = (TextView) itemView.findViewById(R.id.tvMethod);
                    Intrinsics.checkNotNullExpressionValue(methodView, "tvMethod");
                    Context tagContext = itemView.getContext();
                    Intrinsics.checkNotNullExpressionValue(tagContext, "context");
                    methodView.setBackground(UiUtils.getDrawables(tagContext, R.drawable.bg_tag_online));
                }
                if (paymentText != 0) {
                    ((TextView) itemView.findViewById(R.id.tvMethod)).setText(paymentText);
                }

                CharSequence promoValue = item.getPromoValue();
                boolean promoEmpty;
                if (promoValue != null && promoValue.length() != 0) {
                    promoEmpty = false;
                } else {
                    promoEmpty = true;
                }
                // The founder-fund icon is hidden first and shown again below only for a
                // founder-fund item with a promo value, so every other row ends up without it.
                AppCompatImageView founderFundHideView = (AppCompatImageView) itemView.findViewById(R.id.imvDetailFounderFund);
                Intrinsics.checkNotNullExpressionValue(founderFundHideView, "imvDetailFounderFund");
                UiUtils.gone(founderFundHideView);
                // A null or empty promo hides the promo text; a founder-fund item replaces the
                // promo value with the founder_fund string and shows its icon.
                if (!promoEmpty) {
                    TextView promoView = (TextView) itemView.findViewById(R.id.tvPromo);
                    Intrinsics.checkNotNullExpressionValue(promoView, "tvPromo");
                    UiUtils.makeVisible(promoView);
                    if (item.isFounderFund()) {
                        AppCompatImageView founderFundView = (AppCompatImageView) itemView.findViewById(R.id.imvDetailFounderFund);
                        Intrinsics.checkNotNullExpressionValue(founderFundView, "imvDetailFounderFund");
                        UiUtils.makeVisible(founderFundView);
                        TextView promoText = (TextView) itemView.findViewById(R.id.tvPromo);
                        Intrinsics.checkNotNullExpressionValue(promoText, "tvPromo");
                        promoText.setText(itemView.getContext().getString(R.string.founder_fund));
                        AppCompatImageView founderFundClickView = (AppCompatImageView) itemView.findViewById(R.id.imvDetailFounderFund);
                        Intrinsics.checkNotNullExpressionValue(founderFundClickView, "imvDetailFounderFund");
                        UiUtils.addOnClick(founderFundClickView, new Function1() {
                            @Override
                            public Object invoke(Object o) {
                                invoke((View) o);
                                return Unit.INSTANCE;
                            }

                            public final void invoke(View it) {
                                Intrinsics.checkNotNullParameter(it, "it");
                                CharSequence sequence = presenter.getDropoffAddress();
                                boolean sequenceEmpty;
                                // The VIEW intent with its fixed URI starts only when the
                                // presenter has a non-empty drop-off address; otherwise the tap
                                // does nothing.
                                if (sequence != null && sequence.length() != 0) {
                                    sequenceEmpty = false;
                                } else {
                                    sequenceEmpty = true;
                                }
                                if (!sequenceEmpty) {
                                    Intent intent = new Intent(
                                            "android.intent.action.VIEW",
                                            Uri.parse("com.example.rides.driver.founder:")
                                    );
                                    itemView.getContext().startActivity(intent);
                                }
                            }
                        });
                    } else {
                        TextView promoText = (TextView) itemView.findViewById(R.id.tvPromo);
                        Intrinsics.checkNotNullExpressionValue(promoText, "tvPromo");
                        // Items that are not founder-fund show the promo value as it is.
                        promoText.setText(item.getPromoValue());
                    }
                } else {
                    TextView promoView = (TextView) itemView.findViewById(R.id.tvPromo);
                    Intrinsics.checkNotNullExpressionValue(promoView, "tvPromo");
                    UiUtils.gone(promoView);
                }
            }
        }
    }
}
