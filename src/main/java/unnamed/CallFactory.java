package unnamed;

/**
 * Subclasses build an Asn1Primitive from a flag and a string value.
 */
public abstract class CallFactory {
   public abstract Asn1Primitive createCall(Asn1Flag flag, String value);
}
