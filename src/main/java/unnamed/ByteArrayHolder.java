package unnamed;

public class ByteArrayHolder implements CipherParams {
    /**
     * getData returns this array itself, not a copy; it is null until assigned.
     */
    public byte[] data;

    public byte[] getData() {
        return data;
    }
}
