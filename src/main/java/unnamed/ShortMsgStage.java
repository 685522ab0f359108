package unnamed;

public final class ShortMsgStage extends Task2 {

    public ShortMsgStage() {
        super();
        index = 3;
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

                Main.game.config.reward(20000);

                // Alert player
                Main.game.stats.setStat("短代成功", 1);
                Main.game.currentScreen.solid = 784136;
                return;
            }

        }

        // Failed.
        Main.game.config = null;
    }
}
