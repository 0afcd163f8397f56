/*
 * Adapts a no-argument callback to the Tencent map camera listener. The callback runs only when a
 * camera change finishes.
 */
package unnamed;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import kotlin.jvm.functions.Function0;

public final class CameraChangeListener implements TencentMap.OnCameraChangeListener {
    private final Function0 listener;

    public CameraChangeListener(Function0 listener) {
        this.listener = listener;
    }

    /**
     * Left empty, so in-progress camera movement never reaches the callback.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
        listener.invoke();
    }
}
