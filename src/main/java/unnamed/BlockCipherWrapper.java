/*
 * Treats each block as two adjacent inner blocks, re-initialising the inner transform with the
 * first then the second stored parameter before each half; init must run before process.
 */
package unnamed;

public class BlockCipherWrapper implements BlockTransform {

	public final BlockTransform cipher;
	public CipherParams params;

	public BlockCipherWrapper(
			BlockTransform cipher) {
		this.cipher = cipher;
	}

	@Override
	public void process(
			final TransformParameters cipherParameters,
			final byte[] bytes,
			final int offset) {
		final BlockPair pair = (BlockPair) cipherParameters;
		cipher.init(params.getFirst());
		cipher.process(pair.getFirst(), bytes, offset);
		cipher.init(params.getSecond());
		// The second half starts one inner block past offset: an inner size of 16 makes it offset
		// + 16.
		cipher.process(pair.getSecond(), bytes, offset + cipher.blockSize());
	}

	@Override
	public int blockSize() {
		return cipher.blockSize() * 2;
	}

	@Override
	public void init(final TransformParameters cipherParameters) {
		this.params = (CipherParams) cipherParameters;
	}
}
