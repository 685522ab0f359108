/*
 * Reads a resource made of a small header, XOR-enciphered 8-byte blocks and a 32-character hash,
 * and returns the deciphered bytes only when their MD5 hex matches the stored hash after a
 * character swap. loadVerified drives the read, decipherBlocks with readInt and intToBytes undoes
 * each block, and Md5Digest supplies the digest. splitString is a separate helper that cuts text
 * at a delimiter.
 */
package unnamed;

import java.io.InputStream;

public final class EncryptedResourceLoader {
	/**
	 * Byte length of the stored hash, matching the 32 hex characters the digest produces.
	 */
	private static int MAX_HASH_SIZE = 32;

	private static byte[] decipherBlocks(byte[] encrypted) {
		byte[] plain = new byte[encrypted.length];
		try {
			// Each block is two big-endian ints: the second is first XORed with the first
			// ciphertext int, then each is XORed with its own constant. An exception stops the
			// loop and leaves the later bytes zero.
			for (int i = 0; i < encrypted.length; i += 8) {
				int x = readInt(encrypted, i);
				int y = readInt(encrypted, i + 4) ^ x;
				int decodedX = x ^ 0x76F74372;
				int decodedY = y ^ 0x1244FD19;
				System.arraycopy(intToBytes(decodedX), 0, plain, i, intToBytes(decodedX).length);
				System.arraycopy(intToBytes(decodedY), 0, plain, i + 4, intToBytes(decodedY).length);
			}
		} catch (Exception e) {
		}

		return plain;
	}

	private static byte[] intToBytes(int value) {
		byte[] buf = new byte[4];
		buf[0] = (byte) ((value >> 24) & 0xFF);
		buf[1] = (byte) ((value >> 16) & 0xFF);
		buf[2] = (byte) ((value >> 8) & 0xFF);
		buf[3] = (byte) ((value >> 0) & 0xFF);
		return buf;
	}

	private static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset + 2] & 0xFF) << 8
				| (bytes[offset + 3] & 0xFF) << 0;
	}

	public final byte[] loadVerified(String resourceName) {
		try {
			InputStream in = getClass().getResourceAsStream(resourceName);
			// header: encrypted length (big endian), then plain length (little endian)
			int encryptedLength = (in.read() << 8) | (in.read() & 0xff);
			int plainLength = (in.read() & 0xff) | ((in.read() & 0xff) << 8);

			// The buffer is rounded to a multiple of 8 so decipherBlocks sees whole blocks.
			byte[] encrypted = new byte[encryptedLength - 2];

			if ((encrypted.length % 8) != 0) {
				encrypted = new byte[encryptedLength + 8 - (encryptedLength % 8)];
			}

			in.read(encrypted);

			byte[] plain = new byte[plainLength];
			byte[] tmp = decipherBlocks(encrypted);
			encrypted = null;
			// Only plainLength bytes are kept, dropping the block padding.
			System.arraycopy(tmp, 0, plain, 0, plainLength);
			tmp = null;

			byte[] bytes = new byte[MAX_HASH_SIZE];
			in.read(bytes);

			String expectedHash = new String(bytes, "UTF-8");
			char[] s = expectedHash.toCharArray();

			// the stored hash has its first and last characters swapped
			char temp = s[0];
			s[0] = s[s.length - 1];
			s[s.length - 1] = temp;

			if (new String(s).equals(Md5Digest.getInstance().digest(plain))) {
				return plain;
			}

			// A hash mismatch returns null, as does any exception, for example a missing resource.
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public static String[] splitString(String text, char delimiter) {
		int count = 0;
		if (text == null) {
			return null;
		}
		char[] str = text.toCharArray();

		for (int i = 0; i < str.length; i++) {
			if (delimiter == str[i]) {
				// One piece per delimiter, plus one when text does not end with it: "a,b,c" gives
				// 3 pieces, "a,b," gives "a" and "b", ",a" gives "" and "a".
				count++;
			}
		}
		if (str.length > 0 && str[str.length - 1] != delimiter) {
			count++;
		}

		// Only an empty string reaches here, returning a one-element array holding it.
		if (count == 0) {
			String[] retVal = { text };
			return retVal;
		}

		String[] retVal = new String[count];

		int currentpos = -1;
		int offset = 0;

		for (int i = 0; i < retVal.length; i++) {
			offset = currentpos + 1;
			// Each piece runs from just past the previous delimiter to the next one, or to the end
			// of text when none is left.
			currentpos = text.indexOf(delimiter, currentpos + 1);

			if (currentpos != -1) {
				retVal[i] = text.substring(offset, currentpos);
			} else {
				retVal[i] = text.substring(offset);
			}
		}

		return retVal;
	}
}
