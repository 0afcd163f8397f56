/*
 * Abstract listener told when a point is selected or the selection is cleared.
 */
package unnamed;

import android.graphics.Point;

public abstract class PointCallback {
    public abstract void onCleared();

    public abstract void onPointSelected(Point paramPoint);
}
