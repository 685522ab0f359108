/*
 * Maps int keys to objects using two parallel arrays kept sorted by key, so lookups can use a
 * binary search. put finds a key's slot or its insertion point and shifts later entries right, and
 * remove shifts them left. size counts the used prefix, and slots past it are spare capacity.
 */
package unnamed;

public final class IntObjectMap {
    private int[] keys;
    private Object[] values;
    private int size;

    public IntObjectMap(int capacity) {
        this.size = 0;
        // A capacity of zero or less falls back to 10 slots.
        this.allocate(capacity > 0 ? capacity : 10);
    }

    public IntObjectMap() {
        this.size = 0;
        this.allocate(10);
    }

    private void allocate(int capacity) {
        this.keys = new int[capacity];
        this.values = new Object[capacity];
        this.size = 0;
    }

    // Binary search over the sorted keys, also checking both ends of the range.
    private int indexOf(int key) {
        int low = 0;
        int high = this.size - 1;
        while (low <= high) {
            // Each pass also tests both ends of the range, so a key at either edge returns before
            // the midpoint narrows. An empty map has high at -1, skips the loop and returns -1.
            if (this.keys[low] == key) {
                return low;
            }
            if (this.keys[high] == key) {
                return high;
            }
            int mid = (low + high) >> 1;
            if (this.keys[mid] == key) {
                return mid;
            }
            if (this.keys[mid] > key) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return -1;
    }

    // Inserts the entry at its sorted position, doubling the storage when full.
    public final void put(int key, Object value) {
        // Growth runs before the search, so a full map doubles even when the key already exists
        // and only its value is replaced.
        if (this.size >= this.keys.length) {
            int oldLength = this.keys.length;
            int newLength = oldLength << 1;
            int[] newKeys = new int[newLength];
            System.arraycopy(this.keys, 0, newKeys, 0, oldLength);
            Object[] newValues = new Object[newLength];
            System.arraycopy(this.values, 0, newValues, 0, oldLength);
            this.keys = null;
            this.keys = newKeys;
            this.values = null;
            this.values = newValues;
        }
        if (this.size == 0) {
            this.keys[0] = key;
            this.values[0] = value;
            ++this.size;
        } else {
            int low = 0;
            int high = this.size - 1;
            int index = -1;
            while (low <= high) {
                if (this.keys[low] == key) {
                    index = low;
                    break;
                }
                if (this.keys[high] == key) {
                    index = high;
                    break;
                }
                int mid = (low + high) >> 1;
                // A midpoint match is recorded without leaving the loop. The search keeps
                // narrowing until it ends, and index stays set.
                if (this.keys[mid] == key) {
                    index = mid;
                }
                if (this.keys[mid] > key) {
                    high = mid - 1;
                } else {
                    low = mid + 1;
                }
            }
            // When the key is absent, high ends just left of the insertion point. For example,
            // with keys [2,5,9], inserting 7 leaves high at 1, and since 5 < 7 the index becomes
            // 2. Inserting 1 leaves high at -1, which is clamped to 0, and 2 is not below 1, so
            // the index stays 0.
            if (index < 0) {
                if (high < 0) {
                    high = 0;
                }
                index = high;
                if (this.keys[high] < key) {
                    index = high + 1;
                }
            } else {
                this.values[index] = value;
                return;
            }
            // Entries are shifted from the end backwards so none is overwritten before it moves.
            // The growth check guarantees that slot size is free.
            for (int i = this.size - 1; i >= index; --i) {
                this.keys[i + 1] = this.keys[i];
                this.values[i + 1] = this.values[i];
            }
            this.keys[index] = key;
            this.values[index] = value;
            ++this.size;
        }
    }

    public final Object get(int key) {
        int index;
        return (index = this.indexOf(key)) < 0 ? null : this.values[index];
    }

    public final void remove(int key) {
        int index;
        if ((index = this.indexOf(key)) < 0) {
            return;
        }
        for (int i = index; i < this.size - 1; ++i) {
            this.keys[i] = this.keys[i + 1];
            this.values[i] = this.values[i + 1];
        }
        // Only the freed value slot is cleared. The stale key past size is never read by searches.
        this.values[this.size - 1] = null;
        --this.size;
    }

    public final void clear() {
        for (int i = 0; i < this.size; ++i) {
            this.values[i] = null;
        }
        this.size = 0;
    }
}
