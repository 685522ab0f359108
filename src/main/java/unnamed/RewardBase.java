/*
 * An item-collecting task. The running count lives in the game variables under the mission item's
 * name, and the item id and needed amount are read from the slot stream. Each execute compares
 * that count with the amount, shows a toast whenever the count changes without passing the amount,
 * and marks the task done once the count reaches it. Deactivating or clearing the chain resets the
 * count variable to 0.
 */
package unnamed;

import java.io.DataInputStream;

// 寻找物品的任务：找到足够数量的任务物品（计数以任务物品名记在 stats 中）
public final class RewardBase extends SaveSlot {
    private int itemId;
    private int amount;
    private int progress;

    private String getItemName() {
        return GameGlobals.items.getMissionItem(itemId).getName();
    }

    public final void deactivateChain() {
        super.deactivateChain();
        GameGlobals.game.variables.set(getItemName(), 0);
    }

    public final void readSlot(DataInputStream s) {
        try {
            super.readSlot(s);

            itemId = s.readShort();
            amount = s.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void execute() {
        if (activate()) {
            return;
        }

        int count = GameGlobals.game.variables.get(getItemName());
        // Example: amount 5, progress 2 and count 3 give the toast "name3/5". A count of 6 shows
        // no toast but still completes the task below.
        if (count != progress && count <= amount) {
            // 计数有变化时提示进度
            progress = count;
            GameGlobals.game.toasts.addMessage(getItemName() + count + "/" + amount);
        }

        if (count >= amount) {
            // The quest is completed.
            done = true;
            activate();

            GameGlobals.game.currentScreen.route.clearAt(id);
        } else {
            done = false;
        }
    }

    public final void clearNext() {
        super.clearNext();
        GameGlobals.game.variables.set(getItemName(), 0);
    }

    public final String[] getProgressLines() {
        if (done && nextSlot != null) {
            return nextSlot.getProgressLines();
        }

        String[] options = new String[1];
        int count = GameGlobals.game.variables.get(getItemName());
        // The shown count is capped at the amount, so extra items never show as 6/5.
        if (count > amount) {
            count = amount;
        }
        options[0] = "寻找" + getItemName() + "(" + count + "/" + amount + ")";
        return options;
    }
}
