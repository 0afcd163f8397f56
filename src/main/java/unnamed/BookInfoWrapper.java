/*
 * Carries an optional BookInfo on top of BaseResponse. info may stay null, while BookInfo holds a
 * bookId that starts as an empty string and whose setter rejects null.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class BookInfoWrapper extends BaseResponse {

    public BookInfo info;

    public final BookInfo getInfo() {
        return this.info;
    }

    public final void setInfo(BookInfo info) {
        this.info = info;
    }

    /**
     * This is an inner class, not a static one, so each BookInfo needs an enclosing
     * BookInfoWrapper instance.
     */
    public final class BookInfo implements Serializable {

        public String bookId = "";

        public final String getBookId() {
            return this.bookId;
        }

        public final void setBookId(String bookId) {
            Intrinsics.checkNotNullParameter(bookId, "<set-?>");
            this.bookId = bookId;
        }
    }
}
