/*
 * One loot entry: an item id, a count and a percent weight, read and written as three shorts in
 * that order. apply rolls once and, on success, adds gold or gems for two special ids, or drops
 * count items at the given point on the map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class DropEntry {
    public int itemId;
    public int count;
    public int weight;

    public final void load(DataInputStream s) {
        try {
            itemId = s.readShort();
            count = s.readShort();
            weight = s.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void save(DataOutputStream s) {
        try {
            s.writeShort(itemId);
            s.writeShort(count);
            s.writeShort(weight);
        } catch (Exception e) {
        }
    }

    public final void apply(Point position) {
        int i = GameGlobals.game.nextRandom(0, 100);

        // One roll covers the whole stack, so either all count units are granted or none.
        if (i < weight) {
            for (int n = 0; n < count; n++) {
                if (itemId == 80) {
                    GameGlobals.game.hero.gold++;
                    continue;
                } else if (itemId == 81) {
                    GameGlobals.game.hero.gems++;
                    continue;
                } else {
                    Item item = GameGlobals.items.getItem(itemId);
                    // Cloneable items get a fresh copy per unit; others drop the registry's own
                    // instance, and each drop gets its own copy of the position.
                    if (item.cloneable) {
                        item = item.copy();
                    }

                    GameGlobals.game.map.dropItem(item, position.copy());
                }
            }
        }
    }
}
