package unnamed;

/** Answer of the socket "noShow" request. */
public class NoShowResponse extends BaseResponse {
}
