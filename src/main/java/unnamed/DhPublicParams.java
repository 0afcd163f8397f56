/*
 * Diffie-Hellman key parameters that carry a public value alongside the group parameters inherited
 * from DHKeyParameters.
 */
package unnamed;

import org.bouncycastle.crypto.params.DHParameters;

import org.bouncycastle.crypto.params.DHKeyParameters;

import java.math.BigInteger;

public class DhPublicParams extends DHKeyParameters {
   public BigInteger publicValue;

   public DhPublicParams(BigInteger publicValue, DHParameters parameters) {
      super(true, parameters);
      this.publicValue = publicValue;
   }

   public BigInteger getPublicValue() {
      return this.publicValue;
   }

   @Override
   public boolean equals(Object other) {
      // Equality needs the same class, an equal public value and then super.equals on the
      // inherited fields. hashCode uses only the public value, which any two equal objects share.
      boolean result = other instanceof DhPublicParams;
      boolean notEqual = false;
      if (!result) {
         return false;
      } else if (!((DhPublicParams)other).getPublicValue().equals(this.publicValue)) {
         return false;
      } else {
         result = notEqual;
         if (!super.equals(other)) {
            return result;
         } else {
            result = true;
            return result;
         }
      }
   }

   @Override
   public int hashCode() {
      return this.getPublicValue().hashCode();
   }
}
