/*
 * A Task2 stage with index 3. On each update, when the SMS connection and phase checks pass, or
 * when the sent-message count has reached a nonzero limit, it adds 20000 gold, sets the game
 * variable "短代成功" to 1 and sets the screen's networkFailCount. When the checks fail, it clears the
 * hero.
 */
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

                GameGlobals.game.hero.addGold(20000);

                // Alert player
                GameGlobals.game.variables.set("短代成功", 1);
                GameGlobals.game.currentScreen.networkFailCount = 784136;
                return;
            }

        }

        // Failed.
        GameGlobals.game.hero = null;
    }
}
