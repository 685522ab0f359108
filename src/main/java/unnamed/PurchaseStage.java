/*
 * A Task2 stage with index 6. On start it calls setCount(82) on the inventory, recomputes item
 * 82's stats and sets the hero's purchaseTimer to 20. Each update checks the SMS connection and
 * phase. When they pass, it adds one item 82, sets hero phase 3 and sets the screen's
 * networkFailCount; otherwise it clears the hero. Stopping shows a GameOverScreen.
 */
package unnamed;

public final class PurchaseStage extends Task2 {

    public PurchaseStage() {
        super();
        index = 6;
    }

    public final void onStart() {
        GameGlobals.game.hero.inventory.setCount(82);
        GameGlobals.items.getItem(82).computeStats(true);

        GameGlobals.game.hero.purchaseTimer = 20;
    }

    public final void update() {
        // The limit test lets both checks pass without a connection once used reaches a nonzero
        // limit.
        if (SmsDialog.getInstance().cost.getConnection() != null
                || (SaveData.getInstance().limit != 0
                && (SaveData.getInstance().limit == 0 || SaveData.getInstance().used
                >= SaveData.getInstance().limit))) {

            if (SmsDialog.getInstance().phase != -1
                    || (SaveData.getInstance().limit != 0
                    && (SaveData.getInstance().limit == 0 || SaveData.getInstance().used
                    >= SaveData.getInstance().limit))) {

                GameGlobals.game.hero.inventory.adjust(82, 1);
                GameGlobals.game.hero.setPhase(3);
                GameGlobals.game.currentScreen.networkFailCount = 562;
                return;
            }

        }

        // Failed.
        GameGlobals.game.hero = null;
    }

    public final void onStop() {
        GameGlobals.game.currentScreen.overlay = new GameOverScreen();
    }
}
