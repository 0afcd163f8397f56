package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/** Draws the spanned digit with [spacesBefore] and [spacesAfter] space widths around it, so groups look separated without spaces in the text. */
class SpaceSpan(private val spacesBefore: Int, private val spacesAfter: Int) : ReplacementSpan() {
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + (spacesBefore + spacesAfter) * paint.measureText(" ")).toInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.drawText(text, start, end, x + spacesBefore * paint.measureText(" "), y.toFloat(), paint)
    }
}
