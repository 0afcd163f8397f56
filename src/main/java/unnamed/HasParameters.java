package unnamed;

import org.bouncycastle.jce.spec.ECParameterSpec;

/**
 * Supplies an {@link ECParameterSpec} parameter set.
 */
public interface HasParameters {
  /**
   * Returns the parameter set this object supplies.
   */
  ECParameterSpec getParameters();
}
