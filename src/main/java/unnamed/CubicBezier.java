/*
 * Models a cubic Bézier curve from four points, which are set together through setPoints;
 * setPoints returns this for chaining. The getters throw an uninitialized-property exception if
 * read before setPoints. getLength builds on interpolate to estimate the curve's length.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CubicBezier {

    public Point control1;

    public Point control2;

    public Point endPoint;

    public Point startPoint;

    public final Point getControl1() {
        Point point = this.control1;
        if (point == null) {
            Intrinsics.throwUninitializedPropertyAccessException("control1");
            throw null;
        }

        return point;
    }

    public final Point getControl2() {
        Point point = this.control2;
        if (point == null) {
            Intrinsics.throwUninitializedPropertyAccessException("control2");
            throw null;
        }

        return point;
    }

    public final Point getEndPoint() {
        Point point = this.endPoint;
        if (point == null) {
            Intrinsics.throwUninitializedPropertyAccessException("endPoint");
            throw null;
        }

        return point;
    }

    /**
     * Estimates arc length by sampling eleven points at t = 0, 0.1, ..., 1 and summing the ten
     * straight chords between them, so it can come out shorter than the true length on tightly
     * bent curves. For start 0, controls 1 and 2 and end 3 on the x axis, x(t) is 3t, each chord
     * is 0.3 and the result is 3.
     */
    public final float getLength() {
        double prevX = 0.0D;
        double prevY = 0.0D;
        float len = 0.0F;

        for (int i = 0; i <= 10; ++i) {
            float t = (float) i / (float) 10;
            Point start = this.startPoint;
            if (start == null) {
                Intrinsics.throwUninitializedPropertyAccessException("startPoint");
                throw null;
            }

            double x = this.interpolate(t, start.getX(), this.getControl1().getX(), this.getControl2().getX(), this.getEndPoint().getX());
            start = this.startPoint;
            if (start == null) {
                Intrinsics.throwUninitializedPropertyAccessException("startPoint");
                throw null;
            }

            double y = this.interpolate(t, start.getY(), this.getControl1().getY(), this.getControl2().getY(), this.getEndPoint().getY());
            // The first sample only seeds prevX and prevY; chords start from the second sample.
            if (i > 0) {
                len += (float) Math.sqrt((x - prevX) * (x - prevX) + (y - prevY) * (y - prevY));
            }

            prevX = x;
            prevY = y;
        }

        return len;
    }

    public final Point getStartPoint() {
        Point point = this.startPoint;
        if (point == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startPoint");
            throw null;
        }

        return point;
    }

    public final CubicBezier setPoints(Point startPoint, Point control1, Point control2, Point endPoint) {
        Intrinsics.checkNotNullParameter(startPoint, "startPoint");
        Intrinsics.checkNotNullParameter(control1, "control1");
        Intrinsics.checkNotNullParameter(control2, "control2");
        Intrinsics.checkNotNullParameter(endPoint, "endPoint");
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
        return this;
    }

    /**
     * Bernstein form of the cubic. The weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3 sum to one,
     * so t = 0 returns p0 and t = 1 returns p3. The arithmetic is done in double.
     */
    public final double interpolate(float t, float p0, float p1, float p2, float p3) {
        double inv = 1.0D - t;
        return p0 * inv * inv * inv + p1 * 3.0D * inv * inv * t
                + p2 * 3.0D * inv * t * t + p3 * t * t * t;
    }
}
