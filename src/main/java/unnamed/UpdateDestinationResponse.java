package unnamed;

/** Answer of the socket "updateBDestination" request. */
public class UpdateDestinationResponse extends BaseResponse {
}
