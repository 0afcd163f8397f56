package unnamed;

/**
 * A package row that carries a remove icon, which its list can show or hide (as
 * ListItemModel.setIconRemoveVisible does for a whole list).
 */
public interface RemovableItemModel {
    void setRemoveIconVisible(boolean visible);
}
