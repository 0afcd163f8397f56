package unnamed;

/** Answer of the socket "topupDriverBalance" request. */
public class TopupDriverBalanceResponse extends BaseResponse {
}
