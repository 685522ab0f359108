/*
 * Builds every mission once, at construction, from the "/m.mission" resource. Each entry is made
 * by TaskFactory from its type code, fills itself from the stream, and is indexed by its own id.
 * save and load then walk the same array in the same order. A stream written by save must
 * therefore be read back by load on a table built from the same resource.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 任务表类,管理游戏中的所有任务
public final class MissionTable {
    private SaveSlot[] tasks;  // 任务数组

    // 按任务ID获取任务
    public final SaveSlot getTask(int id) {
        // Lookup takes two steps: indexById turns the id into an array slot. Ids outside 0 to 499
        // fall outside the map.
        return this.tasks[this.indexById[id]];
    }

    // ID到数组索引的映射表
    private short[] indexById = new short[500];

    // 保存任务到输出流
    public final void save(DataOutputStream output) throws IOException {
        for (int i = 0; i < this.tasks.length; ++i) {
            this.tasks[i].write(output);
        }
    }

    // 从输入流加载任务状态
    public final void load(DataInputStream input) throws IOException {
        for (int i = 0; i < this.tasks.length; ++i) {
            this.tasks[i].readState(input);
        }
    }

    // 构造函数,从资源文件加载任务表
    public MissionTable() {
        DataInputStream input = null;
        try {
            input = GameGlobals.resourceUtil.openResource("/m.mission");
            int taskCount = input.readShort();
            this.tasks = new SaveSlot[taskCount];

            // 从文件中读取所有任务
            for (int i = 0; i < taskCount; ++i) {
                int taskType = input.readShort();
                SaveSlot task = TaskFactory.createTask(taskType);
                task.readSlot(input);
                this.tasks[i] = task;
                // If two entries share an id, the later one overwrites the mapping.
                this.indexById[task.id] = (short) i;
            }
            input.close();
        } catch (Exception e) {
            ResourceUtil.close(input);
            return;
        }
    }
}
