package unnamed;

/** Answer of the socket "joinQueue" request. */
public class SystemMessage extends BaseResponse {
}
