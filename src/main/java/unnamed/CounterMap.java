/*
 * Stores named integer counters in a Hashtable; add reads through get, so an absent name starts
 * from 0, e.g. add("x", 3) on an empty map stores 3.
 */
package unnamed;

import java.util.Hashtable;

// 游戏计数器/标记：名字 -> 整数，未记录的名字读作 0
public final class CounterMap {
    public Hashtable values = new Hashtable();

    public final int get(String name) {
        Integer value = (Integer) this.values.get(name);
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }

    public final void set(String name, int value) {
        this.values.put(name, new Integer(value));
    }

    public final void add(String name, int amount) {
        this.set(name, this.get(name) + amount);
    }
}
