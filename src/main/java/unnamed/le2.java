package unnamed;

import java.math.BigInteger;

/**
 * The same qe2 parameter type is passed to init and to every call of b.
 */
public interface le2
{
  public abstract void init(qe2 parameters);

  public abstract int a();

  public abstract BigInteger b(qe2 parameters);
}
