package unnamed;

/** Answer of "arrive_booking" and "noShowCountDown" (return code and the no-show countdown of BaseResponse). */
public class ArriveBookingResponse extends BaseResponse {
}
