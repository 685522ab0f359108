/*
 * Keeps the hero's items in two parallel fixed arrays, one for items and one for counts. The first
 * size entries are in use. Lookups, adding, removing and the stock views all scan those entries.
 * Cloneable items always take one slot per piece, each holding its own object with count 1. Other
 * items stack into a single slot, matched by object identity. write and read save and restore the
 * same layout, rebuilding cloneable pieces from their stored level and attachments.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 背包：主角携带的物品及数量。可升级的物品（cloneable）每件各占一格，其余物品按物品叠放在一格里
public final class Inventory {
    // 背包格数，满了就放不下新的一格（"背包位置不够"）
    public static final int CAPACITY = 60;

    /**
     * items[i] and counts[i] describe the same slot. Slots at size and above are left null and 0.
     */
    private Item[] items = new Item[CAPACITY];
    private int[] counts = new int[CAPACITY];
    private int size = 0;

    // 物品栏变化后刷新主角的属性（强化后调用）
    public static void notifyListeners() {
        GameGlobals.game.hero.updateStats();
    }

    // 同一种物品：叠放的物品就是同一个对象，可升级的物品是同类型的各件
    private static boolean sameKind(Item a, Item b) {
        // Cloneable items count as one kind by typeId, because every piece is a separate object.
        // Stacked items must be the very same object.
        return a == b || (a.cloneable && b.cloneable && a.typeId == b.typeId);
    }

    public final int getCount(int id) {
        return getCount(GameGlobals.items.getItem(id));
    }

    public final int getCount(Item item) {
        if (item == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < size; i++) {
            if (sameKind(items[i], item)) {
                total += counts[i];
            }
        }
        return total;
    }

    // 达到某一等级（及以上）的这种物品有几件；不可升级的物品不分等级
    public final int getCount(Item item, int level) {
        if (item == null) {
            return 0;
        }
        if (!item.cloneable) {
            return getCount(item);
        }
        int total = 0;
        for (int i = 0; i < size; i++) {
            if (sameKind(items[i], item) && items[i].getLevel() >= level) {
                total += counts[i];
            }
        }
        return total;
    }

    public final void addItem(int id, int n) {
        addItem(GameGlobals.items.getItem(id), n);
    }

    // 按强化等级（ComboAction 的 stageIndex）加入 n 件；小于 0 为物品表里的原样
    public final void add(int id, int n, int level) {
        if (level < 0) {
            addItem(id, n);
            return;
        }
        for (int i = 0; i < n; i++) {
            addItem(GameGlobals.items.getItemWithValue(id, level), 1);
        }
    }

    // 放进背包；背包满了放不下新的一格时返回 false
    public final boolean addItem(Item item, int n) {
        // A null item or n of 0 or less adds nothing but still reports success.
        if (item == null || n <= 0) {
            return true;
        }
        if (!item.cloneable) {
            for (int i = 0; i < size; i++) {
                if (items[i] == item) {
                    counts[i] += n;
                    return true;
                }
            }
            if (size >= CAPACITY) {
                return false;
            }
            items[size] = item;
            counts[size] = n;
            size++;
            return true;
        }
        // Cloneable items need n free slots at once. If fewer are free, nothing is added, rather
        // than adding part of the request.
        if (size + n > CAPACITY) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            Item piece = item;
            // 物品表里的样板不能直接放进背包，各件要各自的副本
            if (i > 0 || GameGlobals.items.getItem(item.typeId) == item) {
                piece = item.copy();
            }
            items[size] = piece;
            counts[size] = 1;
            size++;
        }
        return true;
    }

    public final void removeItem(Item item) {
        removeItem(item, 1);
    }

    // 先拿走这一件本身，不够再拿同类的
    public final void removeItem(Item item, int n) {
        if (item == null) {
            return;
        }
        // First takes from the exact object's slot, so the piece the caller picked is the one that
        // leaves.
        for (int i = 0; i < size && n > 0; i++) {
            if (items[i] == item) {
                n = take(i, n);
                break;
            }
        }
        // Then takes from any slot of the same kind, scanning backwards. take shifts later slots
        // down, so walking from the end keeps the indexes that are still to be visited valid.
        for (int i = size - 1; i >= 0 && n > 0; i--) {
            if (sameKind(items[i], item)) {
                n = take(i, n);
            }
        }
    }

    public final void remove(int id, int n) {
        removeItem(GameGlobals.items.getItem(id), n);
    }

    // 从第 i 格拿走至多 n 件，返回还差几件
    private int take(int i, int n) {
        // For example, counts[i] = 5 and n = 3 take 3, leave 2 in the slot and return 0. With
        // counts[i] = 2 and n = 3, the slot empties and 1 is returned.
        int taken = counts[i] < n ? counts[i] : n;
        counts[i] -= taken;
        if (counts[i] <= 0) {
            // An emptied slot closes the gap by shifting the later slots down, so the used slots
            // stay contiguous.
            size--;
            for (int j = i; j < size; j++) {
                items[j] = items[j + 1];
                counts[j] = counts[j + 1];
            }
            items[size] = null;
            counts[size] = 0;
        }
        return n - taken;
    }

    // 用掉一件（买复活药后）
    public final void setCount(int id) {
        remove(id, 1);
    }

    public final void adjust(int id, int n) {
        addItem(id, n);
    }

    // 强化后的装备替换背包里的原件；原件不在背包里（正装备着）时返回 false
    public final boolean replaceItem(Item old, Item upgraded) {
        for (int i = 0; i < size; i++) {
            // Matches by identity and keeps the slot's count.
            if (items[i] == old) {
                items[i] = upgraded;
                return true;
            }
        }
        return false;
    }

    public final ShopStock getStock() {
        return getStock(-1);
    }

    // 某一类（category）的物品；-1 为全部
    public final ShopStock getStock(int category) {
        // The first pass counts matches so the arrays can be sized exactly. The second pass fills
        // them in the same order.
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (category < 0 || items[i].category == category) {
                n++;
            }
        }
        Item[] list = new Item[n];
        int[] amounts = new int[n];
        n = 0;
        for (int i = 0; i < size; i++) {
            if (category < 0 || items[i].category == category) {
                list[n] = items[i];
                amounts[n] = counts[i];
                n++;
            }
        }
        return new ShopStock(list, amounts);
    }

    // 存档（主角记录 11 的一段）：格数，每格 {是否任务物品, 类型, 数量, [可升级：等级, 附加属性和镶嵌]}
    public final void write(DataOutputStream out) throws IOException {
        out.writeShort(size);
        for (int i = 0; i < size; i++) {
            Item item = items[i];
            // This flag tells read which table to look the type up in.
            out.writeBoolean(GameGlobals.items.questItems != null && GameGlobals.items.getMissionItem(item.typeId) == item);
            out.writeShort(item.typeId);
            out.writeShort(counts[i]);
            if (item.cloneable) {
                // The byte stored here is what read hands to getItemWithValue to rebuild the
                // piece.
                out.writeByte(item.getLevel() - 1);
                item.writeTo(out);
            }
        }
    }

    public final void read(DataInputStream in) throws IOException {
        // Replaces the current contents; it does not merge with them.
        size = 0;
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            boolean mission = in.readBoolean();
            int typeId = in.readShort();
            int count = in.readShort();
            Item item = mission ? GameGlobals.items.getMissionItem(typeId) : GameGlobals.items.getItem(typeId);
            if (item.cloneable) {
                item = GameGlobals.items.getItemWithValue(typeId, in.readByte());
                item.readAttachments(in);
            }
            items[size] = item;
            counts[size] = count;
            size++;
        }
    }
}
