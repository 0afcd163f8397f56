/*
 * Glide drawable resource for a GlideBitmapDrawable; it reports the bitmap's byte size and, on
 * recycle, puts the bitmap into the BitmapPool.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

public class ResourceLoadTask extends DrawableResource<GlideBitmapDrawable> {

  private final BitmapPool callback;

  public ResourceLoadTask(GlideBitmapDrawable model, BitmapPool callback) {
    super(model);
    this.callback = callback;
  }

  @Override
  public void recycle() {
    // Once in the pool the bitmap can be handed out again, so this drawable should not be drawn
    // after recycle().
    callback.put(drawable.getBitmap());
  }

  @Override
  public int getSize() {
    // Size comes from the same drawable.getBitmap() value that recycle() hands to the callback.
    return Util.getBitmapByteSize(drawable.getBitmap());
  }
}
