package unnamed

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Surface that shows the live picture of the camera the face-mask screen opened. setCamera hands
 * a (re)opened camera to the surface and starts its preview, also after takePicture stopped it;
 * null detaches a released camera.
 */
@Suppress("DEPRECATION")
class CameraPreview(context: Context, private var camera: Camera?) : SurfaceView(context), SurfaceHolder.Callback {

    init {
        holder.addCallback(this)
    }

    fun setCamera(camera: Camera?) {
        this.camera = camera
        if (holder.surface?.isValid == true) startPreview()
    }

    private fun startPreview() {
        val camera = camera ?: return
        try {
            camera.setPreviewDisplay(holder)
            camera.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val camera = camera ?: return
        if (holder.surface == null) return
        try {
            camera.stopPreview()
        } catch (ignored: Exception) {
        }
        startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The fragment releases the camera in onPause.
    }
}
