/*
 * Models a list entry as a node wrapping a MenuItem2, with child nodes, an optional click
 * callback, and untyped tag and data slots. Both helpers act only on the top-level entries of the
 * list passed in, not on children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public abstract class ListItemModel implements PackageView {
   public final MenuItem2 item;
   /**
    * Created empty with the node and never reassigned; callers change children through the
    * returned list.
    */
   public final ArrayList<ListItemModel> children;
   /**
    * Receives a pair of a ClickAction and its payload; null until setCallback is called.
    */
   public Function1<? super Pair<? extends ClickAction, ? extends Object>, ? extends Object> callback;
   public Object tag;
   public Object data;

   public ListItemModel(MenuItem2 item) {
      Intrinsics.checkNotNullParameter(item, "item");
      this.item = item;
      this.children = new ArrayList();
   }

   public final Function1<Pair<? extends ClickAction, ? extends Object>, Object> getCallback() {
      return (Function1)this.callback;
   }

   public final Object getData() {
      return this.data;
   }

   public final Object getTag() {
      return this.tag;
   }

   public final MenuItem2 getItem() {
      return this.item;
   }

   public final ArrayList<ListItemModel> getChildren() {
      return this.children;
   }

   public final void setTag(Object tag) {
      this.tag = tag;
   }

   public final void setCallback(Function1<? super Pair<? extends ClickAction, ? extends Object>, ? extends Object> callback) {
      this.callback = callback;
   }

   /**
    * Clears selection on every entry except the one whose item id equals selectedId; with ids a,
    * b, c and selectedId b, only a and c change. areEqual treats two nulls as equal.
    */
   public final void resetSelectionExcept(ArrayList<ListItemModel> items, String selectedId) {
      Intrinsics.checkNotNullParameter(items, "$this$resetView");
      Iterator iterator = ((Iterable)items).iterator();

      while(true) {
         while(true) {
            ListItemModel model;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               model = (ListItemModel)iterator.next();
            } while(Intrinsics.areEqual(model.item.getId(), selectedId));

            // Checkbox entries are unchecked through their own setter, while all others clear the
            // flag on their item.
            if (model instanceof CheckboxItemView) {
               ((CheckboxItemView)model).setChecked(false);
            } else {
               model.item.setSelected(false);
            }
         }
      }
   }

   /**
    * Only RemovableItemModel entries change; every other entry is left as it is.
    */
   public final void setIconRemoveVisible(ArrayList<ListItemModel> items, boolean visible) {
      Intrinsics.checkNotNullParameter(items, "$this$showIconRemove");
      Iterator iterator = ((Iterable)items).iterator();

      while(iterator.hasNext()) {
         ListItemModel model = (ListItemModel)iterator.next();
         if (model instanceof RemovableItemModel) {
            ((RemovableItemModel)model).setRemoveIconVisible(visible);
         }
      }

   }
}
