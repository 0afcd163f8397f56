package unnamed;

/** Answer of the socket "delivery_collect" and "delivery_deliver" requests. */
public class DeliveryResponse extends BaseResponse {
}
