/*
 * Each update checks the SMS dialog's connection and phase while usage is within the saved limit.
 * A failed check clears the game's hero; otherwise the double-money flag is set, the SMS settings
 * are saved and the network fail counter is set.
 */
package unnamed;

public final class ConnectionCheckTask2 extends Task2 {

   public ConnectionCheckTask2() {
      super.index = 1;
   }

   @Override
   public final void update() {
      // A limit of 0 means unlimited; otherwise the check applies only while used is below limit.
      if (SmsDialog.getInstance().cost.getConnection() == null && (SaveData.getInstance().limit == 0 || SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit)) {
         GameGlobals.game.hero = null;
         return;
      }
      if (SmsDialog.getInstance().phase == -1 && (SaveData.getInstance().limit == 0 || SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit)) {
         GameGlobals.game.hero = null;
         return;
      }
      Config.doubleMoneyFlag = 2;
      SaveManager.writeSmsSettings();
      GameGlobals.game.currentScreen.networkFailCount = 123579;
   }
}
