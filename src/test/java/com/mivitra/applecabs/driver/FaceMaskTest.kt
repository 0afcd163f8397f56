package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.ui.main.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import unnamed.FaceMaskFragment
import unnamed.FaceMaskRequiredFragment
import java.net.URL

/** The device's camera as the face-mask screen uses it: a picture taken is a JPEG selfie (Robolectric's hands in no bytes). */
@Implements(Camera::class)
class SelfieCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val picture = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(400, 640, 1), "jpg", picture)
        jpeg?.onPictureTaken(picture.toByteArray(), null)
    }
}

/** Job 21: a fleet that requires a face mask sends the driver to the selfie check after sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelfieCamera::class])
class FaceMaskTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA)
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    }

    /** The driver puts the mask on or takes it off, as the stand-in's check will see it; answers the checks made. */
    private fun wearMask(on: Boolean) =
        JSONObject(URL("${AppRunner.BACKEND}/__test__/facemask?userId=drv-6001&mask=${if (on) 1 else 0}").readText()).getInt("checks")

    private fun Activity.shows(type: Class<*>) = AppRunner.waitFor {
        (this as FragmentActivity).supportFragmentManager.fragments.any { type.isInstance(it) && it.isResumed }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun driverWithoutAMaskIsStoppedAndGoesOnWearingOne() {
        val checks = wearMask(false)
        AppRunner.signInToMain("demomask", "5550106001", "hana123")
        val check = AppRunner.awaitScreen()!!
        assertEquals(FaceMaskActivity::class.java, check.javaClass)
        assertTrue(check.shows(FaceMaskFragment::class.java))
        // the info icon shows why a mask is required; start goes back to the camera
        AppRunner.tap(check.findViewById(R.id.imv_info))
        assertTrue(check.shows(FaceMaskRequiredFragment::class.java))
        AppRunner.tap(check.findViewById(R.id.tv_start))
        assertTrue(check.shows(FaceMaskFragment::class.java))

        AppRunner.tap(check.findViewById(R.id.tv_start))
        assertTrue(AppRunner.waitFor { text(check, R.id.tv_status) == check.getString(R.string.wear_face_mask) })
        assertEquals(checks + 1, wearMask(true))
        assertEquals(check.getString(R.string.retry), text(check, R.id.tv_start))
        assertFalse(check.findViewById<View>(R.id.tv_skip).isShown) // the fleet forces the check
        check.onBackPressed()
        assertFalse(check.isFinishing)

        AppRunner.tap(check.findViewById(R.id.tv_start))
        assertTrue(AppRunner.waitFor { check.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)
        assertEquals(checks + 2, wearMask(true))
        assertFalse(MainActivity.isFaceMaskRequired)
    }
}
