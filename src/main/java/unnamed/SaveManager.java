/*
 * Persists progress in MIDP record stores: a working store "fusnap" plus three slot stores, each
 * laid out as 13 records by initRecords. Records 1 to 10 each pack ten length-prefixed stage
 * segments; stage id / 10 + 1 picks the record and id % 10 the segment. Record 11 holds the hero,
 * record 12 a one-byte saved flag, and record 13 the slot's display name. saveSlot writes all of
 * these into "fusnap" and then copies the 13 records to a slot store. loadSlot copies a slot back
 * into "fusnap", rebuilds the hero, and loads its stage segment. SMS settings live apart, in a
 * four-byte record of the "sms" store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// 存档管理器 - 处理游戏存档的保存和加载
public final class SaveManager {
    // 存档槽位文件名列表
    private final String[] fileNames = {
        "fusys",
        "fuply1",
        "fuply2"
    };

    /**
     * A slot's name is set only when its saved flag reads 1, or when it is saved or loaded;
     * otherwise it stays null.
     */
    public String[] saveNames = new String[fileNames.length];  // 各存档槽位的显示名称
    public StageSnapshot snapshot;                               // 当前人物数据
    /**
     * Selects both the record and the segment for stage data. Ids of 100 or more are never stored.
     */
    public int currentStage;                                     // 当前人物数据索引

    // 重置主存档 "fusnap" 的记录
    public final void resetSnapshot() {
        try {
            // 打开或创建主存档文件
            RecordStore recordStore = RecordStore.openRecordStore("fusnap", true);

            // 如果没有记录,初始化记录
            if (recordStore.getNumRecords() == 0) {
                initRecords(recordStore);
            } else {
                // 重置已有记录
                resetRecords(recordStore);
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            // 忽略存档失败
        }
    }

    // 写入SMS设置到存档
    public static void writeSmsSettings() {
        try {
            // 打开SMS设置记录存储
            RecordStore recordStore = RecordStore.openRecordStore("sms", true);
            
            // 创建设置数据
            byte[] settingsData = new byte[4];
            // The byte layout is exp flag, money flag, SMS enabled, SMS silent; readSmsSettings
            // decodes the same positions.
            settingsData[0] = Config.doubleExpFlag;
            settingsData[1] = Config.doubleMoneyFlag;
            settingsData[2] = Config.smsEnabled ? (byte)1 : 0;
            settingsData[3] = Config.smsSilent ? (byte)1 : 0;
            
            // 写入设置数据
            recordStore.setRecord(1, settingsData, 0, 4);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 读取短信设置
     */
    public static void readSmsSettings() {
        try {
            // 打开或创建 "sms" 存档
            RecordStore recordStore = RecordStore.openRecordStore("sms", true);

            if (recordStore.getNumRecords() == 0) {
                // 默认设置
                recordStore.addRecord(new byte[]{1, 1, 0, 0}, 0, 4);
            } else {
                // 读取并应用设置
                byte[] data = recordStore.getRecord(1);
                Config.doubleExpFlag = data[0];
                Config.doubleMoneyFlag = data[1];
                // Only a byte equal to 1 counts as true.
                Config.smsEnabled = (data[2] == 1);
                Config.smsSilent = (data[3] == 1);
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化所有存档槽位并读取已保存槽位的名称
     */
    public final void restoreAll() {
        try {
            // 初始化 "fusnap" 存档（主存档）
            RecordStore recordStore = RecordStore.openRecordStore("fusnap", true);
            // Makes sure the working store has its 13 records before the slot stores are scanned.
            if (recordStore.getNumRecords() == 0) {
                initRecords(recordStore);
            }
            recordStore.closeRecordStore();

            Thread.sleep(30L);

            // 初始化所有存档槽位
            for (int i = 0; i < fileNames.length; ++i) {
                recordStore = RecordStore.openRecordStore(fileNames[i], true);
                if (recordStore.getNumRecords() == 0) {
                    initRecords(recordStore);
                } else if (isSaved(recordStore)) {
                    // 如果已保存,读取存档名称
                    byte[] data = recordStore.getRecord(13);
                    saveNames[i] = ResourceUtil.bytesToString(data);
                }
                recordStore.closeRecordStore();
                Thread.sleep(30L);
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * 初始化RecordStore的记录
     */
    private static void initRecords(RecordStore recordStore) throws Exception {
        // A fresh store's record ids start at 1, so these become records 1 to 13. Each holds 20
        // zero bytes, which read as ten segments of length 0, so every stage starts empty.
        byte[] emptyData = new byte[20];

        // 添加13个空记录
        for (int i = 0; i < 13; ++i) {
            recordStore.addRecord(emptyData, 0, emptyData.length);
        }

        // 第12条记录为保存标志
        byte[] saveFlag = new byte[1];
        // Record 12 shrinks to a single zero byte, marking the store unsaved.
        recordStore.setRecord(12, saveFlag, 0, saveFlag.length);
    }

    /**
     * 重置RecordStore的记录
     */
    private static void resetRecords(RecordStore recordStore) throws Exception {
        byte[] emptyData = new byte[20];

        // 重置13个记录
        for (int i = 0; i < 13; ++i) {
            // Ids 1 to 13 match the layout from initRecords. The store must already hold those
            // records, or setRecord throws.
            recordStore.setRecord(i + 1, emptyData, 0, emptyData.length);
        }

        // 重置保存标志
        byte[] saveFlag = new byte[1];
        recordStore.setRecord(12, saveFlag, 0, saveFlag.length);
    }

    /**
     * 检查存档是否已保存
     */
    private static boolean isSaved(RecordStore recordStore) throws RecordStoreException {
        // Only a first byte of 1 counts as saved; the zero byte written by initRecords reads as
        // unsaved.
        byte[] saveFlag = recordStore.getRecord(12);
        return saveFlag[0] == 1;
    }

    /**
     * 复制存档槽位数据
     */
    private void copySlot(String sourceName, String targetName) throws Exception {
        // 打开源存档
        RecordStore sourceStore = RecordStore.openRecordStore(sourceName, true);
        if (sourceStore.getNumRecords() == 0) {
            initRecords(sourceStore);
        }

        // 读取所有记录
        byte[][] records = new byte[13][];
        for (int i = 0; i < records.length; ++i) {
            records[i] = sourceStore.getRecord(i + 1);
        }
        sourceStore.closeRecordStore();

        // The source is closed before the target is opened, so only one store is open at a time.
        Thread.sleep(50L);

        // 打开目标存档
        RecordStore targetStore = RecordStore.openRecordStore(targetName, true);
        if (targetStore.getNumRecords() == 0) {
            initRecords(targetStore);
        }

        // 写入所有记录
        for (int i = 0; i < records.length; ++i) {
            targetStore.setRecord(i + 1, records[i], 0, records[i].length);
        }
        targetStore.closeRecordStore();
        Thread.sleep(50L);
    }

    /**
     * 从槽位加载存档
     */
    public final boolean loadSlot(int slotIndex) {
        try {
            // The slot is copied into "fusnap" before its flag is checked. Loading an unsaved slot
            // still replaces the working records with that slot's blank ones and returns false.
            copySlot(this.fileNames[slotIndex], "fusnap");

            RecordStore recordStore = RecordStore.openRecordStore("fusnap", true);
            if (!isSaved(recordStore)) {
                recordStore.closeRecordStore();
                return false;
            }

            // 清理游戏状态
            GameGlobals.game.objects.clearAll();
            GameGlobals.game.offMapEntities.clear();
            GameGlobals.game.groundSprites = new Vector();
            GameGlobals.game.overlaySprites.clear();
            GameGlobals.game.mainSprites.clear();

            // 加载配置
            byte[] data = recordStore.getRecord(11);
            GameGlobals.game.hero = new Config();
            GameGlobals.game.hero.readFrom(new DataInputStream(new ByteArrayInputStream(data)));
            GameGlobals.game.hero.apply();
            // currentStage is read from the screen only after the hero data has been applied.
            this.currentStage = GameGlobals.game.currentScreen.stageId;
            GameGlobals.game.objects.addEntity(GameGlobals.game.hero);
            GameGlobals.game.currentScreen.firstLoad = false;

            // 读取存档名称
            data = recordStore.getRecord(13);
            this.saveNames[slotIndex] = ResourceUtil.bytesToString(data);
            Thread.sleep(50L);

            recordStore.closeRecordStore();
            // The overall result depends on whether the stage segment holds any data.
            return this.loadStage(this.currentStage);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 加载人物数据
     *
     * @param playerIndex 人物数据索引
     * @return 是否加载成功
     */
    public final boolean loadStage(int stageId) {
        byte[] data;

        if (stageId >= 0) {
            this.currentStage = stageId;
        }

        if (stageId >= 100) {
            return false;
        }

        try {
            RecordStore recordStore = RecordStore.openRecordStore("fusnap", true);
            // Example: stage 37 reads record 37 / 10 + 1 = 4.
            data = recordStore.getRecord((this.currentStage / 10) + 1);

            recordStore.closeRecordStore();

            DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(data));

            // Continuing the example: 37 % 10 = 7, so seven length-prefixed segments are skipped
            // to reach segment 7.
            for (int i = 0; i < stageId % 10; ++i) {
                dataInput.skip(dataInput.readShort());
            }

            // 读取人物数据
            data = new byte[dataInput.readShort()];
            dataInput.read(data);

            this.snapshot = new StageSnapshot(data);
            if (data.length == 0) {
                return false;
            }

            dataInput.close();
            return true;
        } catch (Exception ex) {
            // The failure message is built and discarded, and the method returns false.
            new StringBuffer().append("获取人物数据失败").append(ex.toString()).toString();
        }

        return false;
    }

    /**
     * 应用状态到实体列表
     *
     * @param entities 实体枚举
     */
    private void saveEntities(Enumeration entities) {
        while (entities.hasMoreElements()) {
            GameObject2 entity = (GameObject2) entities.nextElement();
            // The hero and entities with typeId 7 are left out. Every other entity writes into the
            // snapshot's entity output.
            if (entity != GameGlobals.game.hero && entity.typeId != 7) {
                entity.refreshSkills(this.snapshot.getEntityOutput());
            }
        }
    }

    /**
     * 捕获当前游戏状态
     */
    private void captureState() {
        try {
            // A fresh snapshot is prepared, filled from both the object list and the off-map list,
            // then committed. An exception partway through leaves the partly filled snapshot in
            // place.
            this.snapshot = new StageSnapshot(null);
            this.snapshot.prepare();

            // 应用到菜单实体
            this.saveEntities(GameGlobals.game.objects.entities.elements());
            // 应用到注册表实体
            this.saveEntities(GameGlobals.game.offMapEntities.elements());

            this.snapshot.commit();
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * 保存到槽位
     *
     * @param slotIndex 槽位索引
     */
    public final void saveSlot(int slotIndex) {
        // 先写入当前人物数据
        this.saveStage();
        this.snapshot = new StageSnapshot(null);

        try  {
            RecordStore recordStore = RecordStore.openRecordStore("fusnap", true);
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);

            // 保存配置
            GameGlobals.game.hero.write(dataOutput);
            byte[] data = byteOutput.toByteArray();
            recordStore.setRecord(11, data, 0, data.length);

            // 标记为已保存
            byte[] saveFlag = new byte[1];
            saveFlag[0] = 1;
            recordStore.setRecord(12, saveFlag, 0, saveFlag.length);

            // 设置存档名称
            this.saveNames[slotIndex] = new StringBuffer()
                    .append("等级:").append(GameGlobals.game.hero.level)
                    .append(" 地点:").append(GameData.getLocationName(GameGlobals.game.currentScreen.stageId))
                    .toString();

            byte[] nameData = ResourceUtil.stringToBytes(this.saveNames[slotIndex]);
            recordStore.setRecord(13, nameData, 0, nameData.length);

            recordStore.closeRecordStore();
            // The copy runs after "fusnap" is closed; a failure at any earlier step skips it.
            this.copySlot("fusnap", this.fileNames[slotIndex]);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * 写入当前人物数据记录
     */
    public final void saveStage() {
        // 索引达到100及以上时不记录
        if (this.currentStage >= 100) {
            return;
        }

        this.captureState();

        // An empty capture leaves the stored record as it was.
        if (this.snapshot.getBytes() == null || this.snapshot.getBytes().length == 0) {
            return;
        }

        try {
            RecordStore recordStore = RecordStore.openRecordStore("fusnap", true);
            if (recordStore.getNumRecords() == 0) {
                initRecords(recordStore);
            }

            // 重新写入该记录中的所有数据段
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);

            // The whole record is rebuilt: segments before the current one are copied as they are,
            // the current one is replaced, and the rest are copied, so the record keeps ten
            // segments.
            byte[] data = recordStore.getRecord((this.currentStage / 10) + 1);
            DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(data));

            // 写入当前数据段之前的数据
            for (int i = 0; i < this.currentStage % 10; ++i) {
                short length = dataInput.readShort();
                dataOutput.writeShort(length);
                byte[] buffer = new byte[length];
                dataInput.read(buffer);
                dataOutput.write(buffer, 0, buffer.length);
            }

            // 写入当前数据段
            dataOutput.writeShort(this.snapshot.getBytes().length + 2);
            dataOutput.writeShort(this.snapshot.entityCount);
            dataOutput.write(this.snapshot.getBytes(), 0, this.snapshot.getBytes().length);

            // 跳过当前数据段的旧数据
            dataInput.skip(dataInput.readShort());

            // 写入当前数据段之后的数据
            for (int i = this.currentStage % 10 + 1; i < 10; ++i) {
                short length = dataInput.readShort();
                dataOutput.writeShort(length);
                byte[] buffer = new byte[length];
                dataInput.read(buffer);
                dataOutput.write(buffer, 0, buffer.length);
            }

            data = byteOutput.toByteArray();
            recordStore.setRecord((this.currentStage / 10) + 1, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            // 忽略保存失败
        }
    }
}
