/*
 * Picks which screen to show for a driver's booking each time an intent arrives, at creation or
 * later, and puts one fragment into the content frame. handleIntent reads the intent's booking id,
 * update event, completed-payment model and recipient order. It takes the current trip from the
 * view model and selects it, then asks the view model for the trip's next booking and for the
 * booking itself. In order of checks, the screen is the trip detail, a payment receipt, a payment
 * form, or the booking detail. It also shows any message carried by the event or the payment
 * model.
 */
package com.ralvalix.driver.ui.bookings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.driver.AppActivity2;
import com.mivitra.applecabs.driver.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import unnamed.Book;
import unnamed.BookDetailFragment;
import unnamed.BookUpdateEvent;
import unnamed.BooksViewModel;
import unnamed.DeliveryTask;
import unnamed.FragmentReplacer;
import unnamed.PaymentCompletedDoneFragment;
import unnamed.PaymentFragment;
import unnamed.Trip;
import unnamed.TripDetailFragment;
import unnamed.UiUtils;

public final class BooksActivity extends AppActivity2<BooksViewModel> {

    public static final Companion Companion = new Companion();

    @Override
    public int getLayoutId() {
        return R.layout.book_detail_act;
    }

    @Override
    public Class<BooksViewModel> getViewModelClass() {
        return BooksViewModel.class;
    }

