package unnamed;

/** Answer of the socket "topupDriverBalance" request. */
public class TopupDriverBalanceResponse extends BaseResponse {
    /** Set with code 113: the payment intent still to confirm with Stripe. */
    public String clientSecret;
    public String message;
}
