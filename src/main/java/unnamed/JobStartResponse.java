package unnamed;

/** Answer of starting a trip ("startTrip"): the booking, and how early a reservation may start. */
public class JobStartResponse extends BaseResponse {

    public String bookId;

    public Long minStartReservation;

    public final String getBookId() {
        return this.bookId;
    }

    public final Long getMinStartReservation() {
        return this.minStartReservation;
    }
}
