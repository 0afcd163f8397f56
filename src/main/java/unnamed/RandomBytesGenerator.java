package unnamed;

public interface RandomBytesGenerator
{
    void init(GeneratorParameters params);
    /**
     * Writes into output starting at outOffset and returns an int. Either declared exception may
     * be thrown.
     */
    int generateBytes(byte[] output, int outOffset, int length)
        throws GeneratorException, IllegalArgumentException;
}
