package unnamed;

import java.util.ArrayList;

/** A page of receipts of completed jobs. */
public class ReceiptResponse extends BaseResponse {

    public ArrayList<Receipt> response;

    public final ArrayList<Receipt> getResponse() {
        return this.response;
    }
}
