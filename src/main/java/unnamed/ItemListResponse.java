/*
 * Response extending BaseResponse whose data is a list of MenuItem2 entries, left null until set.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemListResponse extends BaseResponse {
    public ArrayList<MenuItem2> data;

    public final ArrayList<MenuItem2> getData() {
        return this.data;
    }

    public final void setData(ArrayList<MenuItem2> arrayList) {
        this.data = arrayList;
    }
}
