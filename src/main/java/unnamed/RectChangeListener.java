/*
 * Single-method callback that is handed a RectF through onBoundsChanged.
 */
package unnamed;

import android.graphics.RectF;

public interface RectChangeListener {
    void onBoundsChanged(RectF rectF);
}
