/*
 * Indexes a packed resource file by name and serves each entry's bytes, either from an in-memory
 * copy made by loadData or by streaming the file up to the entry's offset on each getBytes call;
 * unloadData drops the copy and returns to streaming.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

// 资源归档类，负责资源索引和数据读取
public final class ResourceArchive {
    // 资源名到索引的映射
    public Hashtable indexByName = null;
    // 资源偏移量数组
    public int[] offsets = null;
    // 资源大小数组
    public int[] sizes = null;
    // 资源数量
    public int count = 0;
    // 资源文件路径
    public String resourcePath = null;
    // 资源名数组
    public String[] names = null;
    // 是否已加载
    public boolean loaded = false;
    // 已加载的资源数据
    public byte[][] data = null;

    // 构造函数，初始化索引和路径
    public ResourceArchive(String indexPath, String dataPath) {
        try {
            readIndex(indexPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A failed index read is only printed, leaving the tables empty or partly filled while the
        // data path is still recorded.
        resourcePath = dataPath;
    }

    // 判断是否包含指定名称的资源
    public final boolean contains(String name) {
        return indexByName.containsKey(name);
    }

    // 读取资源索引信息
    private void readIndex(String path) throws IOException {
        indexByName = new Hashtable();
        ResourceUtil res = new ResourceUtil();
        DataInputStream dis = res.openResource(path);
        // Index layout is a short count, then per entry a UTF name, an unsigned 16-bit size (at
        // most 65535 bytes) and an int offset; a repeated name maps to its last index.
        count = dis.readShort();
        offsets = new int[count];
        sizes = new int[count];
        names = new String[count];
        for (int i = 0; i < count; i++) {
            String name = dis.readUTF();
            sizes[i] = dis.readShort() & 0xFFFF;
            offsets[i] = dis.readInt();
            indexByName.put(name, new Integer(i));
            names[i] = name;
        }
    }

    // 加载所有资源数据到内存
    public final void loadData() {
        if (loaded) {
            return;
        }

        try {
            data = new byte[count][];
            InputStream in = getClass().getResourceAsStream(resourcePath);
            // Entries are read back to back from the start of the file in index order without
            // consulting offsets, so this relies on the file storing them contiguously in that
            // order.
            for (int i = 0; i < count; i++) {
                int readLen = sizes[i];
                data[i] = new byte[readLen];
                int pos = 0;
                while (pos < readLen) {
                    int len = in.read(data[i], pos, readLen - pos);
                    if (len > 0)
                        pos += len;
                }
            }
            in.close();
            // loaded is set only after every entry is read, so a failure leaves getBytes streaming
            // from the file.
            loaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 卸载所有已加载的资源数据
    public final void unloadData() {
        loaded = false;
        data = null;
    }

    // 根据资源名获取字节数据
    public final byte[] getBytes(String resName) {
        // For an unknown name the table returns null and intValue throws NullPointerException.
        int idx = ((Integer) indexByName.get(resName)).intValue();

        if (loaded) {
            return data[idx];
        }

        byte[] bytes = null;

        // Errors are swallowed, so the result is null if the stream fails before allocation and
        // may be partly filled after it; openStream then throws NullPointerException on a null
        // array.
        try {
            InputStream in = getClass().getResourceAsStream(resourcePath);
            long skipped = 0;
            while (skipped < offsets[idx]) {
                skipped += in.skip(offsets[idx] - skipped);
            }
            bytes = new byte[sizes[idx]];
            int readLen = bytes.length;
            int pos = 0;

            while (pos < readLen) {
                int len = in.read(bytes, pos, readLen - pos);
                if (len > 0) {
                    pos += len;
                }
            }

            in.close();
        } catch (Exception ex) {
        }

        return bytes;
    }

    // 根据资源名获取数据流
    public final DataInputStream openStream(String resName)
            throws IOException {
        return new DataInputStream(new ByteArrayInputStream(getBytes(resName)));
    }
}
