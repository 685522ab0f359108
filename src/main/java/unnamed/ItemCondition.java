package unnamed;

import java.io.IOException;

/**
 * 物品条件 - 玩家尚未拥有且该物品可用时为1
 */
public final class ItemCondition implements ValueCondition {
    private int itemId;

    public final void load(ScriptStream reader)
            throws IOException {
        this.itemId = reader.readShort();
    }

    public final int getValue() {
        if (Game.world.player.hasCollected(this.itemId)) {
            return 0;
        }
        if (Game.itemTable.get(this.itemId).available) {
            return 1;
        }
        return 0;
    }
}
