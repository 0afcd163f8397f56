/*
 * Holds byte-array attributes keyed by Integer type codes; getEncodedKey returns the entry under
 * type 0, or null when there is none. Builder checks each type as it is added, and build() wraps
 * the builder's own Hashtable without copying it, so later puts on the builder also show up in the
 * built table.
 */
package unnamed;

import org.bouncycastle.util.Integers;

import org.bouncycastle.crypto.CipherParameters;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeTable implements CipherParameters {
   public Hashtable attributes;

   public AttributeTable() {
      this(new Hashtable());
   }

   public AttributeTable(Hashtable attributes) {
      this.attributes = attributes;
   }

   public byte[] getEncodedKey() {
      return (byte[])this.attributes.get(Integers.valueOf(0));
   }

   public Hashtable getAttributes() {
      return this.attributes;
   }

   public static class Builder {
      public Hashtable attributes;

      public Builder() {
         this.attributes = new Hashtable();
      }

      /**
       * Copies each entry into a new table. Every key must be an Integer or the cast throws, and
       * the byte arrays themselves are shared, not copied.
       */
      public Builder(Hashtable source) {
         this.attributes = new Hashtable();
         Enumeration keys = source.keys();

         while(keys.hasMoreElements()) {
            Integer type = (Integer)keys.nextElement();
            this.attributes.put(type, source.get(type));
         }

      }

      public AttributeTable build() {
         return new AttributeTable(this.attributes);
      }

      public AttributeTable.Builder put(int type, byte[] value) {
         if (value == null) {
            throw new IllegalArgumentException("Parameter value must not be null.");
         } else if (type != 0 && (type < 4 || type >= 63 || type == 48)) {
            throw new IllegalArgumentException("Parameter types must be in the range 0,5..47,49..62.");
         } else if (type == 4) {
            throw new IllegalArgumentException("Parameter type 4 is reserved for internal use.");
         } else {
            this.attributes.put(Integers.valueOf(type), value);
            return this;
         }
      }

      public AttributeTable.Builder putZero(byte[] value) {
         this.put(0, value);
         return this;
      }
   }
}
