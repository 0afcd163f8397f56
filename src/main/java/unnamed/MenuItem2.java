/*
 * Serializable model of one menu entry, filled from JSON by Gson, as the SerializedName annotation
 * shows. Entries nest through the items list, so one root can hold a tree of MenuItem2 nodes. Most
 * flags are boxed Booleans that stay null when the JSON leaves them out. Checks on them therefore
 * compare against Boolean.TRUE, so that null counts as false. getValidData and hasModifiers derive
 * yes/no answers from several fields at once. isSelected is the one primitive flag, so it starts
 * false.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MenuItem2 implements Serializable {
    /**
     * Key names for the title and quantity entries.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_QUANTITY = "quantity";

    public static final String cashOnDelivery = "cashOnDelivery";
    public static final String cashOnPickUp = "cashOnPickup";
    public static final String packageInfo = "packageInfo";
    /**
     * Key names for a field's value, key and type.
     */
    public static final String FIELD_VALUE = "fieldValue";
    public static final String FIELD_KEY = "fieldKey";
    public static final String FIELD_TYPE = "fieldType";
    /**
     * Type names in a bracketed array form and in a plain form.
     */
    public static final String STRING_ARRAY = "[String]";
    public static final String GROCERY_ITEM_ARRAY = "[GroceryItem]";
    public static final String STRING = "String";
    public static final String BOOL = "Bool";
    public static final String INT = "Int";
    public static final String DOUBLE = "Double";
    public static final String DATE = "Date";
    public static final String PRICE_CURRENCY = "PriceCurrency";
    public static final String GROCERY_ITEM = "GroceryItem";
    /**
     * Component-type strings, written in lower-case hyphenated form.
     */
    public static final String BUTTON_ROW = "button-row";
    public static final String DIVIDER = "divider";
    public static final String QUANTITY_CHECKLIST = "quantity-checklist";
    public static final String CHECKBOX_ROW = "checkbox-row";
    public static final String CHECKBOX_AMOUNT_ROW = "checkbox-amount-row";
    public static final String TEXT_AREA_ROW = "text-area-row";
    public static final String NOTES_ROW = "notes-row";
    public static final String PRICE_RANGE_ROW = "price-range-row";
    public static final String COUNTER_ROW = "counter-row";
    public static final String DISPLAY_ITEM = "display-item";
    public static final String DISPLAY_ITEMIZE = "display-itemize";
    public static final String DISPLAY_PHOTO = "display-photo";
    public static final String UPLOAD_IMAGES_ROW = "upload-images-row";
    public static final String CHILD_REN = "children";

    /**
     * Single shared Companion instance, built through the marker constructor with a null marker.
     */
    public static final Companion Companion = new Companion(null);

    public String description;
    public String title;
    public String id;
    public Boolean available;
    public String name;
    public Boolean isFieldable;
    public Boolean isActionable;
    public Boolean isSellable;
    /**
     * Child entries of the same type; null and empty both mean no children.
     */
    public ArrayList<MenuItem2> items;
    public Boolean isFlatFee;
    public Boolean isQuotable;
    public Boolean isRequired;

    public String fieldType;

    public final String getFieldType() {
        return this.fieldType;
    }

    public final void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Price price;
    public ArrayList<String> photoURL;
    public ModifierRules rules;
    /**
     * Gson accepts either JSON key, componentType or component-type, when reading; it always
     * writes componentType.
     */
    @SerializedName(alternate = "component-type", value = "componentType")
    public String componentType;

    public final String getComponentType() {
        return this.componentType;
    }

    public final void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public ArrayList<ModifierGroup> modifierGroups;
    public List<Object> overrides;

    /**
     * Untyped value, so it can hold whatever JSON type the field carries.
     */
    public Object value;

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    /**
     * Primitive, so it defaults to false rather than null, unlike the other flags.
     */
    public boolean isSelected;

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final Boolean getAvailable() {
        return this.available;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getId() {
        return this.id;
    }

    public final ArrayList<ModifierGroup> getModifierGroups() {
        return this.modifierGroups;
    }

    public final String getName() {
        return this.name;
    }

    public final List<Object> getOverrides() {
        return this.overrides;
    }

    public final Price getPrice() {
        return this.price;
    }

    public final void setPrice(Price price) {
        this.price = price;
    }

    public final ArrayList<String> getPhotoURL() {
        return this.photoURL;
    }

    public final ModifierRules getRules() {
        return this.rules;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * True when any one of price, value, a non-empty photoURL or a non-empty items list is
     * present. For example, price null, value null, photoURL empty and items null gives false.
     * Adding one child to items makes it true.
     */
    public final boolean getValidData() {
        return this.price != null || this.value != null || !((this.photoURL == null || this.photoURL.isEmpty()) && (this.items == null || this.items.isEmpty()));
    }

    public final Boolean isActionable() {
        return this.isActionable;
    }

    public final Boolean isFieldable() {
        return this.isFieldable;
    }

    public final Boolean isFlatFee() {
        return this.isFlatFee;
    }

    public final Boolean isQuotable() {
        return this.isQuotable;
    }

    public final Boolean isRequired() {
        return this.isRequired;
    }

    public final Boolean isSellable() {
        return this.isSellable;
    }

    public final ArrayList<MenuItem2> getItems() {
        return this.items;
    }

    /**
     * Needs available to be exactly Boolean.TRUE, so null or FALSE both give false. It also needs
     * at least one modifier group; a null or empty list gives false.
     */
    public final boolean hasModifiers() {
        return Intrinsics.areEqual(this.available, Boolean.TRUE) && !(this.modifierGroups == null || this.modifierGroups.isEmpty());
    }

    /**
     * Carries no members; it exists only as the Companion instance.
     */
    public static final class Companion {
        public Companion() {
        }

        /**
         * Takes an unused marker argument and delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
