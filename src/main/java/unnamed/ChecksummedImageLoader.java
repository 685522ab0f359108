/*
 * Replaces the palette data of a PNG image held in a byte array, recomputes that chunk's CRC-32
 * and builds an Image from the patched bytes. embedImage finds the chunk and writes into the
 * caller's array in place, and crc32 supplies the checksum from a lookup table built on first use.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ChecksummedImageLoader {
	private static long[] crcTable = new long[256];
	private static int crcTableReady = 0;

	public static Image embedImage(byte[] original, byte[] palette) {
		int start = 0;
		int length = 0;

		// locate the PLTE chunk and read its length
		for (int i = 0; i < original.length; i++) {
			// Matches the first PLTE chunk type. start then points at its data, and the length is
			// the big-endian word four bytes before the type.
			if (original[i] == 'P' && original[i + 1] == 'L' && original[i + 2] == 'T' && original[i + 3] == 'E') {
				start = i + 4;
				length = (original[i - 4] & 255) << 24 | (original[i - 4 + 1] & 255) << 16
						| (original[i - 4 + 2] & 255) << 8 | original[i - 4 + 3] & 255;
				break;
			}
		}

		// palette must hold at least length bytes; a 16-colour palette gives length 48.
		for (int i = start; i < start + length; i++) {
			original[i] = palette[i - start];
		}

		// The CRC covers the 4-byte type plus the data, so the copy starts at start - 4.
		byte[] chunk = new byte[4 + length];

		for (int i = 0; i < chunk.length; i++) {
			chunk[i] = original[start - 4 + i];
		}

		long checksum = crc32(chunk, chunk.length);
		int crcPos = start + length;
		// The CRC goes right after the data, most significant byte first; each mask selects one
		// byte.
		original[crcPos] = (byte) ((checksum & 4278190080L) >> 24);
		original[crcPos + 1] = (byte) ((checksum & 16711680L) >> 16);
		original[crcPos + 2] = (byte) ((checksum & 65280L) >> 8);
		original[crcPos + 3] = (byte) (checksum & 255L);
		return Image.createImage(original, 0, original.length);
	}

	private static long crc32(byte[] data, int len) {
		long crc;
		int j;
		// The table is built on the first call and reused afterwards.
		if (crcTableReady == 0) {
			for (int i = 0; i < 256; i++) {
				crc = (long) i;

				for (j = 0; j < 8; j++) {
					if ((crc & 1L) != 0L) {
						crc = (crc >> 1) ^ 3988292384L;
					} else {
						crc >>= 1;
					}
				}

				crcTable[i] = crc;
			}

			crcTableReady = 1;
		}

		// The register starts at all ones and is inverted at the end, as the CRC-32 used by PNG
		// requires.
		crc = 4294967295L;

		for (j = 0; j < len; j++) {
			crc = crcTable[(int) (crc ^ (long) data[j]) & 255] ^ (crc >> 8);
		}

		return crc ^ 4294967295L;
	}
}
