package unnamed;

import android.view.View;

/**
 * A row of the package / menu item list: builds its own view. ListItemModel and its row types
 * implement it; screens add getView() to their package containers.
 */
public interface PackageView {
    View getView();
}
