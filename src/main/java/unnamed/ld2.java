package unnamed;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.Target;

import java.util.Enumeration;

public class ld2
  extends ASN1Object
{
  public ASN1Sequence a;
  
  public ld2(ASN1Sequence sequence)
  {
    this.a = sequence;
  }
  
  /**
   * Returns an ld2 argument unchanged, null for null, and otherwise wraps ASN1Sequence.getInstance of the argument.
   */
  public static ld2 g(Object objectToBeConverted)
  {
    if ((objectToBeConverted instanceof ld2)) {
      return (ld2)objectToBeConverted;
    }
    if (objectToBeConverted != null) {
      return new ld2(ASN1Sequence.getInstance(objectToBeConverted));
    }
    return null;
  }
  
  @Override
  public ASN1Primitive toASN1Primitive()
  {
    return this.a;
  }
  
  public Target[] h()
  {
    // The array is sized from size() and filled in enumeration order, one Target.getInstance per element.
    Target[] array = new Target[this.a.size()];
    
    Enumeration e = this.a.getObjects();
    for (int i = 0; e.hasMoreElements(); i++) {
      array[i] = Target.getInstance(e.nextElement());
    }
    return array;
  }
}
