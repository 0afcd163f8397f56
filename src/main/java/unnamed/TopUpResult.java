package unnamed;

/** Answer of a credit top-up. */
public class TopUpResult extends BaseResponse {
    /** Set with code 113: the payment intent still to confirm with Stripe. */
    public String clientSecret;
    public String message;
}
