package unnamed

import android.graphics.Color
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions

/**
 * Heat colours for the Tencent map, the same ramp as GoogleMapFragment's gradient: green from 0.1
 * of the peak, then yellow (0.3), orange (0.6) and red (1.0); below 0.1 nothing is drawn.
 */
class HeatmapColorMapper : HeatOverlayOptions.IColorMapper {
    private val colors = intArrayOf(
        Color.parseColor("#00FF00"),
        Color.parseColor("#F6FD00"),
        Color.parseColor("#FFA21C"),
        Color.parseColor("#FF2A39")
    )
    private val startPoints = doubleArrayOf(0.1, 0.3, 0.6, 1.0)

    override fun colorForValue(value: Double): Int {
        if (value < startPoints[0]) return Color.TRANSPARENT
        for (i in 1 until startPoints.size) {
            if (value <= startPoints[i]) {
                val f = ((value - startPoints[i - 1]) / (startPoints[i] - startPoints[i - 1])).toFloat()
                return blend(colors[i - 1], colors[i], f)
            }
        }
        return colors.last()
    }

    private fun blend(from: Int, to: Int, f: Float): Int = Color.argb(
        (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f).toInt(),
        (Color.red(from) + (Color.red(to) - Color.red(from)) * f).toInt(),
        (Color.green(from) + (Color.green(to) - Color.green(from)) * f).toInt(),
        (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f).toInt()
    )
}
