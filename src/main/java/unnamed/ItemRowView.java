/*
 * Builds the row view for one menu item. It inflates the item_row layout and shows the item title.
 * The value field shows the price formatted by CurrencyHelper from its ISO code and value when the
 * item has a price, and the item's plain value otherwise.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class ItemRowView extends ListItemModel {
    public final Context context;

    @Override
    public View getView() {
        // Inflated with no parent and without attaching, so each call to getView builds a fresh,
        // detached view.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this.context).inflate(R.layout.item_row, null, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tv_title");
        textView.setText(getItem().getTitle());
        Price price = getItem().getPrice();
        if (price != null) {
            TextView textView2 = (TextView) view.findViewById(R.id.tv_value);
            Intrinsics.checkNotNullExpressionValue(textView2, "view.tv_value");
            textView2.setText(CurrencyHelper.INSTANCE.formatCurrency(price.getIso(), price.getValue()));
        } else {
            TextView textView3 = (TextView) view.findViewById(R.id.tv_value);
            Intrinsics.checkNotNullExpressionValue(textView3, "view.tv_value");
            // Without a price, the value's toString is shown; a null value sets null text on the
            // field.
            Object value = getItem().getValue();
            textView3.setText(value != null ? value.toString() : null);
        }
        return view;
    }

    public ItemRowView(Context context2, ModifierRules modifierRules, MenuItem2 menuItem) {
        super(menuItem);
        Intrinsics.checkNotNullParameter(context2, "context");
        // The rules argument is only checked for null and is not kept.
        Intrinsics.checkNotNullParameter(modifierRules, "rules");
        Intrinsics.checkNotNullParameter(menuItem, "item");
        this.context = context2;
    }
}
