package unnamed;

import org.bouncycastle.crypto.CipherParameters;

import java.math.BigInteger;

/**
 * The same CipherParameters parameter type is passed to init and to every call of b.
 */
public interface le2
{
  public abstract void init(CipherParameters parameters);

  public abstract int a();

  public abstract BigInteger b(CipherParameters parameters);
}
