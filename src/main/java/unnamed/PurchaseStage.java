package unnamed;

public final class PurchaseStage extends Task2 {

    public PurchaseStage() {
        super();
        index = 6;
    }

    public final void onStart() {
        Main.game.config.shop.setCount(82);
        Main.items.getItem(82).computeStats(true);

        Main.game.config.purchaseTimer = 20;
    }

    public final void update() {
        if (SmsDialog.getInstance().cost.getConnection() != null
                || (SaveData.getInstance().limit != 0
                && (SaveData.getInstance().limit == 0 || SaveData.getInstance().used
                >= SaveData.getInstance().limit))) {

            if (SmsDialog.getInstance().phase != -1
                    || (SaveData.getInstance().limit != 0
                    && (SaveData.getInstance().limit == 0 || SaveData.getInstance().used
                    >= SaveData.getInstance().limit))) {

                Main.game.config.shop.adjust(82, 1);
                Main.game.config.setPhase(3);
                Main.game.currentScreen.solid = 562;
                return;
            }

        }

        // Failed.
        Main.game.config = null;
    }

    public final void onStop() {
        Main.game.currentScreen.nextScreen = new GameOverScreen();
    }
}
