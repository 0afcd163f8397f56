/*
 * Serializable pairing of an int height with a byte array whose getter returns a copy of the
 * stored array.
 */
package unnamed;

import org.bouncycastle.util.Arrays;

import java.io.Serializable;

public final class SizedBytes implements Serializable {
  @Override
  public final SizedBytes clone() {
    // Builds the new instance from the copied array, so the clone shares no array with this
    // object.
    return new SizedBytes(this.getHeight(), this.getValue());
  }

  public final int getHeight() {
    return this.height;
  }

  public final byte[] getValue() {
    // Edits to the returned array leave the stored one unchanged.
    return Arrays.clone(this.value);
  }

  public SizedBytes(int height, byte[] value) {
    this.height = height;
    this.value = value;
  }

  public final int height;
  public final byte[] value;
  public static final long serialVersionUID = 1L;
}
