/*
 * Decides whether a map coordinate lies inside a polygon read from the bundled asset
 * china_polygon.txt, and also offers small float helpers for distance, angle wrapping and
 * degree/radian conversion. isInChina reads the asset into a vertex list on every call and keeps
 * no state between calls. It then passes the point and the list to isPointInPolygon, which tests
 * each edge with rayIntersectsEdge. An odd number of edge crossings means the point is inside.
 */
package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object ChinaPolygonUtils {
    @JvmStatic
    fun isInChina(context: Context, point: LatLng?): Boolean {
        // A null point returns false before the asset is opened.
        if (point == null) {
            return false
        }
        var lat: String
        var lng: String
        var ll: LatLng
        var reader: BufferedReader? = null
        val polygons = ArrayList<LatLng>()
        try {
            reader = BufferedReader(
                InputStreamReader(context.assets.open("china_polygon.txt"), "UTF-8")
            )
            // Each line must be "latitude,longitude". A field that is not a number throws
            // NumberFormatException out of this method, because only IOException is caught.
            val items = reader.readLines()
            for (item in items) {
                lat = Regex(",").split(item, 0).dropLastWhile({ it.isEmpty() }).toTypedArray()[0]
                lng = Regex(",").split(item, 0).dropLastWhile({ it.isEmpty() }).toTypedArray()[1]
                ll = LatLng(lat.toDouble(), lng.toDouble())
                polygons.add(ll)
            }
        } catch (e: IOException) {

        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {}
        }
        // If opening or reading fails, the list holds only what was read, possibly nothing. An
        // empty list gives zero crossings, so the result is false.
        return isPointInPolygon(point, polygons)
    }




    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        // Straight-line distance in the plane, e.g. (0,0) to (3,4) gives 5.
        return sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0)).toFloat()
    }

    @JvmStatic
    fun normalizeAngle(angle: Float): Float {
        var angle = angle
        // Wraps the angle into [0, 2π). For example, -π/2 becomes (-1.5708 + 6.2832) % 6.2832 ≈
        // 4.712. Values already in range, including exactly 2π, are returned unchanged.
        if (angle < 0 || angle > 2 * Math.PI) {
            angle = (angle % (2 * Math.PI).toFloat() + (2 * Math.PI).toFloat()) % (2 * Math.PI).toFloat()
        }
        return angle
    }

    fun isPointInPolygon(tap: LatLng, vertices: ArrayList<LatLng>): Boolean {

        var intersectCount = 0
        val verticeSize = vertices.size
        // j stays one index ahead of i and wraps to 0 at the last vertex, so the edges are (v0,v1)
        // … (vn-1,v0) and the polygon is closed.
        var j = 0
        for (i in vertices) {
            j++
            if (j >= verticeSize) {
                j = 0
            }
            if (rayIntersectsEdge(tap, i, vertices[j])) {
                intersectCount++
            }
        }
        return (intersectCount % 2 == 1) // odd = inside, even = outside;
    }

    /**
     * Returns true when a ray from the point toward increasing longitude crosses the edge AB.
     * Longitude is treated as x and latitude as y.
     */
    fun rayIntersectsEdge(point: LatLng, vertA: LatLng, vertB: LatLng): Boolean { // takes point and edge from polygon

        var pX = point.longitude
        var pY = point.latitude
        var aX = vertA.longitude
        var aY = vertA.latitude
        var bX: Double
        val bY: Double

        // make vertex A the one with the lower latitude
        if (aY > vertB.latitude) {
            aX = vertB.longitude
            aY = vertB.latitude
            bX = vertA.longitude
            bY = vertA.latitude
        } else {
            bX = vertB.longitude
            bY = vertB.latitude
        }
        // alter longitude to cater for 180 degree crossings
        if (pX < 0 || aX < 0 || bX < 0) {
            pX += 360.0.toFloat()
            aX += 360.0.toFloat()
            bX += 360.0.toFloat()
        }
        // Moving the point slightly off a vertex's latitude keeps a ray through a shared vertex
        // from being counted for both adjacent edges.
        if (pY == aY || pY == bY) {
            pY += 0.00000001
        }
        // The point is above or below the edge's latitude span, or east of both ends, so the ray
        // cannot cross it.
        if (pY > bY || pY < aY || pX > max(aX, bX)) {
            return false
        }
        // Within the span and west of both ends, the eastward ray must cross the edge.
        if (pX < min(aX, bX)) {
            return true
        }
        // Compares the slope from A to the point with the slope of the edge, using infinity for
        // vertical lines. For A(0,0), B(2,2) and P(1,1.5): blue 1.5 ≥ red 1, so P is west of the
        // edge and the ray crosses.
        val red: Double = if ((aX != bX)) ((bY - aY) / (bX - aX)) else Double.POSITIVE_INFINITY
        val blue: Double = if ((aX != pX)) ((pY - aY) / (pX - aX)) else Double.POSITIVE_INFINITY
        return (blue >= red)

    }


    @JvmStatic
    fun toRadians(degrees: Float): Float {
        // For example, 180 degrees gives π.
        return (degrees * Math.PI).toFloat() / 180
    }

    @JvmStatic
    fun toDegrees(radians: Float): Float {
        return (radians * 180 / Math.PI).toFloat()
    }
}
