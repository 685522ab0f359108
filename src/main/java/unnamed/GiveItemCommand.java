/*
 * Reads an item id as a short and a count as a byte. On update it adds that many to the hero's
 * inventory and shows a collected notice for the item.
 */
package unnamed;

import java.io.DataInputStream;

// 给予物品：把物品放进玩家背包并提示
public final class GiveItemCommand extends Component {
    private int itemId;
    private int count;

    public final void load(DataInputStream in) {
        try {
            this.itemId = in.readShort();
            this.count = in.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void update() {
        GameGlobals.game.hero.inventory.addItem(this.itemId, this.count);
        GameGlobals.game.toasts.notifyCollected(GameGlobals.items.getItem(this.itemId));
    }
}
