/*
 * Serializable holder for a trip booking's reservation list and intercity trip list. Both lists
 * are stored exactly as set, and they start as null because neither field has an initializer.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public final class TripBookingData implements Serializable {
    public List<Book> bookReservation;
    public List<Trip> intercityTrip;

    public final List<Book> getBookReservation() {
        return bookReservation;
    }

    public final List<Trip> getIntercityTrip() {
        return intercityTrip;
    }

    public final void setBookReservation(List<Book> bookReservation) {
        this.bookReservation = bookReservation;
    }

    public final void setIntercityTrip(List<Trip> intercityTrip) {
        this.intercityTrip = intercityTrip;
    }
}