    public final void handleIntent(Intent intent) {
        // Each extra becomes null when the intent is missing, the key is absent, or the stored
        // object has another type.
        Serializable eventExtra = intent != null ? intent.getSerializableExtra("event") : null;
        BookUpdateEvent bEvent = eventExtra instanceof BookUpdateEvent ? (BookUpdateEvent) eventExtra : null;
        Serializable completeExtra = intent != null ? intent.getSerializableExtra("completeModel") : null;
        PaymentCompletedDoneFragment.CompleteModel completeModel =
                completeExtra instanceof PaymentCompletedDoneFragment.CompleteModel
                        ? (PaymentCompletedDoneFragment.CompleteModel) completeExtra
                        : null;

        BooksViewModel viewModel = getViewModel();
        Trip currentTrip = viewModel.getCurrentTrip();
        // The trip's booking to run next (getBooksByStatus: the first to pick up of a started trip, the first to drop off
        // in transit, a dropped-off one to pay once completed) goes before the trip's detail; after a payment
        // (completeModel) a completed trip shows its detail.
        List<Book> next = Collections.emptyList();
        if (currentTrip != null) {
            // requireNonNull throws if the current trip has no id. The selected id is what
            // getBooksByStatus receives next.
            viewModel.selectTrip(Objects.requireNonNull(currentTrip.getTripId()));
            if (completeModel == null) next = viewModel.getBooksByStatus(viewModel.getSelectedTripId(), currentTrip.getTripStatus());
        }
        // A current trip that is neither started nor in transit is shown instead of the booking
        if (currentTrip != null && next.isEmpty() && !kotlin.collections.ArraysKt.contains(new Trip.TripStatus[]{
                Trip.TripStatus.STARTED,
                Trip.TripStatus.IN_TRANSIT
        }, currentTrip.getTripStatus())) {
            TripDetailFragment fragment = new TripDetailFragment();
            fragment.tripId = currentTrip.getTripId();
            FragmentReplacer.replace(this, fragment, R.id.contentFrame);

            // On this path the event message is shown whatever the book's update status is, unlike
            // on the booking path below.
            if (bEvent != null) {
                Book book = bEvent.getBook();
                if (book.getMsg().length() > 0)
                    UiUtils.showMessage(this, book.getMsg());
            }

            if (completeModel != null) {
                if (completeModel.getMsg().length() > 0) {
                    UiUtils.showMessage(this, completeModel.getMsg());
                }
            }
            return;
        }
        // A booking chosen from the trip's status takes the place of the intent's bookId.
        String bookId = intent != null ? intent.getStringExtra("bookId") : null;
        if (!next.isEmpty()) bookId = next.get(0).getBookId();
        // The boxed order is null only when there is no intent. A null order stored by the
        // companion reads back as the -1 default.
        Integer order = intent != null ? intent.getIntExtra("order", -1) : null;

        if (bEvent != null) {
            Book book = bEvent.getBook();
            // Update status -1 shows its message. Status 4 shows it only when the book also has a
            // non-empty trip id.
            if (book.getUpdateStatus() == -1 && book.getMsg().length() > 0) {
                UiUtils.showMessage(this, book.getMsg());
            }

            if (book.getUpdateStatus() == 4 && book.getMsg().length() > 0) {
                CharSequence tripId = book.getTripId();
                if (tripId != null && tripId.length() != 0)
                    UiUtils.showMessage(this, book.getMsg());
            }
        }

        if (completeModel != null && completeModel.getMsg().length() > 0) UiUtils.showMessage(this, completeModel.getMsg());
        Book current = bookId != null ? viewModel.getBook(bookId) : null;
        // A delivery under way (status 14) carries its recipient: the stop of the intent's order, or without one (-1,
        // or null from a missing intent) the first not yet completed; its order is the drop number.
        DeliveryTask delivery = current != null && current.getStatus() == 14 ? current.getDeliveryInfo() : null;
        DeliveryTask.Stop stop = null;
        if (delivery != null && delivery.recipients != null) {
            delivery.removeCompleted();
            for (DeliveryTask.Stop recipient : delivery.recipients) {
                // equals compares the boxed order with the stop's order, so a stop whose order is
                // null can match only when no order was given.
                if (order == null || order == -1 || order.equals(recipient.order)) {
                    stop = recipient;
                    break;
                }
            }
        }
        // Example: intent order 2 and a status-14 booking whose matching stop has order 2 gives 2.
        // A booking in another status keeps the intent's 2. No intent gives -1.
        int position = stop != null && stop.order != null ? stop.order : order != null ? order : -1;
        BookDetailFragment bookFragment = BookDetailFragment.Companion.newInstance(bookId, null, position, stop);

        // A completed payment shows its receipt; a dropped-off booking (status 5) or a delivered recipient waits for
        // its payment.
        if (completeModel != null) FragmentReplacer.replace(this, PaymentCompletedDoneFragment.Companion.newInstance(completeModel), R.id.contentFrame);
        else if (current != null && current.getStatus() == 5) FragmentReplacer.replace(this, PaymentFragment.companion.newInstance(bookId, null, 0), R.id.contentFrame);
        else if (stop != null && DeliveryTask.DELIVERED.equals(stop.status)) FragmentReplacer.replace(this, PaymentFragment.companion.newInstance(bookId, stop, delivery.getSize()), R.id.contentFrame);
        else FragmentReplacer.replace(this, bookFragment, R.id.contentFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started before routing, on every creation of the activity.
        startServiceIfNotRunning();
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent delivered to the running instance goes through the same routing and
        // replaces the fragment shown.
        handleIntent(intent);
    }

    /** The booking screen for bookId, with no event and no recipient order. */
    public static Intent newIntent(Context context, String bookId) {
        return Companion.newIntent(context, bookId, null, null);
    }

    public static final class Companion {
        public Companion() {}

        public final Intent newIntent(
                Context context,
                String bookId,
                BookUpdateEvent event,
                Integer order
        ) {
            // NEW_TASK allows a start from a context that is not an activity, and CLEAR_TOP
            // finishes the activities above an existing instance. order is stored as a
            // Serializable, so null is allowed.
            return new Intent(context, BooksActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("bookId", bookId)
                    .putExtra("event", event)
                    .putExtra("order", order);
        }

        public final Intent newCompleteIntent(
                Context context,
                String bookId,
                String msg,
                BookUpdateEvent event
        ) {
            // The CompleteModel built from bookId and msg makes handleIntent show the payment
            // receipt, or the trip detail when the current trip is neither started nor in transit.
            return new Intent(context, BooksActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("bookId", bookId)
                    .putExtra("completeModel", new PaymentCompletedDoneFragment.CompleteModel(bookId, msg))
                    .putExtra("event", event);
        }
    }
}
