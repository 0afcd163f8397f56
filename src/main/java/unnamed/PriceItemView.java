/*
 * Builds the row view for one menu item. The title is always set, a formatted price is shown only
 * when the item has one, and a sub title comes from the item's value. A value whose field type is
 * PriceCurrency is parsed as JSON into a Price and formatted as currency; other values are shown
 * through toString.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

public final class PriceItemView extends ListItemModel {
    public final Context context;

    @Override
    @SuppressLint({"InflateParams"})
    public View getView() {
        Context context = this.context;
        // Inflated with no parent, so the layout is not attached here and the caller adds the
        // returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_display, null, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(tv_title, "view.tv_title");
        tv_title.setText(this.getItem().getTitle());
        Price itemPrice = this.getItem().getPrice();
        if (itemPrice != null) {
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
            Intrinsics.checkNotNullExpressionValue(tv_price, "view.tv_price");
            // The price view is made visible here and hidden in the other branch, so both states
            // are set explicitly.
            tv_price.setVisibility(View.VISIBLE);
            TextView tv_price2 = (TextView) view.findViewById(R.id.tv_price);
            Intrinsics.checkNotNullExpressionValue(tv_price2, "view.tv_price");
            tv_price2.setText(CurrencyHelper.INSTANCE.formatCurrency(itemPrice.getIso(), itemPrice.getValue()));
        } else {
            TextView tv_price3 = (TextView) view.findViewById(R.id.tv_price);
            Intrinsics.checkNotNullExpressionValue(tv_price3, "view.tv_price");
            tv_price3.setVisibility(View.GONE);
        }

        Object value = this.getItem().getValue();
        // A null value leaves the sub title with whatever visibility the layout gives it.
        if (value != null) {
            TextView tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
            Intrinsics.checkNotNullExpressionValue(tv_sub_title, "view.tv_sub_title");
            tv_sub_title.setVisibility(View.VISIBLE);
            String fieldType = this.getItem().getFieldType();
            // A null field type takes the plain text path, the same as any type other than
            // PriceCurrency.
            if (fieldType == null || !fieldType.equals("PriceCurrency")) {
                TextView tv_sub_title2 = (TextView) view.findViewById(R.id.tv_sub_title);
                Intrinsics.checkNotNullExpressionValue(tv_sub_title2, "view.tv_sub_title");
                tv_sub_title2.setText(value.toString());
            } else {
                try {
                    // The value's string form must be JSON that Gson can map onto Price; if
                    // parsing fails, the sub title stays visible with the layout's text.
                    Price price = new Gson().fromJson(value.toString(), Price.class);
                    TextView tv_sub_title3 = (TextView) view.findViewById(R.id.tv_sub_title);
                    Intrinsics.checkNotNullExpressionValue(tv_sub_title3, "view.tv_sub_title");
                    tv_sub_title3.setText(CurrencyHelper.INSTANCE.formatCurrency(price.getIso(), price.getValue()));
                } catch (Exception e) {
                    // A value that cannot be read as a price leaves the sub title unset.
                }
            }
        }

        return view;
    }

    public PriceItemView(Context context, ModifierRules rules, MenuItem2 item) {

        super(item);
        // Each check throws for a null argument, so none of the three may be null.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rules, "rules");
        Intrinsics.checkNotNullParameter(item, "item");

        this.context = context;
    }
}
