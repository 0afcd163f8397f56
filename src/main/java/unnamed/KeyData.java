package unnamed;

import org.bouncycastle.util.Arrays;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec that wraps a byte array. The bytes are read back through Arrays.clone in getData.
 */
public class KeyData implements AlgorithmParameterSpec {
   public byte[] data;

   public byte[] getData() {
      return Arrays.clone(this.data);
   }
}
