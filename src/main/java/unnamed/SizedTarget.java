package unnamed;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

/* *
 * A base-class that tracks dimensions and ensures Target callbacks are only ever called
 * if the given dimensions are valid.
 *
 * @param <Z> The type of resource that will be received.
 */
public abstract class  SizedTarget<Z> extends BaseTarget<Z> {

  private final int width;
  private final int height;

  public SizedTarget() {
    // Both sizes default to Integer.MIN_VALUE; getSize() forwards them only if Util.isValidDimensions accepts that pair.
    this(Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  public SizedTarget(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public final void getSize(SizeReadyCallback cb) {
    // The sizes are fixed at construction, so an invalid pair throws on every call instead of
    // waiting for a later size.
    if (!Util.isValidDimensions(width, height)) {
      throw new IllegalArgumentException(
          "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
              + " width: "
              + width
              + " and height: "
              + height
              + ", either provide dimensions in the constructor"
              + " or call override()");
    }
    cb.onSizeReady(width, height);
  }
}
