package unnamed

import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions
import kotlin.math.exp

/**
 * Builds the heat tiles' smoothing kernel and colour table for the Tencent map: a Gaussian
 * kernel over the radius, and 1000 colours from HeatmapColorMapper at the given opacity.
 */
class HeatmapTileGenerator : HeatOverlayOptions.HeatTileGenerator {
    private val colorMapper = HeatmapColorMapper()

    override fun generateKernel(radius: Int): DoubleArray {
        val sigma = radius / 3.0
        return DoubleArray(radius * 2 + 1) { i ->
            val d = (i - radius).toDouble()
            exp(-d * d / (2 * sigma * sigma))
        }
    }

    override fun generateColorMap(opacity: Double): IntArray {
        val size = 1000
        return IntArray(size) { i ->
            val color = colorMapper.colorForValue(i / (size - 1).toDouble())
            val alpha = (android.graphics.Color.alpha(color) * opacity).toInt()
            (alpha shl 24) or (color and 0x00FFFFFF)
        }
    }
}
