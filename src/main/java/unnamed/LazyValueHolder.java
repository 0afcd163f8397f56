package unnamed;

public abstract class LazyValueHolder {
  public Curve value;

  /**
   * Synchronized, so create runs only once while it returns non-null. A null result is retried on
   * the next call.
   */
  public synchronized Curve get() {
    if (this.value == null) {
      this.value = create();
    }
    return this.value;
  }

  public abstract Curve create();
}
