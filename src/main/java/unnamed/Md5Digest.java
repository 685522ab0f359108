/*
 * Computes an MD5 digest of a byte array and returns it as 32 lowercase hex characters. One shared
 * instance holds the running state, so each digest call resets it, feeds the whole input through
 * update, pads in finish, then formats the 16 result bytes; calls must not overlap. update buffers
 * input into 64-byte blocks, transformBlock mixes each block into the four-word state, and the
 * encode and decode helpers convert between bytes and little-endian words. Words sit in longs, but
 * only their low 32 bits count, since int casts and byte encoding drop the rest.
 */
package unnamed;

/**
 * MD5 message digest producing a lowercase hex string.
 */

public final class Md5Digest {
	private static Md5Digest instance;

	/**
	 * A single 1 bit followed by zeros; finish takes 1 to 64 bytes of it.
	 */
	public static final byte[] padding = { -128, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * The four chaining words A to D.
	 */
	private long[] state;
	/**
	 * Message length in bits: count[0] holds the total and count[1] the extra high bits.
	 */
	private long[] count;
	/**
	 * Holds the bytes of a block that is not yet full.
	 */
	private byte[] buffer;

	/**
	 * Still holds the last result after digest returns.
	 */
	public String hexDigest;
	private byte[] digestBytes;

	static {
		instance = new Md5Digest();
	}

	public static Md5Digest getInstance() {
		return instance;
	}

	public final String digest(byte[] data) {
		reset();
		update(data, data.length);
		finish();

		this.hexDigest = "";

		// Two hex digits per byte, in order: byte 0x0f gives "0f", so the output is always 32
		// characters.
		for (int i = 0; i < 16; i++) {
			this.hexDigest = new StringBuffer(String.valueOf(this.hexDigest)).append(toHex(this.digestBytes[i]))
					.toString();
		}

		return this.hexDigest;
	}

	private Md5Digest() {
		this.state = new long[4];
		this.count = new long[2];
		this.buffer = new byte[64];
		this.digestBytes = new byte[16];
		reset();
		return;
	}

	private void reset() {
		this.count[0] = 0L;
		this.count[1] = 0L;
		// Standard MD5 starting values for the four chaining words.
		this.state[0] = 1732584193L;
		this.state[1] = 4023233417L;
		this.state[2] = 2562383102L;
		this.state[3] = 271733878L;
	}

	/**
	 * Bitwise functions: the low 32 bits of the result depend only on the low 32 bits of the
	 * inputs, so extra high bits do no harm.
	 */
	private static long funcF(long x, long y, long z) {
		return x & y | ~x & z;
	}

	private static long funcG(long x, long y, long z) {
		return x & z | y & ~z;
	}

	private static long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private static long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	private static long stepF(long a, long b, long c, long d, long x, long s, long ac) {
		long ra = (a + funcF(b, c, d) + x + ac);
		// Rotates the low 32 bits of the sum left by s as an int, then adds b.
		return ((int) ra << (int) s | (int) ra >>> (int) (32L - s)) + b;
	}

	private static long stepG(long a, long b, long c, long d, long x, long s, long ac) {
		long ra = (a + funcG(b, c, d) + x + ac);
		return ((int) ra << (int) s | (int) ra >>> (int) (32L - s)) + b;
	}

	private static long stepH(long a, long b, long c, long d, long x, long s, long ac) {
		long ra = (a + funcH(b, c, d) + x + ac);
		return ((int) ra << (int) s | (int) ra >>> (int) (32L - s)) + b;
	}

	private static long stepI(long a, long b, long c, long d, long x, long s, long ac) {
		long ra = (a + funcI(b, c, d) + x + ac);
		return ((int) ra << (int) s | (int) ra >>> (int) (32L - s)) + b;
	}

	private void update(byte[] input, int length) {
		byte[] block = new byte[64];
		// m is the number of bytes already waiting in buffer: the bit count divided by 8, mod 64.
		int m = (int) (this.count[0] >>> 3) & 63;

		if ((this.count[0] += (long) (length << 3)) < (length << 3)) {
			this.count[1] += 1L;
		}

		// length >>> 29 gives the bits of length * 8 that lie above 32.
		this.count[1] += (long) (length >>> 29);
		int reqLen = 64 - m;
		int ix = 0;
		int ii;
		// Example: with m=10 and length=100, 54 bytes fill buffer and it is transformed. No
		// further full block fits, so input bytes 54 to 99 go to buffer at offset 0.
		if (length >= reqLen) {
			copyBytes(this.buffer, input, m, 0, reqLen);
			transformBlock(this.buffer);
			for (ii = reqLen; ii + 63 < length; ii += 64) {
				copyBytes(block, input, 0, ii, 64);
				transformBlock(block);
			}

			m = 0;
			ix = ii;
		}

		copyBytes(this.buffer, input, m, ix, length - ix);
	}

	private void finish() {
		byte[] bits = new byte[8];

		// The length is encoded before padding, since update raises count.
		encodeWords(bits, this.count, 8);

		int m = (int) (this.count[0] >>> 3) & 63;
		// Pads so the message ends at byte 56 of a block, leaving 8 bytes for the length. m=0 pads
		// 56 bytes; m=60 pads 60, reaching 120 and then 128 bytes, which is two blocks.
		int padLen = m < 56 ? 56 - m : 120 - m;
		update(padding, padLen);
		update(bits, 8);
		// State words go out little-endian, word A first.
		encodeWords(this.digestBytes, this.state, 16);
	}

	private static void copyBytes(byte[] dest, byte[] src, int dstoff, int srcoff, int len) {
		for (int i = 0; i < len; i++) {
			dest[dstoff + i] = src[srcoff + i];
		}

		return;
	}

	private void transformBlock(byte[] block) {
		long a = this.state[0];
		long b = this.state[1];
		long c = this.state[2];
		long d = this.state[3];
		long[] x = new long[16];

		// Four rounds of 16 steps each use F, G, H and then I, each round with its own word order,
		// shift amounts and MD5 constants.
		decodeBytes(x, block, 64);
		a = stepF(a, b, c, d, x[0], 7L, 3614090360L);
		d = stepF(d, a, b, c, x[1], 12L, 3905402710L);
		c = stepF(c, d, a, b, x[2], 17L, 606105819L);
		b = stepF(b, c, d, a, x[3], 22L, 3250441966L);
		a = stepF(a, b, c, d, x[4], 7L, 4118548399L);
		d = stepF(d, a, b, c, x[5], 12L, 1200080426L);
		c = stepF(c, d, a, b, x[6], 17L, 2821735955L);
		b = stepF(b, c, d, a, x[7], 22L, 4249261313L);
		a = stepF(a, b, c, d, x[8], 7L, 1770035416L);
		d = stepF(d, a, b, c, x[9], 12L, 2336552879L);
		c = stepF(c, d, a, b, x[10], 17L, 4294925233L);
		b = stepF(b, c, d, a, x[11], 22L, 2304563134L);
		a = stepF(a, b, c, d, x[12], 7L, 1804603682L);
		d = stepF(d, a, b, c, x[13], 12L, 4254626195L);
		c = stepF(c, d, a, b, x[14], 17L, 2792965006L);
		b = stepF(b, c, d, a, x[15], 22L, 1236535329L);
		a = stepG(a, b, c, d, x[1], 5L, 4129170786L);
		d = stepG(d, a, b, c, x[6], 9L, 3225465664L);
		c = stepG(c, d, a, b, x[11], 14L, 643717713L);
		b = stepG(b, c, d, a, x[0], 20L, 3921069994L);
		a = stepG(a, b, c, d, x[5], 5L, 3593408605L);
		d = stepG(d, a, b, c, x[10], 9L, 38016083L);
		c = stepG(c, d, a, b, x[15], 14L, 3634488961L);
		b = stepG(b, c, d, a, x[4], 20L, 3889429448L);
		a = stepG(a, b, c, d, x[9], 5L, 568446438L);
		d = stepG(d, a, b, c, x[14], 9L, 3275163606L);
		c = stepG(c, d, a, b, x[3], 14L, 4107603335L);
		b = stepG(b, c, d, a, x[8], 20L, 1163531501L);
		a = stepG(a, b, c, d, x[13], 5L, 2850285829L);
		d = stepG(d, a, b, c, x[2], 9L, 4243563512L);
		c = stepG(c, d, a, b, x[7], 14L, 1735328473L);
		b = stepG(b, c, d, a, x[12], 20L, 2368359562L);
		a = stepH(a, b, c, d, x[5], 4L, 4294588738L);
		d = stepH(d, a, b, c, x[8], 11L, 2272392833L);
		c = stepH(c, d, a, b, x[11], 16L, 1839030562L);
		b = stepH(b, c, d, a, x[14], 23L, 4259657740L);
		a = stepH(a, b, c, d, x[1], 4L, 2763975236L);
		d = stepH(d, a, b, c, x[4], 11L, 1272893353L);
		c = stepH(c, d, a, b, x[7], 16L, 4139469664L);
		b = stepH(b, c, d, a, x[10], 23L, 3200236656L);
		a = stepH(a, b, c, d, x[13], 4L, 681279174L);
		d = stepH(d, a, b, c, x[0], 11L, 3936430074L);
		c = stepH(c, d, a, b, x[3], 16L, 3572445317L);
		b = stepH(b, c, d, a, x[6], 23L, 76029189L);
		a = stepH(a, b, c, d, x[9], 4L, 3654602809L);
		d = stepH(d, a, b, c, x[12], 11L, 3873151461L);
		c = stepH(c, d, a, b, x[15], 16L, 530742520L);
		b = stepH(b, c, d, a, x[2], 23L, 3299628645L);
		a = stepI(a, b, c, d, x[0], 6L, 4096336452L);
		d = stepI(d, a, b, c, x[7], 10L, 1126891415L);
		c = stepI(c, d, a, b, x[14], 15L, 2878612391L);
		b = stepI(b, c, d, a, x[5], 21L, 4237533241L);
		a = stepI(a, b, c, d, x[12], 6L, 1700485571L);
		d = stepI(d, a, b, c, x[3], 10L, 2399980690L);
		c = stepI(c, d, a, b, x[10], 15L, 4293915773L);
		b = stepI(b, c, d, a, x[1], 21L, 2240044497L);
		a = stepI(a, b, c, d, x[8], 6L, 1873313359L);
		d = stepI(d, a, b, c, x[15], 10L, 4264355552L);
		c = stepI(c, d, a, b, x[6], 15L, 2734768916L);
		b = stepI(b, c, d, a, x[13], 21L, 1309151649L);
		a = stepI(a, b, c, d, x[4], 6L, 4149444226L);
		d = stepI(d, a, b, c, x[11], 10L, 3174756917L);
		c = stepI(c, d, a, b, x[2], 15L, 718787259L);
		b = stepI(b, c, d, a, x[9], 21L, 3951481745L);
		// The block's result is added into the running state.
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
	}

	private static void encodeWords(byte[] output, long[] input, int len) {
		int i = 0;

		for (int j = 0; j < len; j += 4) {
			// Low byte first; only the low 32 bits of each long are written.
			output[j] = (byte) (int) (input[i] & 255L);
			output[j + 1] = (byte) (int) (input[i] >>> 8 & 255L);
			output[j + 2] = (byte) (int) (input[i] >>> 16 & 255L);
			output[j + 3] = (byte) (int) (input[i] >>> 24 & 255L);
			i++;
		}

		return;
	}

	private void decodeBytes(long[] output, byte[] input, int len) {
		int i = 0;
		for (int j = 0; j < len; j += 4) {
			// toUnsigned keeps each byte in 0 to 255, so the top byte shifted by 24 stays
			// positive.
			output[i] = (toUnsigned(input[j]) | toUnsigned(input[j + 1]) << 8 | toUnsigned(input[j + 2]) << 16
					| toUnsigned(input[j + 3]) << 24);
			i++;
		}

		return;
	}

	private static long toUnsigned(byte b) {
		return b < 0 ? b & 255 : b;
	}

	private static String toHex(byte b) {
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// b >>> 4 sign-extends a negative byte, but & 0xf keeps only the high nibble, so -1 gives
		// "ff".
		char[] chars = { digits[b >>> 4 & 0xf], digits[b & 0xf] };

		return new String(chars);
	}
}
