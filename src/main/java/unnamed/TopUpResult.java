package unnamed;

/** Answer of a credit top-up. */
public class TopUpResult extends BaseResponse {
}
