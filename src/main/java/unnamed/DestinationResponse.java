package unnamed;

import java.util.ArrayList;

/**
 * A booking's destination (or extra stops) changed: the new places and, when the fare was
 * estimated again, the new fare.
 */
public class DestinationResponse extends BaseResponse {

    public String bookId;

    public BookingLocation destination;

    public ArrayList<BookingLocation> extraDestination;

    public Estimate estimate;

    public final String getBookId() {
        return this.bookId;
    }

    public final BookingLocation getDestination() {
        return this.destination;
    }

    public final ArrayList<BookingLocation> getExtraDestination() {
        return this.extraDestination;
    }

    public final Estimate getEstimate() {
        return this.estimate;
    }

    public static final class Estimate {

        public Fare fare;

        public final Fare getFare() {
            return this.fare;
        }
    }

    public static final class Fare {

        public Double etaFare;

        public Integer typeRate;

        public final Double getEtaFare() {
            return this.etaFare;
        }

        public final Integer getTypeRate() {
            return this.typeRate;
        }
    }
}
