package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private int[] ids= null;
    private String[] paths=null;
    private String[] packNames = null;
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
        DataInputStream stream = null;
        try {
            stream = GameGlobals.menuManager.openResource("/images.dat");
            short count = stream.readShort();
            this.ids = new int[count];
            this.paths = new String[count];
            this.packNames = new String[count];

            for(int i = 0; i < count; ++i) {
                this.ids[i] = stream.readShort();
                this.paths[i] = stream.readUTF();
                this.packNames[i] = stream.readUTF();
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ResourceUtil.close(stream);
        }

    }

    private byte[] readEncrypted(String s) {
        byte[] buf = null;
        String baseName = s.substring(0, s.length() - 4);
        String fsPath = new StringBuffer().append(baseName).append(".fs").toString();
        try {
            InputStream inputStream = getClass().getResourceAsStream(fsPath);
            int lenOfInput = inputStream.read() & 0xff | inputStream.read() << 8;
            buf = new byte[lenOfInput];
            if (lenOfInput % 8 != 0) {
                int i = 8 - lenOfInput % 8;
                buf = new byte[lenOfInput + i];
            }
            int pos = 0;
            int n;
            while (pos < buf.length && (n = inputStream.read(buf, pos, buf.length - pos)) > 0) {
                pos += n;
            }
            inputStream.close();
            buf = decrypt(buf);
            byte[] lenOfInputArray = new byte[lenOfInput];
            System.arraycopy(buf, 0, lenOfInputArray, 0, lenOfInputArray.length);
            buf = lenOfInputArray;
        } catch (Exception ignored) {
            return null;
        }
        return buf;
    }

    private byte[] decrypt(byte[] input) {

        byte[] decrypted_key_2 = new byte[input.length];

        try {

            for (int i = 0; i < input.length; i += 8) {


                int key = readInt(input, i);
                int tmp = readInt(input, i + 4);

                int decrypted_key = ((key ^ tmp) ^ 0x76f74372);
                int decrypted_key2 = (tmp ^ 0x1244fd19);

                byte[] decrypted_key_decoded = toBytes(decrypted_key);
                System.arraycopy(decrypted_key_decoded, 0, decrypted_key_2, i, decrypted_key_decoded.length);

                decrypted_key_decoded = toBytes(decrypted_key2);
                System.arraycopy(decrypted_key_decoded, 0, decrypted_key_2, i + 4, decrypted_key_decoded.length);
            }


        } catch (Exception x) {
            ;
        }

        return decrypted_key_2;
    }

    private static byte[] toBytes(int j) {
        byte[] temp = new byte[4];
        temp[0] = (byte) ((j >> 24) & 0xff);
        temp[1] = (byte) ((j >> 16) & 0xff);
        temp[2] = (byte) ((j >> 8) & 0xff);
        temp[3] = (byte) (((j >> 0) & 0xff));
        return temp;
    }

    private static int readInt(byte[] bytes, int pad) {
        return ((bytes[pad + 0] & 0xFF) << 24) |
                ((bytes[pad + 1] & 0xFF) << 16) |
                ((bytes[pad + 2] & 0xFF) << 8) |
                (bytes[pad + 3] & 0xFF);
    }

    public final Image createImage(String s) throws IOException {
        String name = s.substring(1);
        if (this.packedImages.contains(name)) {
            byte[] buf = this.packedImages.getBytes(name);
            return Image.createImage(buf, 0, buf.length);
        }


        byte[] d = readEncrypted(s);

        return Image.createImage(d, 0, d.length);
    }

    public final void clearCache() {
        this.cache.clear();
    }

    public final void addShortsToCache(short[] s) {
        for (int i = 0; i < s.length; i++) {
            this.cache.remove(s[i]);
        }
    }

    public final void addToCache(int i) {
        this.cache.remove(i);
    }

    private byte[] loadBytes(String s) {
        try {
            byte[] buf;
            if (this.packedImages.contains(s)) {
                buf = this.packedImages.getBytes(s);
                return buf;
            } else {
                buf = readEncrypted(new StringBuffer().append("/").append(s).toString());
                return buf;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public final Image getImage(int id) {
        Image image;
        if ((image = (Image) this.cache.get(id)) != null) {
            return image;
        } else {
            String s = this.findIndex(this.paths, id);
            String packName = this.findIndex(this.packNames, id);
            if (s == null) {
                return null;
            } else {
                try {
                    // 没有调色板文件
                    if (packName.length() == 0) {
                        image = this.createImage(new StringBuffer().append("/").append(s).toString());
                    } else {
                        image = this.buildImage(s, packName);
                    }

                    this.cache.put(id, image);
                } catch (Exception e) {
                    try {
                        image = this.createImage(new StringBuffer().append("/").append(s).toString());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                return image;
            }
        }
    }

    private Image buildImage(String s1, String s2) {
        byte[] pngBuf = loadBytes(s1);
        byte[] png = new byte[pngBuf.length];
        System.arraycopy(pngBuf, 0, png, 0, png.length);
        byte[] pkgBuf = this.readResource(new StringBuffer().append("/").append(s2).toString());
        int start = 0;
        int paletteLength = 0;

        for (int i = 0; i < png.length; i++) {
            if (png[i] == 'P' && png[i + 1] == 'L' && png[i + 2] == 'T' && png[i + 3] == 'E') {
                start = i + 4;
                paletteLength = (png[i - 4] & 255) << 24 | (png[i - 4 + 1] & 255) << 16 | (png[i - 4 + 2] & 255) << 8 | (png[i - 4 + 3] & 255);
                break;
            }
        }

        for (int i = start; i < start + paletteLength; i++) {
            png[i] = pkgBuf[i - start];
        }

        byte[] crcInput = new byte[4 + paletteLength];

        for (int i = 0; i < crcInput.length; i++) {
            crcInput[i] = png[start - 4 + i];
        }

        long crc = crc32(crcInput, crcInput.length);
        int truStart = start + paletteLength;
        png[truStart] = (byte) ((int) ((crc & 0xFF000000L) >> 24));
        png[truStart + 1] = (byte) ((int) ((crc & 0xFF0000) >> 16));
        png[truStart + 2] = (byte) ((int) ((crc & 0xFF00) >> 8));
        png[truStart + 3] = (byte) ((int) (crc & 0xFFL));
        return Image.createImage(png, 0, png.length);
    }

    private byte[] readResource(String s) {
        try {
            InputStream is = this.getClass().getResourceAsStream(s);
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
            c = (crcTable[(int) (c ^ (long) data[j]) & 255] ^ (c >> 8));
        }

        c ^= 4294967295L;
        return c;
    }

    public final byte[] getBytes(int id) throws IOException {
        String path;
        if ((path = this.findIndex(this.paths, id)) == null) {
            return null;
        } else {
            return GameGlobals.menuManager.readResource(new StringBuffer().append("/").append(path).toString());
        }
    }

    private String findIndex(String[] array, int id) {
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
