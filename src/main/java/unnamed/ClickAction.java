package unnamed;

/**
 * What a package row reports to its callback, paired with a payload: a plain tap, a checkbox
 * toggle, a back request, a saved modifier choice, a photo removal, or edited text.
 */
public enum ClickAction {
    CLICK,
    CHECK,
    BACK,
    MODIFIER,
    DELETE,
    CHANGE
}
