/*
 * Abstract engine that processes a byte block, reports its state and can be reset.
 */
package unnamed;

public abstract class CryptoEngine {
    public abstract EngineState getState();

    public abstract int processBlock(byte[] data, boolean flag);

    public abstract void reset();
}
