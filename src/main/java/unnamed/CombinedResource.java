/*
 * Glide Resource that wraps a non-null GifBitmapWrapper, hands it out from get() and takes its
 * size from the wrapper. On recycle it releases whichever of the wrapper's bitmap and GIF
 * resources are present.
 */
package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

public class CombinedResource implements Resource<GifBitmapWrapper> {

  private final GifBitmapWrapper data;
  public CombinedResource(GifBitmapWrapper data) {
    // Null is rejected at construction so get(), getSize() and recycle() can use data without
    // checks.
    if (data == null) {
      throw new NullPointerException("Data must not be null");
    }
    this.data = data;
  }

  @Override
  public void recycle() {
    // Either part may be absent; recycle() is called on each part that is present.
    Resource<Bitmap> bitmapResource = data.getBitmapResource();
    if (bitmapResource != null) {
      bitmapResource.recycle();
    }
    Resource<GifDrawable> gifResource = data.getGifResource();
    if (gifResource != null) {
      gifResource.recycle();
    }
  }

  @Override
  public GifBitmapWrapper get() {
    return data;
  }

  @Override
  public int getSize() {
    return data.getSize();
  }
}
