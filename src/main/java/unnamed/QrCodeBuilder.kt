package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** Draws a QR code of some text (zxing), black on white, 250 dp square. */
class QrCodeBuilder private constructor(private val context: Context) {
    private var content: String = ""
    private var level: ErrorCorrectionLevel = ErrorCorrectionLevel.L

    fun hashKey(content: String) = apply { this.content = content }

    fun correctionLevel(level: ErrorCorrectionLevel) = apply { this.level = level }

    fun build(): Bitmap {
        val size = (250 * context.resources.displayMetrics.density).toInt()
        val hints = mapOf(EncodeHintType.ERROR_CORRECTION to level, EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = QrCodeBuilder(context)
    }
}
