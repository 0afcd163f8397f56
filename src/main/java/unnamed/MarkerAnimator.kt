/*
 * Moves and turns a map marker that is either a Google Maps Marker or a Tencent map Marker; the
 * marker is held untyped and cast on each use. animate first builds a rotation from the marker's
 * current heading to the bearing of the new point. startAnimate then chains that rotation before a
 * linear position move in one AnimatorSet, cancelling any set still running so only one set drives
 * the marker. Both animators set the marker's rotation and position properties by name. rotation
 * turns the marker at once without moving it, and setUrl swaps the icon once Glide has loaded an
 * image.
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.text.TextUtils
import android.view.animation.LinearInterpolator
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.gson.JsonArray
import java.io.Serializable

class MarkerAnimator : Serializable {
    var userId: String? = null
    /**
     * Any type other than the two Marker classes fails the Tencent cast in animate and in the
     * rotation lookup.
     */
    private var marker: Any? = null
    /**
     * The last started move, kept so that the next move can cancel it.
     */
    private var mAnimatorSet: AnimatorSet? = null

    private var mUrl: String? = null

    constructor(marker: Any) {
        this.marker = marker
    }

    constructor(userId: String?, marker: Any) {
        this.userId = userId
        this.marker = marker
    }

    /**
     * Interpolates latitude and longitude separately: begin (10, 20) and end (20, 40) at 0.5 give
     * (15, 30).
     */
    private fun linear(
        percentage: Float,
        beginLatLng: LatLng,
        endLatLng: LatLng
    ): LatLng {
        val lat = (endLatLng.latitude - beginLatLng.latitude) * percentage + beginLatLng.latitude
        val lng = (endLatLng.longitude - beginLatLng.longitude) * percentage + beginLatLng.longitude
        return LatLng(lat, lng)
    }

    /**
     * The same interpolation for the Tencent coordinate type.
     */
    private fun linear(
        percentage: Float,
        beginLatLng: com.tencent.tencentmap.mapsdk.maps.model.LatLng,
        endLatLng: com.tencent.tencentmap.mapsdk.maps.model.LatLng
    ): com.tencent.tencentmap.mapsdk.maps.model.LatLng {
        val lat = (endLatLng.latitude - beginLatLng.latitude) * percentage + beginLatLng.latitude
        val lng = (endLatLng.longitude - beginLatLng.longitude) * percentage + beginLatLng.longitude
        return com.tencent.tencentmap.mapsdk.maps.model.LatLng(lat, lng)
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun getObjectAnimator(
        sourceLocation: Location,
        targetLocation: Location
    ): ObjectAnimator? {
        // Identical points have no bearing, and returning null makes animate skip both the turn
        // and the move.
        if (sourceLocation.latitude == targetLocation.latitude && sourceLocation.longitude == targetLocation.longitude) {
            return null
        }
        // Bearing in degrees east of true north, the heading the marker should face.
        val angle = sourceLocation.bearingTo(targetLocation)
        val rot = if (marker is Marker) (marker as Marker).rotation else (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).rotation
        // Rotate along the shorter arc
        val normalizedStart = ChinaPolygonUtils.normalizeAngle(ChinaPolygonUtils.toRadians(rot))
        val normalizedEnd = ChinaPolygonUtils.normalizeAngle(ChinaPolygonUtils.toRadians(angle))
        val pi = Math.PI
        val pi2 = Math.PI * 2
        var normalizedEndAngle = normalizedEnd
        var normalizedStartAngle = normalizedStart
        // Shifts the larger angle down by 2π when the gap exceeds π. For example, start 6.11 and
        // end 0.17 makes start about -0.17, so the turn sweeps 0.35 rad instead of 5.94.
        if (normalizedEndAngle > normalizedStartAngle && normalizedEndAngle - normalizedStartAngle > pi) {
            normalizedEndAngle = (normalizedEndAngle - pi2).toFloat()
        } else if (normalizedEndAngle < normalizedStartAngle && normalizedStartAngle - normalizedEndAngle > pi) {
            normalizedStartAngle = (normalizedStartAngle - pi2).toFloat()
        }
        val startAngle = ChinaPolygonUtils.toDegrees(normalizedStartAngle)
        val endAngle = ChinaPolygonUtils.toDegrees(normalizedEndAngle)
        // Sets the marker's rotation property by reflection, from startAngle to endAngle.
        return ObjectAnimator.ofFloat(marker, "rotation", startAngle, endAngle)
    }

    private fun startAnimate(
        latLng: Any,
        rotationAnimator: ObjectAnimator,
        evaluator : TypeEvaluator<*>
    ) {
        // With only an end value given, the animator reads the starting position from the marker
        // when it starts.
        val animators = ObjectAnimator.ofObject(
            marker,
            "position",
            evaluator,
            latLng
        )
        // set the duration of animator
        val duration = 1000L
        val set = AnimatorSet()
        // The set's duration applies to each child, so the turn takes 1 s and the move takes
        // another 1 s after it.
        set.duration = duration.toLong()
        set.interpolator = LinearInterpolator()
        set.play(rotationAnimator).before(animators)

        // Cancelling stops the earlier move where it is, so the new move starts from the marker's
        // current spot.
        if (mAnimatorSet != null) {
            if (mAnimatorSet!!.isRunning) {
                mAnimatorSet!!.cancel()
            }
        }
        mAnimatorSet = set
        set.start()
    }

    fun animate(toLocation: JsonArray) {
        // The array order is [longitude, latitude].
        animate(LatLng(toLocation[1].getAsDouble(), toLocation[0].getAsDouble()))
    }

    fun animate(toLatLng: LatLng) {
        if (marker is Marker)
        {
            val fromLatLng = (marker as Marker).getPosition()
            // These Location objects exist only so that bearingTo can compute the heading.
            val fromLocation = Location("GPS")
            fromLocation.latitude = fromLatLng.latitude
            fromLocation.longitude = fromLatLng.longitude
            val toLocation = Location("GPS")
            toLocation.latitude = toLatLng.latitude
            toLocation.longitude = toLatLng.longitude
            // When the points are identical, the method returns with no rotation and no move.
            val rotationAnimator = getObjectAnimator(fromLocation, toLocation) ?: return
            startAnimate(toLatLng, rotationAnimator, object : TypeEvaluator<LatLng> {
                override fun evaluate(
                    fraction: Float,
                    startValue: LatLng,
                    endValue: LatLng
                ): LatLng {
                    return linear(fraction, startValue, endValue)
                }
            })
        } else {
            val fromLatLng_temp = (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).getPosition()
            // The target is converted to the Tencent type so that the evaluator's values match the
            // marker's position type.
            val toLatLng_temp = com.tencent.tencentmap.mapsdk.maps.model.LatLng(
                toLatLng.latitude,
                toLatLng.longitude
            )
            val fromLocation = Location("GPS")
            fromLocation.latitude = fromLatLng_temp.latitude
            fromLocation.longitude = fromLatLng_temp.longitude
            val toLocation = Location("GPS")
            toLocation.latitude = toLatLng_temp.latitude
            toLocation.longitude = toLatLng_temp.longitude
            val rotationAnimator = getObjectAnimator(fromLocation, toLocation)
            if (rotationAnimator != null) {
                startAnimate(
                    toLatLng_temp,
                    rotationAnimator,
                    object : TypeEvaluator<com.tencent.tencentmap.mapsdk.maps.model.LatLng> {
                        override fun evaluate(
                            fraction: Float,
                            startValue: com.tencent.tencentmap.mapsdk.maps.model.LatLng,
                            endValue: com.tencent.tencentmap.mapsdk.maps.model.LatLng
                        ): com.tencent.tencentmap.mapsdk.maps.model.LatLng {
                            return linear(fraction, startValue, endValue)
                        }
                    }
                )
            }
        }


    }

    override fun equals(other: Any?): Boolean {
        // Identity rests on userId alone, so animators for the same user are equal, and two with
        // null ids are equal too.
        return if (other !is MarkerAnimator) false else userId == other.userId
    }

    override fun hashCode(): Int {
        return userId?.hashCode() ?: 0
    }

    fun rotation(fLocation: JsonArray, tLocation: JsonArray) {
        val sourceLatLng = LatLng(
            fLocation[1].getAsDouble(),
            fLocation[0].getAsDouble()
        )
        val targetLatLng = LatLng(
            tLocation[1].getAsDouble(),
            tLocation[0].getAsDouble()
        )
        val sourceLocation = Location("GPS")
        sourceLocation.latitude = sourceLatLng.latitude
        sourceLocation.longitude = sourceLatLng.longitude
        val targetLocation = Location("GPS")
        targetLocation.latitude = targetLatLng.latitude
        targetLocation.longitude = targetLatLng.longitude
        // Zero duration turns the marker straight to the heading from fLocation to tLocation. The
        // position is not changed and a running move is not cancelled.
        val rotationAnimator = getObjectAnimator(sourceLocation, targetLocation)
        if (rotationAnimator != null) {
            val set = AnimatorSet()
            set.duration = 0
            set.interpolator = LinearInterpolator()
            set.play(rotationAnimator)
            set.start()
        }
    }

    /**
     * Runs from the Glide callback. A null bitmap for a Google marker is caught and leaves the
     * icon unchanged, and a marker of neither type gets no update.
     */
    @Synchronized
    private fun makeFinalIcon(resource: Bitmap?) {
        try {
            if (marker is Marker) {
                val mIcon = BitmapDescriptorFactory.fromBitmap(resource!!)
                (marker as Marker).setIcon(mIcon)
            } else if (marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
                val mIconTemp = com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(
                    resource
                )
                (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).setIcon(mIconTemp)
            }
        } catch (ex: Exception) {
            // a failed icon update is ignored
        }
    }

    @Synchronized
    fun setUrl(url: String, glide: RequestManager) {
        // Skips empty urls and the url already requested. mUrl is set before the load finishes, so
        // a repeated url is not loaded again even if the first load never delivered.
        if (!TextUtils.isEmpty(url) && url != mUrl) {
            mUrl = url

            glide.load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                    makeFinalIcon(resource)
                }
            })
        }
    }
}
