package unnamed;

/**
 * 装备询问对话 / prompt whether to auto-equip acquired gear
 */
public final class EquipPromptDialog extends GameEvent implements Updatable {
    public EquipPromptDialog() {
        super.type = 4;
    }

    public final void update() {
        if (Network.getInstance().session.getConnection() == null) {
            if (PlayCounter.getInstance().limit == 0 || (PlayCounter.getInstance().limit != 0 && PlayCounter.getInstance().count < PlayCounter.getInstance().limit)) {
                Game.world.player = null;
                return;
            }
        }
        if (Network.getInstance().status == -1 && (PlayCounter.getInstance().limit == 0 || (PlayCounter.getInstance().limit != 0 && PlayCounter.getInstance().count < PlayCounter.getInstance().limit))) {
            Game.world.player = null;
            return;
        }
        Game.world.player.inventory.addItem(Game.items.getTemplate(14).newItem(), 1);
        Game.world.player.inventory.addItem(Game.items.getTemplate(21).newItem(), 1);
        YesNoDialog dialog = new YesNoDialog("获得了超级装备，是否立刻装备？", this);
        Game.world.screen.dialog = dialog;
        Game.world.screen.mode = 3268;
    }

    public final void onResult(int choice, int detail, Object data) {
        if (choice == 10) {
            Equipment item = Game.items.createItem(14, 0);
            if (Game.world.player.equipment[item.slot - 1] != null) {
                Game.world.player.equipment[item.slot - 1].unequip();
                Game.world.player.inventory.addItem(Game.world.player.equipment[item.slot - 1], 1);
            }
            Game.world.player.equipment[item.slot - 1] = item;
            Game.world.player.equipment[item.slot - 1].setEquipped(true);
            Game.world.player.inventory.removeItem(Game.world.player.equipment[item.slot - 1]);

            Equipment item2 = Game.items.createItem(21, 0);
            if (Game.world.player.equipment[item2.slot - 1] != null) {
                Game.world.player.equipment[item2.slot - 1].unequip();
                Game.world.player.inventory.addItem(Game.world.player.equipment[item2.slot - 1], 1);
            }
            Game.world.player.equipment[item2.slot - 1] = item2;
            Game.world.player.equipment[item2.slot - 1].setEquipped(true);
            Game.world.player.inventory.removeItem(Game.world.player.equipment[item2.slot - 1]);
        }
    }
}
