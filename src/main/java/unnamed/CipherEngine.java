package unnamed;

import org.bouncycastle.crypto.DataLengthException;

import org.bouncycastle.crypto.CipherParameters;

/**
 * A cipher that is set up by init, where the flag picks encryption or decryption, before
 * processBytes is used. out must have room from outOff for the bytes returned.
 */
public interface CipherEngine {

  /**
   * The name of the algorithm this cipher implements.
   *
   * @return the name of the algorithm the cipher implements.
   */
  String getAlgorithmName();

  /**
   * initialise the cipher with the given parameters.
   *
   * @param forEncryption true for encryption, false for decryption
   * @param params encrypt/decrypt parameters
   * @throws IllegalArgumentException if the params argument cannot be used to initialise the cipher
   */
  void init(
      boolean forEncryption,
      CipherParameters params)
      throws IllegalArgumentException;


  /**
   * Process input from the array in and write it to
   * the out array.
   *
   * @param in the array containing the input data.
   * @param inOff offset into the in array the data starts at.
   * @param len the number of bytes to process.
   * @param out the array the output data will be copied into.
   * @param outOff the offset into the out array the output will start at.
   * @return the number of bytes produced.
   */
  int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
      throws DataLengthException;

  /**
   * Reset the cipher.
   */
  void reset();
}
