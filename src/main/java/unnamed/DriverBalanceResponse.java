package unnamed;

/** Answer of the socket "checkDriverBalance" request. */
public class DriverBalanceResponse extends BaseResponse {
}
