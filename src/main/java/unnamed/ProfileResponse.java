package unnamed;

/** Answer of the socket "editProfile" request. */
public class ProfileResponse extends BaseResponse {
}
