/*
 * Carries one map's snapshot bytes in either direction. For writing, prepare opens a buffer, and
 * each entity's writer takes the stream from getEntityOutput, which counts it. commit then appends
 * the tile scripts and keeps the bytes. For reading, the constructor wraps the given bytes, and
 * loadWorldState reads the tile-script section last and closes the stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// 关卡快照：一个地图的存档数据段（SaveManager 写入 "fusnap"，SaveLoader 读出）
// 实体数 + 各实体数据 + 地图格子脚本（出口等）
public final class StageSnapshot {
    private DataInputStream stream;
    private ByteArrayOutputStream byteOutput;
    private DataOutputStream output;
    private byte[] bytes;
    public int entityCount;   // 已写入的实体数

    // 读取用：data 为数据段（实体数 + 各实体数据），null 为空快照
    public StageSnapshot(byte[] data) {
        if (data != null) {
            this.stream = new DataInputStream(new ByteArrayInputStream(data));
        }
    }

    // 开始写入
    public final void prepare() {
        this.byteOutput = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.byteOutput);
        this.entityCount = 0;
    }

    // 每个实体写入前调用一次
    public final DataOutputStream getEntityOutput() {
        // The count is only kept in this field. This class does not write it into the stream.
        ++this.entityCount;
        return this.output;
    }

    // 结束写入：实体之后写入地图格子脚本（一个实体也不剩的地图也存快照，回来时不再重跑关卡脚本）
    public final void commit() throws IOException {
        this.writeWorldState();
        this.output.flush();
        // The bytes are taken after the flush, so everything written through the data stream is
        // included.
        this.bytes = this.byteOutput.toByteArray();
        this.output.close();
    }

    public final byte[] getBytes() {
        return this.bytes;
    }

    public final DataInputStream getStream() {
        return this.stream;
    }

    // 实体数据已在读出实体时一并恢复，这里没有另外的数据段
    public final void loadEntityStates() {
    }

    // 地图格子脚本：按脚本分组，每组 UTF 路径 + 格子数 + 各格子 (列, 行)
    private void writeWorldState() throws IOException {
        Script[][] tiles = GameGlobals.game.map.tileScripts;
        // Each distinct script is collected once, in column-major order of first appearance.
        // Vector.contains compares with equals.
        Vector scripts = new Vector();

        for (int col = 0; col < tiles.length; ++col) {
            for (int row = 0; row < tiles[col].length; ++row) {
                if (tiles[col][row] != null && !scripts.contains(tiles[col][row])) {
                    scripts.addElement(tiles[col][row]);
                }
            }
        }

        // Each group is written as its path, its tile count, then one (col, row) byte pair per
        // tile. That is why the count is found in a separate pass before the pairs.
        this.output.writeShort(scripts.size());
        for (int i = 0; i < scripts.size(); ++i) {
            Script script = (Script) scripts.elementAt(i);
            int count = 0;
            for (int col = 0; col < tiles.length; ++col) {
                for (int row = 0; row < tiles[col].length; ++row) {
                    if (tiles[col][row] == script) {
                        ++count;
                    }
                }
            }

            this.output.writeUTF(script.path);
            this.output.writeShort(count);
            for (int col = 0; col < tiles.length; ++col) {
                for (int row = 0; row < tiles[col].length; ++row) {
                    if (tiles[col][row] == script) {
                        // Each coordinate takes one byte and the reader masks it with 255, so
                        // coordinates in the range 0-255 read back unchanged.
                        this.output.writeByte(col);
                        this.output.writeByte(row);
                    }
                }
            }
        }
    }

    // 恢复地图格子脚本，快照读完，关闭输入流
    public final void loadWorldState() throws IOException {
        // Reads in the order writeWorldState wrote. This section follows the entity data, so the
        // entities must already have been read from this stream.
        int count = this.stream.readShort();

        for (int i = 0; i < count; ++i) {
            // Every tile in a group receives the same Script object returned for its path.
            Script script = ArchiveHolder.openArchive(this.stream.readUTF());
            int tileCount = this.stream.readShort();
            for (int j = 0; j < tileCount; ++j) {
                int col = this.stream.read() & 255;
                int row = this.stream.read() & 255;
                GameGlobals.game.map.tileScripts[col][row] = script;
            }
        }

        this.stream.close();
    }
}
