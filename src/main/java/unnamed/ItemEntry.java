/*
 * Holds a serializable item with an integer id, a display name and an integer icon value, set
 * through constructors or setters.
 */
package unnamed;

import java.io.Serializable;

public final class ItemEntry implements Serializable {

    /**
     * Stays -1 when the name-and-icon constructor is used.
     */
    public int id = -1;
    /**
     * Stays empty when the id-and-icon constructor is used.
     */
    public String itemName = "";
    public int itemIcon;

    public ItemEntry(int id, int iconId) {
        this.id = id;
        this.itemIcon = iconId;
    }

    /**
     * Delegates to the name constructor first, then overwrites its default id of -1.
     */
    public ItemEntry(int id, String itemName, int iconId) {
        this(itemName, iconId);
        this.id = id;
    }

    public ItemEntry(String name, int iconID) {
        itemName = name;
        itemIcon = iconID;
    }

    public final int getId() {
        return this.id;
    }

    public final int getItemIcon$qup_android_lib_release() {
        return this.itemIcon;
    }

    public final String getItemName$qup_android_lib_release() {
        return this.itemName;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setItemIcon$qup_android_lib_release(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public final void setItemName$qup_android_lib_release(String itemName) {
        this.itemName = itemName;
    }

}
