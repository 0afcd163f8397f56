package unnamed;

import java.util.Enumeration;

public class ld2
  extends r52
{
  public y52 a;
  
  public ld2(y52 sequence)
  {
    this.a = sequence;
  }
  
  /**
   * Returns an ld2 argument unchanged, null for null, and otherwise wraps y52.n of the argument.
   */
  public static ld2 g(Object objectToBeConverted)
  {
    if ((objectToBeConverted instanceof ld2)) {
      return (ld2)objectToBeConverted;
    }
    if (objectToBeConverted != null) {
      return new ld2(y52.n(objectToBeConverted));
    }
    return null;
  }
  
  @Override
  public x52 b()
  {
    return this.a;
  }
  
  public jd2[] h()
  {
    // The array is sized from size() and filled in enumeration order, one jd2.g per element.
    jd2[] array = new jd2[this.a.size()];
    
    Enumeration e = this.a.r();
    for (int i = 0; e.hasMoreElements(); i++) {
      array[i] = jd2.g(e.nextElement());
    }
    return array;
  }
}
