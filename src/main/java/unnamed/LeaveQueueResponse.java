package unnamed;

/** Answer of the socket "leaveQueue" request. */
public class LeaveQueueResponse extends BaseResponse {
}
