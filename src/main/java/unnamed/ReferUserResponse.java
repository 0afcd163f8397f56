package unnamed;

/** Answer of the socket "refer_user" request. */
public class ReferUserResponse extends BaseResponse {
}
