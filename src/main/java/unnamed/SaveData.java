/*
 * A singleton holding SMS payment settings and message counters. The constructor loads a verified
 * resource into memory and reads the stored counters. load(index) parses one entry's fields from
 * that resource. The getters return either the main or the alternative fields, depending on hasAlt
 * and a toggle that advances on every load. consume adds sent messages to the global used count
 * and to the entry's counter, then saves them to the rmsCount record store: record 1 holds 64
 * counter bytes and record 2 holds the used count.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {
    private static SaveData instance = new SaveData();
    /**
     * Contents of "/sms.fs".
     */
    private byte[] data;

    private String storeName;
    private boolean hasAlt;
    private String name;
    private String altName;
    private int level;
    private int count;

    private String altLabel;
    private String altDisplay;
    private int altLevel;
    private int altCount;

    private int currentIndex;

    /**
     * Number of sent messages after which purchases are free (0 for no limit).
     */
    public int limit;
    /**
     * Number of sent messages.
     */
    public int used = -1;

    /**
     * Incremented on each load; even values select the alternative entry.
     */
    private int toggle;
    private byte[] prefixBytes;
    private String prefix;

    /**
     * Per-entry message counters, kept in the "rmsCount" record store.
     */
    private byte[] counts;

    public static SaveData getInstance() {
        return instance;
    }

    private SaveData() {
        // Properties
        storeName = null;
        hasAlt = false;

        name = null;
        altName = null;
        level = 0;
        count = 0;

        altLabel = null;
        altDisplay = null;
        altLevel = 0;
        altCount = 0;

        // Unlimited
        limit = 0;
        used = -1;

        // Main
        toggle = 0;
        prefixBytes = new byte[]{115, 109, 115, 58, 47, 47};
        prefix = "";

        EncryptedResourceLoader loader = new EncryptedResourceLoader();
        data = loader.loadVerified("/sms.fs");
        // prefix is built once from prefixBytes and is placed before every address getDisplayName
        // returns.
        prefix = getPrefix();

        // Access data.
        getCount(0);
    }

    /**
     * Resource layout: a short entry count and a short limit, then per entry three strings, two
     * shorts and a flag, plus two strings and two shorts when the flag is set. Entries before
     * index are skipped field by field, so the skip must follow the same read order as the chosen
     * entry.
     */
    public final void load(int index) {
        try {
            currentIndex = index;

            DataInputStream s = new DataInputStream(new ByteArrayInputStream(data));
            int total = s.readShort();
            limit = s.readShort();

            for (int i = 0; i < total; i++) {
                if (i != index) {
                    // Skip payment info.
                    s.readUTF();
                    s.readUTF();
                    s.readUTF();
                    s.readShort();
                    s.readShort();
                    // This local flag only decides whether the optional fields are skipped; the
                    // field is set only for the chosen entry.
                    boolean hasAlt = s.readBoolean();
                    if (hasAlt) {
                        s.readUTF();
                        s.readUTF();
                        s.readShort();
                        s.readShort();
                    }

                    continue;
                }

                // The chosen entry is stored as storeName, altName, name, level, count, then, if
                // flagged, altDisplay, altLabel, altLevel and altCount.
                storeName = s.readUTF();

                altName = s.readUTF();
                name = s.readUTF();
                level = s.readShort();
                count = s.readShort();
                hasAlt = s.readBoolean();
                if (hasAlt) {
                    altDisplay = s.readUTF();
                    altLabel = s.readUTF();
                    altLevel = s.readShort();
                    altCount = s.readShort();
                }

                break;
            }

            s.close();

            // Reached only after a full read; a failing read is swallowed without advancing
            // toggle.
            toggle++;

        } catch (Exception e) {
        }
    }

    public final String getStatusText() {
        String tip = "";

        // A limit of 0 means no limit; once used reaches a nonzero limit, the text adds a
        // free-purchase notice after a "|".
        if (limit == 0 || used < limit) {
            // Limit not reached
            tip = "";
        } else {
            // Limit reached, this time is free
            tip = "（已发送7条短信，本次购买免费。）";
            return storeName + "|" + tip;
        }

        return storeName + tip;
    }

    public final String getName() {
        // The first load makes toggle 1, so the main fields are used; the second makes it 2, so
        // the alternative fields are used, and so on alternately.
        if (hasAlt && toggle % 2 == 0) {
            return altLabel;
        }

        return name;
    }

    private String getPrefix() {
        try {
            return new String(prefixBytes, "UTF-8");
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Returns the message address with prefix.
     */
    public final String getDisplayName() {
        if (hasAlt && toggle % 2 == 0) {
            return prefix + altDisplay;
        }

        return prefix + altName;
    }

    public final int getRemaining() {
        // Once the global limit is reached, nothing more is owed.
        if (limit != 0 && used >= limit) {
            // This shop's payments are free from now on.
            return 0;
        }

        // This local shadows the field and holds only this entry's counter; level 2, count 3 and a
        // counter of 4 leave 2.
        int used = getCount(currentIndex);
        return level * count - used;
    }

    public final int getPrice() {
        if (hasAlt && toggle % 2 == 0) {
            return altCount;
        }

        return count;
    }

    public final int getBonus() {
        if (hasAlt && toggle % 2 == 0) {
            return altLevel;
        }

        return level;
    }

    public final void consume(int amount) {
        used += amount;

        // The counter returns to 0 exactly when it equals level × count; with level 1 and count 2,
        // two single consumes bring it to 2 and reset it.
        counts[currentIndex] += amount;
        if (counts[currentIndex] == level * count) {
            // Time for the next purchase.
            counts[currentIndex] = 0;
        }

        save();
    }

    /**
     * Stores the counters in the record store.
     */
    public final void save() {
        try {
            RecordStore rs = RecordStore.openRecordStore("rmsCount", true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < counts.length; i++) {
                dos.writeByte(counts[i]);
            }
            byte[] b = bos.toByteArray();

            // Records 1 and 2 are replaced in place; getCount creates them on first run, and any
            // failure here is swallowed.
            rs.setRecord(1, b, 0, b.length);

            // Save number of sent messages.
            byte[] v = new byte[1];
            v[0] = (byte) used;
            rs.setRecord(2, v, 0, 1);
        } catch (Exception e) {
        }
    }

    public final int getCount(int index) {
        // After the first call the array stays cached and the record store is not read again.
        if (counts != null) {
            // Using cached value.
            return counts[index];
        }

        counts = new byte[64];

        try {
            RecordStore rs = RecordStore.openRecordStore("rmsCount", true);
            // A new store gets two records, zeroed counters and a zero used byte, so record ids 1
            // and 2 match what save and the load branch use.
            if (rs.getNumRecords() == 0) {
                // Initial creation.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                for (int i = 0; i < counts.length; i++) {
                    dos.writeByte(counts[i]);
                }
                byte[] b = bos.toByteArray();
                rs.addRecord(b, 0, b.length);

                byte[] v = new byte[1];
                rs.addRecord(v, 0, 1);

                used = 0;
            } else {
                // Load counters into memory.
                byte[] b = rs.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bis);
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = dis.readByte();
                }

                used = rs.getRecord(2)[0];
            }

            // Masking reads the byte as 0 to 255.
            return counts[index] & 0xff;
        } catch (Exception e) {
            // On failure 0 is returned, and the allocated array stays cached for later calls.
            return 0;
        }
    }
}
