/*
 * Draws shapes as ovals inscribed in the given rectangle and supplies a mask that cuts bitmaps to
 * that oval.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class OvalShape2 extends BaseShape {
    public Path clipPath = new Path();

    public OvalShape2(final ShapeConfig config) {
        super(config);
    }

    @Override
    public void drawShape(final Canvas canvas, final RectF rect, final Paint paint) {
        canvas.drawOval(rect, paint);
    }

    @Override
    public void drawWithBorder(final Canvas canvas, final RectF rect, final Paint paint) {
        canvas.drawOval(rect, paint);
        if (config.isSquareBorder()) {
            // With a square border, the rectangle is also drawn with the same paint over the oval.
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void drawClipped(final Canvas canvas, final RectF rect, final Paint paint) {
        // The shared path is rewound first so earlier ovals do not add to this clip.
        clipPath.rewind();
        clipPath.addOval(rect, Path.Direction.CW);
        // The save/restore pair limits the oval clip to the parent's drawing only.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipPath(clipPath);
        super.drawClipped(canvas, rect, paint);
        canvas.restore();
    }

    @Override
    public MaskTransformation createMask() {
        return new OvalMask();
    }

    public static class OvalMask implements MaskTransformation {
        public OvalMask() {
        }

        @Override
        public Bitmap applyMaskTo(final Bitmap source) {
            source.setHasAlpha(true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
            Path path = new Path();
            path.addRect(rectF, Path.Direction.CW);
            // Under the default winding fill, the clockwise rectangle and counter-clockwise oval
            // cancel inside the oval, so CLEAR paint wipes only the four corners, changing the
            // bitmap in place.
            path.addOval(rectF, Path.Direction.CCW);
            new Canvas(source).drawPath(path, paint);
            return source;
        }
    }
}
