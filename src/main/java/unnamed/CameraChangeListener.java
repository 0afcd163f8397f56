package unnamed;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

/**
 * Only finished camera moves reach the listener; intermediate changes are ignored.
 */
public final class CameraChangeListener implements TencentMap.OnCameraChangeListener {
    private final eo1 listener;

    public CameraChangeListener(eo1 listener) {
        this.listener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
        // Invoked without the camera position.
        listener.invoke();
    }
}
