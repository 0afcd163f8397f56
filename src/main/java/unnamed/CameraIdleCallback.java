/*
 * Adapts a Kotlin no-argument function to the Google Maps camera-idle listener, invoking it each
 * time the camera settles.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import com.google.android.gms.maps.GoogleMap;
import kotlin.Unit;

public final class CameraIdleCallback implements GoogleMap.OnCameraIdleListener {
    public final Function0<Unit> listener;

    @Override
    public final void onCameraIdle() {
        this.listener.invoke();
    }

    public CameraIdleCallback(Function0<Unit> listener) {
        this.listener = listener;
    }
}
