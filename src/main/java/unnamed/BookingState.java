package unnamed;

/** Answer of the socket "getFleetInfo" request for a vehicle type. */
public class BookingState extends BaseResponse {
}
