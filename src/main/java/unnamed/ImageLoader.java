/*
 * Loads images by numeric id from an index of ids, paths and palette file names read once at
 * construction, and caches them until released. Bytes come from the packed archive when it holds
 * the name, otherwise from a sibling .fs file whose 8-byte blocks are decoded. For entries with a
 * palette name, the PNG's PLTE chunk data is replaced by that file's bytes and its CRC recomputed
 * before decoding. Lookups use a binary search, so the index must list ids in ascending order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private int[] ids= null;
    private String[] paths=null;
    private String[] paletteNames = null;
    // 图片缓存
    public IntObjectMap cache = new IntObjectMap(30);
    public ResourceArchive packedImages = new ResourceArchive("/image.idx", "/image.pkg");
    private static long[] crcTable = new long[256];
    private static int crcReady = 0;

    public ImageLoader() {
        this.loadIndex();
    }

    // 读取图片索引：id、图片路径和调色板文件名
    private void loadIndex() {
        // Index layout: a short count, then per entry a short id and two UTF strings, the path and
        // the palette name. On failure the trace is printed and the stream closed.
        DataInputStream stream = null;
        try {
            stream = GameGlobals.resourceUtil.openResource("/images.dat");
            short count = stream.readShort();
            this.ids = new int[count];
            this.paths = new String[count];
            this.paletteNames = new String[count];

            for(int i = 0; i < count; ++i) {
                this.ids[i] = stream.readShort();
                this.paths[i] = stream.readUTF();
                this.paletteNames[i] = stream.readUTF();
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ResourceUtil.close(stream);
        }

    }

    private byte[] readEncrypted(String path) {
        byte[] buf = null;
        // The last four characters, normally the extension, are replaced, so /img/a.png is read as
        // /img/a.fs.
        String baseName = path.substring(0, path.length() - 4);
        String fsPath = new StringBuffer().append(baseName).append(".fs").toString();
        try {
            InputStream inputStream = getClass().getResourceAsStream(fsPath);
            // The first two bytes hold the plain length, low byte first.
            int plainLength = inputStream.read() & 0xff | inputStream.read() << 8;
            buf = new byte[plainLength];
            // Decoding works on whole 8-byte blocks, so the buffer is rounded up: a length of 13
            // gets 3 padding bytes for a 16-byte buffer.
            if (plainLength % 8 != 0) {
                int padding = 8 - plainLength % 8;
                buf = new byte[plainLength + padding];
            }
            int pos = 0;
            int n;
            // One read may return fewer bytes than asked, so reading repeats until the buffer is
            // full or the stream ends.
            while (pos < buf.length && (n = inputStream.read(buf, pos, buf.length - pos)) > 0) {
                pos += n;
            }
            inputStream.close();
            buf = decrypt(buf);
            // Drops the padding, so exactly plainLength bytes are returned.
            byte[] plain = new byte[plainLength];
            System.arraycopy(buf, 0, plain, 0, plain.length);
            buf = plain;
        } catch (Exception ignored) {
            // Any failure, including a missing resource for which getResourceAsStream gives null,
            // yields null.
            return null;
        }
        return buf;
    }

    private byte[] decrypt(byte[] input) {

        byte[] plain = new byte[input.length];

        try {

            // Each block is two big-endian ints. The right half is XORed with one fixed key, and
            // the left half with the stored right half and a second key. Both results are written
            // big-endian at the block's offset in the output.
            for (int i = 0; i < input.length; i += 8) {


                int left = readInt(input, i);
                int right = readInt(input, i + 4);

                int plainLeft = ((left ^ right) ^ 0x76f74372);
                int plainRight = (right ^ 0x1244fd19);

                byte[] bytes = toBytes(plainLeft);
                System.arraycopy(bytes, 0, plain, i, bytes.length);

                bytes = toBytes(plainRight);
                System.arraycopy(bytes, 0, plain, i + 4, bytes.length);
            }


        } catch (Exception x) {
            // Input from readEncrypted is always a multiple of 8 long. For other lengths the
            // out-of-range read is caught here and the trailing output bytes stay zero.
            ;
        }

        return plain;
    }

    /**
     * Big-endian, so 0x01020304 becomes {1, 2, 3, 4}. readInt is the inverse and masks each byte
     * so negative bytes do not sign-extend.
     */
    private static byte[] toBytes(int value) {
        byte[] temp = new byte[4];
        temp[0] = (byte) ((value >> 24) & 0xff);
        temp[1] = (byte) ((value >> 16) & 0xff);
        temp[2] = (byte) ((value >> 8) & 0xff);
        temp[3] = (byte) (((value >> 0) & 0xff));
        return temp;
    }

    private static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset + 0] & 0xFF) << 24) |
                ((bytes[offset + 1] & 0xFF) << 16) |
                ((bytes[offset + 2] & 0xFF) << 8) |
                (bytes[offset + 3] & 0xFF);
    }

    public final Image createImage(String path) throws IOException {
        // Dropping the first character gives the archive key; the .fs fallback keeps the full
        // path.
        String name = path.substring(1);
        if (this.packedImages.contains(name)) {
            byte[] buf = this.packedImages.getBytes(name);
            return Image.createImage(buf, 0, buf.length);
        }


        byte[] bytes = readEncrypted(path);

        return Image.createImage(bytes, 0, bytes.length);
    }

    public final void clearCache() {
        this.cache.clear();
    }

    public final void releaseImages(short[] s) {
        for (int i = 0; i < s.length; i++) {
            this.cache.remove(s[i]);
        }
    }

    public final void releaseImage(int i) {
        this.cache.remove(i);
    }

    private byte[] loadBytes(String name) {
        try {
            byte[] buf;
            if (this.packedImages.contains(name)) {
                buf = this.packedImages.getBytes(name);
                return buf;
            } else {
                buf = readEncrypted(new StringBuffer().append("/").append(name).toString());
                return buf;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public final Image getImage(int id) {
        Image image;
        // A cache hit returns without consulting the index.
        if ((image = (Image) this.cache.get(id)) != null) {
            return image;
        } else {
            String path = this.lookup(this.paths, id);
            String paletteName = this.lookup(this.paletteNames, id);
            if (path == null) {
                return null;
            } else {
                try {
                    // 没有调色板文件
                    if (paletteName.length() == 0) {
                        image = this.createImage(new StringBuffer().append("/").append(path).toString());
                    } else {
                        image = this.buildImage(path, paletteName);
                    }

                    // Only images built without an exception reach the cache.
                    this.cache.put(id, image);
                } catch (Exception e) {
                    // If palette patching fails, the unpatched image is loaded instead. That
                    // result is not cached, so the next call tries the palette again.
                    try {
                        image = this.createImage(new StringBuffer().append("/").append(path).toString());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                return image;
            }
        }
    }

    private Image buildImage(String path, String paletteName) {
        // Patching works on a copy, so the buffer returned by loadBytes is left unchanged.
        byte[] pngBuf = loadBytes(path);
        byte[] png = new byte[pngBuf.length];
        System.arraycopy(pngBuf, 0, png, 0, png.length);
        byte[] palette = this.readResource(new StringBuffer().append("/").append(paletteName).toString());
        int start = 0;
        int paletteLength = 0;

        for (int i = 0; i < png.length; i++) {
            // The four bytes before the PLTE type are the chunk's big-endian data length. If PLTE
            // follows IHDR directly, its type starts at offset 37, so start is 41 and the length
            // comes from offsets 33 to 36.
            if (png[i] == 'P' && png[i + 1] == 'L' && png[i + 2] == 'T' && png[i + 3] == 'E') {
                start = i + 4;
                paletteLength = (png[i - 4] & 255) << 24 | (png[i - 4 + 1] & 255) << 16 | (png[i - 4 + 2] & 255) << 8 | (png[i - 4 + 3] & 255);
                break;
            }
        }

        // The palette file must supply at least paletteLength bytes. They replace the chunk data
        // byte for byte, so the chunk keeps its size.
        for (int i = start; i < start + paletteLength; i++) {
            png[i] = palette[i - start];
        }

        // A PNG chunk CRC covers type and data, hence 4 + paletteLength bytes starting at the P of
        // PLTE. With a length of 48 the data fills offsets 41 to 88 and the CRC is written
        // big-endian at 89 to 92.
        byte[] crcInput = new byte[4 + paletteLength];

        for (int i = 0; i < crcInput.length; i++) {
            crcInput[i] = png[start - 4 + i];
        }

        long crc = crc32(crcInput, crcInput.length);
        int crcPos = start + paletteLength;
        png[crcPos] = (byte) ((int) ((crc & 0xFF000000L) >> 24));
        png[crcPos + 1] = (byte) ((int) ((crc & 0xFF0000) >> 16));
        png[crcPos + 2] = (byte) ((int) ((crc & 0xFF00) >> 8));
        png[crcPos + 3] = (byte) ((int) (crc & 0xFFL));
        return Image.createImage(png, 0, png.length);
    }

    private byte[] readResource(String s) {
        try {
            InputStream is = this.getClass().getResourceAsStream(s);
            // Returns only what a single read delivers, at most 15000 bytes.
            byte[] buf = new byte[15000];
            int len  = is.read(buf);
            is.close();
            byte[] byt = new byte[len];
            System.arraycopy(buf, 0, byt, 0, byt.length);
            return byt;
        } catch (Exception e) {
            new StringBuffer().append("str=").append(s).toString();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * CRC-32 with the reflected polynomial 0xedb88320, and an all-ones initial value and final
     * XOR. The 256-entry table is built on the first call and reused afterwards.
     */
    private static long crc32(byte[] data, int length) {
        long c;
        if (crcReady == 0) {
            for (int nn = 0; nn < 256; ++nn) {
                c = (long) nn;

                for (int k = 0; k < 8; ++k) {
                    if (((int) (c & 1L)) != 0) {
                        c = 0xedb88320L ^ (c >> 1);
                    } else {
                        c >>= 1L;
                    }
                }

                crcTable[nn] = c;
            }

            crcReady = 1;
        }

        c = 4294967295L;

        for (int j = 0; j < length; ++j) {
            // A negative byte sign-extends when widened, but only the low eight bits of the XOR
            // index the table, so the result is unaffected.
            c = (crcTable[(int) (c ^ (long) data[j]) & 255] ^ (c >> 8));
        }

        c ^= 4294967295L;
        return c;
    }

    /**
     * The slash-prefixed path goes to the shared resource utility, without the archive check or
     * .fs decoding that images get.
     */
    public final byte[] getBytes(int id) throws IOException {
        String path;
        if ((path = this.lookup(this.paths, id)) == null) {
            return null;
        } else {
            return GameGlobals.resourceUtil.readResource(new StringBuffer().append("/").append(path).toString());
        }
    }

    /**
     * Binary search that also tests both ends on each pass. With ids {3, 7, 12, 20} and id 12, the
     * ends miss and mid 1 holds 7 < 12, so first becomes 2 and the next pass matches there.
     * Returns the entry at that index of the given parallel array, or null when absent or when the
     * index is empty.
     */
    private String lookup(String[] array, int id) {
        int first = 0;
        int last = this.ids.length - 1;
        while (first <= last) {
            if (this.ids[first] == id) {
                return array[first];
            }

            if (this.ids[last] == id) {
                return array[last];
            }

            int mid = (first + last) >> 1;
            if (this.ids[mid] == id) {
                return array[mid];
            }

            if (this.ids[mid] > id) {
                last = mid - 1;
            } else {
                first = mid + 1;
            }
        }
        return null;
    }
}
