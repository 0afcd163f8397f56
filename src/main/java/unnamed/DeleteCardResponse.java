package unnamed;

/** Answer of deleting a saved card. */
public class DeleteCardResponse extends BaseResponse {
}
