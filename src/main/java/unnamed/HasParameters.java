package unnamed;

/**
 * Supplies an {@link iu2} parameter set.
 */
public interface HasParameters {
  /**
   * Returns the parameter set this object supplies.
   */
  iu2 getParameters();
}
