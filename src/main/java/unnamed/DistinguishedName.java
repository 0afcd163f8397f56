/*
 * Represents a distinguished name as an ordered array of RDNs plus a SymbolResolver style that
 * decides how it is compared, hashed and printed. Instances come from a DER sequence, an RDN
 * array, a string parsed by the style, or another instance, and constructors without a style use
 * DEFAULT_STYLE. toASN1Primitive re-encodes the array as a DER sequence, and equals tries that
 * encoding before it asks the style to match.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Object;

import java.util.Enumeration;
import org.bouncycastle.util.Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;

public class DistinguishedName extends ASN1Object implements Encodable {
   /**
    * Supplies matchesType for equals, getTypeKind for hashCode and getTypeName for toString, so
    * two instances holding the same RDNs can behave differently under different styles.
    */
   public SymbolResolver style;
   public boolean hashComputed;
   public int hashValue;
   public RDN[] rdns;
   /**
    * Filled from SymbolTables.DEFAULT by the static block and used by every constructor that takes
    * no style.
    */
   public static SymbolResolver DEFAULT_STYLE;

   public DistinguishedName(ASN1Sequence sequence) {
      this(DEFAULT_STYLE, sequence);
   }

   public DistinguishedName(RDN[] rdns) {
      this(DEFAULT_STYLE, rdns);
   }

   public DistinguishedName(String name) {
      this(DEFAULT_STYLE, name);
   }

   public DistinguishedName(SymbolResolver style, String name) {
      // This goes through the RDN[] constructor with the default style, which copies the array,
      // and then replaces the style.
      this(style.lookupSymbols(name));
      this.style = style;
   }

   /**
    * Shares the other instance's RDN array itself rather than copying it, so only the style
    * differs between the two.
    */
   public DistinguishedName(SymbolResolver style, DistinguishedName other) {
      this.rdns = other.rdns;
      this.style = style;
   }

   public DistinguishedName(SymbolResolver style, ASN1Sequence sequence) {
      this.style = style;
      this.rdns = new RDN[sequence.size()];
      int index = 0;

      // The array is sized from the sequence, and each element is converted with RDN.getInstance.
      for(Enumeration elements = sequence.getObjects(); elements.hasMoreElements(); this.rdns[index++] = RDN.getInstance(elements.nextElement())) {
      }

   }

   public DistinguishedName(SymbolResolver style, RDN[] rdns) {
      this.rdns = this.copyRdns(rdns);
      this.style = style;
   }

   /**
    * An existing instance is returned unchanged and keeps its own style; null gives null; anything
    * else is read as a sequence and built with the default style.
    */
   public static DistinguishedName getInstance(Object source) {
      if (source instanceof DistinguishedName) {
         return (DistinguishedName)source;
      } else {
         return source != null ? new DistinguishedName(ASN1Sequence.getInstance(source)) : null;
      }
   }

   /**
    * Unlike getInstance, this always builds a new instance so the given style takes effect, even
    * when the source already is a DistinguishedName.
    */
   public static DistinguishedName getInstanceWithStyle(SymbolResolver style, Object source) {
      if (source instanceof DistinguishedName) {
         return new DistinguishedName(style, (DistinguishedName)source);
      } else {
         return source != null ? new DistinguishedName(style, ASN1Sequence.getInstance(source)) : null;
      }
   }

   // The explicit flag is ignored; the tagged object is always read explicitly.
   public static DistinguishedName getInstanceTagged(ASN1TaggedObject tagged, boolean explicit) {
      return getInstance(ASN1Sequence.getInstance(tagged, true));
   }

   /**
    * Shallow copy: the new array holds the same RDN objects, so later reassigning slots in the
    * caller's array does not affect this instance.
    */
   public final RDN[] copyRdns(RDN[] source) {
      int length = source.length;
      RDN[] copy = new RDN[length];
      System.arraycopy(source, 0, copy, 0, length);
      return copy;
   }

   /**
    * Returns a fresh array on each call so callers cannot reorder or replace this instance's RDNs,
    * though the RDN objects themselves are shared.
    */
   public RDN[] getRdns() {
      RDN[] source = this.rdns;
      int length = source.length;
      RDN[] copy = new RDN[length];
      System.arraycopy(source, 0, copy, 0, length);
      return copy;
   }

   /**
    * Keeps an RDN when any of its types equals oid and preserves array order; for rdns [CN],
    * [O+OU], [OU] and oid OU the result is the last two.
    */
   public RDN[] getRdnsByOid(ASN1ObjectIdentifier oid) {
      RDN[] matches = new RDN[this.rdns.length];
      int count = 0;

      int index;
      boolean found;
      int valueIndex;
      for(index = 0; index != this.rdns.length; ++index) {
         RDN rdn = this.rdns[index];
         if (!rdn.isMultiValued()) {
            if (rdn.getFirst().getType().equals(oid)) {
               matches[count++] = rdn;
            }
         } else {
            AttributeTypeAndValue[] values = rdn.getTypesAndValues();
            found = false;
            valueIndex = 0;

            while(true) {
               if (valueIndex == values.length) {
                  break;
               }

               if (values[valueIndex].getType().equals(oid)) {
                  found = true;
                  break;
               }

               ++valueIndex;
            }

            if (found) {
               matches[count++] = rdn;
            }
         }
      }

      // Trims the buffer, sized for every RDN matching, down to the count actually found.
      RDN[] result = new RDN[count];
      System.arraycopy(matches, 0, result, 0, count);
      return result;
   }

   @Override
   public ASN1Primitive toASN1Primitive() {
      return new DERSequence(this.rdns);
   }

   /**
    * Accepts only DistinguishedName or ASN1Sequence. An identical encoding is equal at once;
    * otherwise the other side is rebuilt with the default style and this instance's style decides,
    * and any exception counts as not equal.
    */
   @Override
   public boolean equals(Object other) {
      if (other != this) {
         if (!(other instanceof DistinguishedName) && !(other instanceof ASN1Sequence)) {
            return false;
         }

         ASN1Encodable convertible = (ASN1Encodable)other;
         if (this.toASN1Primitive().equals(convertible.toASN1Primitive())) {
            return true;
         }

         try {
            DistinguishedName converted = new DistinguishedName(ASN1Sequence.getInstance(convertible.toASN1Primitive()));
            return this.style.matchesType(this, converted);
         } catch (Exception e) {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // The value is taken from the style on the first call and then returned as cached, even if
      // rdns or style are reassigned afterwards.
      if (this.hashComputed) {
         return this.hashValue;
      } else {
         this.hashComputed = true;
         this.hashValue = this.style.getTypeKind(this);
         return this.hashValue;
      }
   }

   @Override
   public String toString() {
      return this.style.getTypeName(this);
   }

   static {
      DEFAULT_STYLE = SymbolTables.DEFAULT;
   }
}
