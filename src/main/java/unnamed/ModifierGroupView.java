/*
 * Builds a list row for a menu item's modifier group and a bottom-sheet dialog for picking
 * modifiers. getView inflates the row and marks each modifier in the first group selected when its
 * id is in getData(). It then writes a summary onto the row's button. Clicking the button opens
 * showModifierDialog if the item has modifiers, or else sends CLICK to the callback. The dialog
 * adds one child row per modifier, each with a ModifierSelectionHandler. Saving copies checkbox
 * states into the items, refreshes the original row through updateSummary and sends MODIFIER. The
 * summary text is kept in the tag between calls.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import androidx.fragment.app.FragmentActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ModifierGroupView extends ListItemModel {
    public final Context context;
    /**
     * Supplies the row's icon, title, button label, per-field values and divider flag.
     */
    public final ModifierRules rules;

    public ModifierGroupView(Context context, ModifierRules rules, MenuItem2 menuItem) {
        super(menuItem);
        this.context = context;
        this.rules = rules;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView() {
        // Inflated with no parent, which is why the lint warning is suppressed, so the root's
        // layout params from XML are not applied.
        final View view = LayoutInflater.from(context).inflate(R.layout.button_row, null, false);

        ((TextView) view.findViewById(R.id.tv_label)).setCompoundDrawablesRelativeWithIntrinsicBounds(rules.drawableIdForList(), 0, 0, 0);
        ((TextView) view.findViewById(R.id.tv_label)).setText(Boolean.TRUE.equals(getItem().isRequired()) ? HtmlCompat.fromHtml(context.getString(R.string.format_required, rules.getTitleLabel()), 0) : rules.getTitleLabel());
        ((TextView) view.findViewById(R.id.tv_label)).setMaxLines(1);
        ((TextView) view.findViewById(R.id.tv_label)).setEllipsize(TextUtils.TruncateAt.END);
        ((TextView) view.findViewById(R.id.btn_row)).setText(rules.getButtonLabel());

        // Selection restore and summary run only when isSellable is exactly TRUE; otherwise the
        // button keeps getButtonLabel.
        if (Boolean.TRUE.equals(getItem().isSellable())) {
            ModifierGroup selectedGroup = null;

            if (getData() != null && getItem().hasModifiers()) {
                ArrayList<ModifierGroup> modifierGroups = getItem().getModifierGroups();
                // Only the first group is ever used, and get(0) needs the list to be non-empty.
                selectedGroup = modifierGroups != null ? modifierGroups.get(0) : null;

                if (selectedGroup != null) {
                    List<MenuItem2> modifiers = selectedGroup.getModifiers();
                    if (modifiers != null) {
                        for (MenuItem2 menuItem : modifiers) {
                            Object data = getData();
                            // Data that is not an ArrayList, or is null, clears every modifier.
                            // Example: data [7, 9] selects the modifiers with ids 7 and 9 and
                            // deselects the rest. Matching uses equals, so the id and element
                            // types must match.
                            ArrayList<?> selectedId = data instanceof ArrayList ? (ArrayList<?>) data : null;
                            menuItem.setSelected(selectedId != null && CollectionsKt.contains(selectedId, menuItem.getId()));
                        }
                    }
                }
            }

            // With no group, because there is no data or no modifiers, updateSummary returns at
            // once and the label is left as set above.
            updateSummary(selectedGroup != null ? selectedGroup.getModifiers() : null, view, selectedGroup);
        }

        ((TextView) view.findViewById(R.id.btn_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItem().hasModifiers()) {
                    // The row view is passed in so that saving in the dialog updates this row, not
                    // the dialog.
                    showModifierDialog(view);
                } else {
                    Function1 callback = getCallback();
                    if (callback != null) {
                        callback.invoke(new Pair<>(ClickAction.CLICK, ""));
                    }
                }
            }
        });

        // Only an exact TRUE shows the divider; null hides it.
        if (Boolean.TRUE.equals(rules.getShowDivider())) {
            view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.view_divider).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Updates the summary display in the modifier view based on the selected modifiers.
     * If a single modifier can be selected, updates the button text with its name.
     * For multiple selections, calculates the total price and formats it accordingly.
     *
     * @param selectable     The list of selectable modifiers.
     * @param container      The view container for the modifier.
     * @param selectedGroup  The modifier group.
     */
    public void updateSummary(List<MenuItem2> selectable, View container, ModifierGroup selectedGroup) {
        // With no list or no group the button text and tag are left unchanged.
        if (selectable == null || selectedGroup == null) {
            return;
        }

        // A selectionMax of 1 or less, including 0, is treated as a single choice.
        if (selectedGroup.getSelectionMax() <= 1) {
            MenuItem2 menuItem = null;
            // The first selected modifier wins.
            for (MenuItem2 candidate : selectable) {
                if (candidate.isSelected()) {
                    menuItem = candidate;
                    break;
                }
            }

            ModifierRules fieldRules = menuItem != null ? menuItem.getRules() : null;
            // The tag becomes the selected modifier's field value, or null when nothing is
            // selected, which clears an earlier summary.
            setTag(fieldRules != null ? fieldRules.getFieldValue() : null);
            TextView textView = container.findViewById(R.id.btn_row);
            ModifierRules labelRules = menuItem != null ? menuItem.getRules() : null;
            String text = labelRules != null ? labelRules.getTitleLabel() : null;
            // Text falls back in this order: the modifier's title label, then the tag's text, then
            // the group row's button label.
            if (text == null) {
                Object tag = getTag();
                if (tag != null) {
                    text = tag.toString();
                }
            }
            textView.setText(text != null ? text : rules.getButtonLabel());
        } else {
            // Sums the prices of the selected modifiers. The currency comes from the last modifier
            // that has any price, whether selected or not. Example: USD prices 2.0 (selected), 3.5
            // (not) and 1.5 (selected) give a total of 3.5, formatted in USD.
            double totalPrice = 0.0;
            String currency = null;

            for (MenuItem2 menuItem : selectable) {
                Price price = menuItem.getPrice();
                if (price != null) {
                    currency = price.getIso();
                    if (menuItem.isSelected()) {
                        totalPrice += price.getValue();
                    }
                }
            }

            // If no modifier has a currency, the tag keeps its old value. A known currency with
            // nothing selected formats a total of 0.
            if (!(currency == null || currency.length() == 0)) {
                setTag(CurrencyHelper.INSTANCE.formatCurrency(currency, totalPrice));
            }

            TextView textView = container.findViewById(R.id.btn_row);
            Object tag = getTag();
            String text = tag != null ? tag.toString() : null;
            textView.setText(text != null ? text : rules.getButtonLabel());
        }
    }

    @SuppressLint("InflateParams")
    public void showModifierDialog(final View view) {
        // The dialog needs a FragmentActivity; any other context makes this method do nothing.
        final FragmentActivity activityContext = context instanceof FragmentActivity ? ((FragmentActivity) context) : null;

        if (activityContext != null) {
            // A null dialog also makes this a no-op.
            final BottomSheetDialog dialog = JsonUtils.createBottomSheetDialog(activityContext);

            if (dialog != null) {
                final View container = LayoutInflater.from(context).inflate(R.layout.dialog_container, null, false);

                ((LinearLayout) container.findViewById(R.id.ll_modifier)).removeAllViews();
                ArrayList<ModifierGroup> modifierGroups = getItem().getModifierGroups();
                final ModifierGroup selectedGroup = modifierGroups != null ? modifierGroups.get(0) : null;

                ((TextView) container.findViewById(R.id.tv_title)).setText(selectedGroup != null ? selectedGroup.getName() : null);

                // A description that is the literal text "null" is treated as missing, and the
                // subtitle is hidden.
                if (selectedGroup == null || selectedGroup.getDescription() == null || selectedGroup.getDescription().equals("null")) {
                    ((TextView) container.findViewById(R.id.sub_title)).setVisibility(View.GONE);
                } else {
                    ((TextView) container.findViewById(R.id.sub_title)).setText(selectedGroup.getDescription());
                }

                final List<MenuItem2> selectableList = selectedGroup != null ? selectedGroup.getModifiers() : null;

                // Children are rebuilt on each opening, so the handlers count and reset only the
                // rows of this dialog.
                getChildren().clear();
                if (selectableList != null) {
                    for (MenuItem2 menuItem : selectableList) {
                        ListItemModel list = ModifierRowFactory.create(menuItem, context);
                        // Each handler gets this view, the dialog, the group and the dialog
                        // container, so it can reset siblings and close the dialog.
                        list.setCallback(new ModifierSelectionHandler(menuItem, this, dialog, selectedGroup, container));

                        getChildren().add(list);
                        ((LinearLayout) container.findViewById(R.id.ll_modifier)).addView(list.getView());
                    }
                }

                ((TextView) container.findViewById(R.id.imv_close)).setOnClickListener(new DialogCancelListener(dialog));
                ((TextView) container.findViewById(R.id.imv_save)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        if (Boolean.TRUE.equals(getItem().isSellable())) {
                            // Only checkbox rows copy their checked state into their items; other
                            // rows keep their item's current selection.
                            for (final ListItemModel itemModel : getChildren()) {
                                if (itemModel instanceof CheckboxItemView)
                                    itemModel.getItem().setSelected(((CheckboxItemView) itemModel).isChecked());
                            }

                            // Refreshes the row view passed in, using the same list the dialog
                            // rows were built from.
                            updateSummary(selectableList, view, selectedGroup);
                        }
                        // MODIFIER is sent even for items that are not sellable.
                        Function1 callback = getCallback();
                        if (callback != null) {
                            callback.invoke(new Pair<>(ClickAction.MODIFIER, ""));
                        }
                    }
                });

                dialog.setContentView(container);
                dialog.show();
            }
        }
    }
}
