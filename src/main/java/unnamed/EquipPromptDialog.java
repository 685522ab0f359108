/*
 * Grants two pieces of gear and asks whether to equip them at once, gated by the SMS purchase
 * state. update reads the shared SmsDialog and SaveData singletons. If the gate fails, it clears
 * the game's hero and stops. Otherwise it adds copies of items 14 and 21 to the hero's inventory
 * and shows a YesNoDialog that reports back to onResult, which swaps both items into their
 * equipment slots.
 */
package unnamed;

/**
 * 装备询问对话 / prompt whether to auto-equip acquired gear
 */
public final class EquipPromptDialog extends Task2 implements ResultListener {
    public EquipPromptDialog() {
        super.index = 4;
    }

    public final void update() {
        if (SmsDialog.getInstance().cost.getConnection() == null) {
            // With no cost connection, a limit of 0 or a used count still below the limit clears
            // the hero. Example: limit 5 and used 3 clears it; used 5 falls through to the next
            // check.
            if (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit)) {
                GameGlobals.game.hero = null;
                return;
            }
        }
        // Phase -1 applies the same limit gate as above; only when both gates pass are the items
        // handed out.
        if (SmsDialog.getInstance().phase == -1 && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.hero = null;
            return;
        }
        GameGlobals.game.hero.inventory.addItem(GameGlobals.items.getItem(14).copy(), 1);
        GameGlobals.game.hero.inventory.addItem(GameGlobals.items.getItem(21).copy(), 1);
        // This object is passed as the listener, so the player's answer arrives in onResult.
        YesNoDialog dialog = new YesNoDialog("获得了超级装备，是否立刻装备？", this);
        GameGlobals.game.currentScreen.overlay = dialog;
        GameGlobals.game.currentScreen.networkFailCount = 3268;
    }

    public final void onResult(int choice, int detail, Object data) {
        if (choice == 10) {
            Item item = GameGlobals.items.getItemWithValue(14, 0);
            // The slot index is category minus one, so category 1 maps to slot 0. A previously
            // equipped item has its stats reverted before it goes back into the inventory.
            if (GameGlobals.game.hero.equipped[item.category - 1] != null) {
                GameGlobals.game.hero.equipped[item.category - 1].revertStats();
                GameGlobals.game.hero.inventory.addItem(GameGlobals.game.hero.equipped[item.category - 1], 1);
            }
            // The order matters: equip, then apply stats, then remove the item from the inventory,
            // so the item is never held in both places.
            GameGlobals.game.hero.equipped[item.category - 1] = item;
            GameGlobals.game.hero.equipped[item.category - 1].computeStats(true);
            GameGlobals.game.hero.inventory.removeItem(GameGlobals.game.hero.equipped[item.category - 1]);

            Item item2 = GameGlobals.items.getItemWithValue(21, 0);
            if (GameGlobals.game.hero.equipped[item2.category - 1] != null) {
                GameGlobals.game.hero.equipped[item2.category - 1].revertStats();
                GameGlobals.game.hero.inventory.addItem(GameGlobals.game.hero.equipped[item2.category - 1], 1);
            }
            GameGlobals.game.hero.equipped[item2.category - 1] = item2;
            GameGlobals.game.hero.equipped[item2.category - 1].computeStats(true);
            GameGlobals.game.hero.inventory.removeItem(GameGlobals.game.hero.equipped[item2.category - 1]);
        }
    }
}
