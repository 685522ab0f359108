/*
 * Reports 1 when a mission item exists and the hero does not yet hold it, and 0 otherwise; its id
 * is a short read by load.
 */
package unnamed;

import java.io.IOException;

/**
 * 物品条件 - 玩家尚未拥有且该物品可用时为1
 */
public final class ItemCondition implements Savable {
    private int itemId;

    public final void load(ByteReader reader)
            throws IOException {
        this.itemId = reader.readShort();
    }

    public final int getValue() {
        // Owning at least one copy gives 0 before existence is even checked.
        if (GameGlobals.game.hero.inventory.getCount(GameGlobals.items.getMissionItem(this.itemId)) > 0) {
            return 0;
        }
        if (GameGlobals.items.getMissionItem(this.itemId) != null) {
            return 1;
        }
        return 0;
    }
}
