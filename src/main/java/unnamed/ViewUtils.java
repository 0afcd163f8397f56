/*
 * Static helpers that clamp values, quietly close or delete resources, convert dp to pixels, and
 * clip, grow or bound rectangles in place.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.RectF;

import java.io.Closeable;
import java.io.File;

public abstract class ViewUtils {
  public static float clamp(float value, float min, float max) {
    // min is applied last, so when min exceeds max the result is min: clamp(5, 10, 3) gives 10.
    return Math.max(Math.min(value, max), min);
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Clip the provided source rect to the provided bounds.
   */
  public static void clipRect(int left, int top, int right, int bottom, RectF src) {
    // Intersects src with the bounds; when they don't overlap, src ends up with left greater than
    // right.
    src.set(Math.max(src.left, left),
        Math.max(src.top, top),
        Math.min(src.right, right),
        Math.min(src.bottom, bottom));
  }

  public static void deleteFile(File file) {
    if (file != null) {
      //noinspection ResultOfMethodCallIgnored
      file.delete();
    }
  }

  public static int dpToPx(int dp) {
    // Uses the system display density: 10dp at density 2.75 is 27.5, which rounds to 28.
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  public static RectF expandRect(float amount, RectF src) {
    src.top -= amount;
    src.bottom += amount;
    src.left -= amount;
    src.right += amount;
    return src;
  }

  public static boolean containsNull(Iterable<?> iterable) {
    for (Object o : iterable) {
      if (o == null) {
        return true;
      }
    }
    return false;
  }

  public static RectF constrainRect(RectF current, float dx, float dy, int rotatedImageWidth,
      int rotatedImageHeight, RectF dst) {
    // The upper limit keeps the whole rect inside the image while its width and height stay fixed:
    // width 50 in a 200-wide image limits left to 0..150.
    float left = clamp(current.left + dx, 0, rotatedImageWidth - current.width());
    float right = left + current.width();
    float top = clamp(current.top + dy, 0, rotatedImageHeight - current.height());
    float bottom = top + current.height();
    dst.set(left, top, right, bottom);
    return dst;
  }
}
