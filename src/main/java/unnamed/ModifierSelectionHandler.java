package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * A handler for managing the selection of modifiers in a modifier group.
 * It handles single and multiple selections and adjusts the UI accordingly.
 */
public final class ModifierSelectionHandler extends Lambda implements Function1 {
    /**
     * @param modifier   the modifier item being selected
     * @param groupView  the view of the modifier group
     * @param dialog     the dialog for selecting modifiers
     * @param group      the modifier group
     * @param view       the view of the modifier selection
     */
    public final MenuItem2 modifier;
    public final ModifierGroupView groupView;
    public final BottomSheetDialog dialog;
    public final ModifierGroup group;
    public final View view;

    /**
     * Arity 1 matches Function1.
     */
    public ModifierSelectionHandler(final MenuItem2 modifier, final ModifierGroupView groupView, final BottomSheetDialog dialog, final ModifierGroup group, final View view) {
        super(1);
        this.modifier = modifier;
        this.groupView = groupView;
        this.dialog = dialog;
        this.group = group;
        this.view = view;
    }

    @Override
    public Object invoke(Object o) {
        // Bridge for raw Function1 calls; a non-Pair argument throws ClassCastException.
        return invoke((Pair) o);
    }

    public final boolean invoke(Pair<? extends ClickAction, ? extends Object> fallBack) {
        int checkedCount = 0;

        // BACK closes the dialog, forwards BACK and returns false.
        if (fallBack.getFirst() == ClickAction.BACK) {
            dialog.cancel();
            Function1 callback = groupView.getCallback();
            if (callback != null) {
                callback.invoke(new Pair<>(ClickAction.BACK, ""));
            }
        } else {
            // Single select clears the other rows before counting, so at most this one stays
            // checked.
            if (group.getSelectionMax() == 1) {
                groupView.resetSelectionExcept(groupView.getChildren(), modifier.getId());
            }

            Collection<ListItemModel> list = groupView.getChildren();
            // Always a Collection here; an empty list simply counts zero.
            if ((list instanceof Collection) && list.isEmpty()) {
                checkedCount = 0;
            } else {
                for (ListItemModel modifierItem : list) {
                    CheckboxItemView modifierView = modifierItem instanceof CheckboxItemView ? (CheckboxItemView) modifierItem : null;

                    // Non-checkbox children count by their own item's selection.
                    if ((modifierView != null ? modifierView.isChecked() : modifierItem.getItem().isSelected())) {

                        ++checkedCount;
                        // Guards against int overflow of the count.
                        if (checkedCount < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
            }


            // Fired before the limit check, whether or not the limit is exceeded.
            Function1 callback = groupView.getCallback();
            if (callback != null) {
                callback.invoke(new Pair<>(ClickAction.MODIFIER, ""));
            }

            // With selectionMax 2, three checked rows return false; two or fewer return true.
            if (group.getSelectionMax() >= checkedCount) {
                return true;
            }
        }
        return false;
    }
}
