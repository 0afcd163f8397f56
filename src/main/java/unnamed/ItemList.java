/*
 * Serializable response carrying InboxEvent items on top of BaseResponse; the list stays null
 * until set.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public final class ItemList extends BaseResponse implements Serializable {
   public List<InboxEvent> list;

   public final List<InboxEvent> getList() {
      return this.list;
   }

   public final void setList(List<InboxEvent> list) {
      this.list = list;
   }
}
