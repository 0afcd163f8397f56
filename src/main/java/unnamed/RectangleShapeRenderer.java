/*
 * Draws a shape as a plain rectangle: the stroke and the fill both draw the same bounds with the
 * given paint, and the mask it creates leaves bitmaps unchanged.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RectangleShapeRenderer extends BaseShape {
   public RectangleShapeRenderer(ShapeConfig shapeConfig) {
      super(shapeConfig);
   }

   @Override
   public void drawStroke(Canvas canvas, RectF bounds, Paint paint) {
      // Stroke and fill differ only through the Paint passed in, because both draw the same
      // bounds.
      canvas.drawRect(bounds, paint);
   }

   @Override
   public void drawFill(Canvas canvas, RectF bounds, Paint paint) {
      canvas.drawRect(bounds, paint);
   }

   @Override
   public MaskTransformation createMask() {
      return new NoOpMask();
   }

   // A rectangle needs no masking, so the content is returned unchanged.
   public static class NoOpMask implements MaskTransformation {
      @Override
      public Bitmap applyMaskTo(Bitmap bitmap) {
         return bitmap;
      }
   }
}
