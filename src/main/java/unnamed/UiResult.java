package unnamed;

/** Answer of the socket "changePassword" request. */
public class UiResult extends BaseResponse {
}
