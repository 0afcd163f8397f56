/*
 * get builds the curve parameters through create under a lock, and calls create again only while
 * the cached value is null.
 */
package unnamed;

import org.bouncycastle.asn1.x9.X9ECParameters;

public abstract class LazyValueHolder {
  public X9ECParameters value;

  public synchronized X9ECParameters get() {
    if (this.value == null) {
      this.value = create();
    }
    return this.value;
  }

  public abstract X9ECParameters create();
}
