/*
 * Custom view that darkens everything except a circle whose width matches the view, giving a
 * circular cut-out for the camera or photo beneath it.
 */
package com.ralvalix.driver.ui.facemask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public final class FocusView extends View {
  public Paint circlePaint;
  public Paint strokePaint;
  public final Path focusPath = new Path();

  public FocusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  /**
   * Both paints are transparent, so the only visible colour comes from drawColor in onDraw.
   */
  public final void initPaints() {
    circlePaint = new Paint();
    circlePaint.setColor(Color.TRANSPARENT);
    circlePaint.setStrokeWidth(10f);
    strokePaint = new Paint();
    strokePaint.setColor(Color.TRANSPARENT);
    strokePaint.setStrokeWidth(10f);
  }

  // Fills everything outside the circular focus area with the background colour
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    focusPath.reset();
    // Example: a 1080×1920 view gives centre (540, 640) and radius 540, so the circle touches both
    // sides, a third of the way down.
    focusPath.addCircle(
      getWidth() / 2f,
      getHeight() / 3f,
      (float) getWidth() / 2,
      Path.Direction.CW
    );
    // The inverse fill type makes the path cover the area outside the circle.
    focusPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    canvas.drawCircle(
      getWidth() / 2f,
      getHeight() / 3f,
      (float) getWidth() / 2,
      circlePaint
    );
    canvas.drawPath(focusPath, strokePaint);
    // The clip makes drawColor paint only outside the circle, leaving the circle itself
    // see-through.
    canvas.clipPath(focusPath);
    canvas.drawColor(Color.parseColor("#252830"));
  }
}
