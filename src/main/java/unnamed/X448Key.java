package unnamed;

/**
 * The key is always exactly 57 bytes.
 */
public final class X448Key extends KeyBase {
    public final byte[] bytes = new byte[57];

    public X448Key(byte[] data, int dataOff) {
        super(false);

        // Throws when fewer than 57 bytes follow dataOff.
        System.arraycopy(data, dataOff, bytes, 0, 57);
    }

    public void copyTo(byte[] output, int outputOffset) {
        System.arraycopy(bytes, 0, output, outputOffset, 57);
    }

    public byte[] getBytes() {
        return ArrayUtils.copy(this.bytes);
    }
}
