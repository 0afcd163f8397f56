package unnamed;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec that wraps a byte array. The bytes are read back through k53.g in getData.
 */
public class KeyData implements AlgorithmParameterSpec {
   public byte[] data;

   public byte[] getData() {
      return k53.g(this.data);
   }
}
