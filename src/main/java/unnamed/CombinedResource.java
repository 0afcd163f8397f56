package unnamed;

import android.graphics.Bitmap;

public class CombinedResource implements bs<pv> {

  private final pv data;
  public CombinedResource(pv data) {
    // Null is rejected up front, so the other methods use data without checks.
    if (data == null) {
      throw new NullPointerException("Data must not be null");
    }
    this.data = data;
  }

  @Override
  public void a() {
    // Either part may be absent; a() is called on each part that is present.
    bs<Bitmap> bitmapResource = data.a();
    if (bitmapResource != null) {
      bitmapResource.a();
    }
    bs<gv> gifResource = data.b();
    if (gifResource != null) {
      gifResource.a();
    }
  }

  @Override
  public pv get() {
    return data;
  }

  @Override
  public int getSize() {
    return data.c();
  }
}
