package unnamed;

/** Answer of the socket "dropExtraDestination" request. */
public class DropExtraResponse extends BaseResponse {
}
