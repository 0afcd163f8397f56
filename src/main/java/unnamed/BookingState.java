package unnamed;

/** Answer of the socket "getFleetInfo" request for a vehicle type. */
public class BookingState extends BaseResponse {
    /** The fleet lets the driver change the destination of a booking in progress. */
    public boolean isEditDestination;
}
