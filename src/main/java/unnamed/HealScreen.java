/*
 * Runs billing point 6: update checks the SMS state and usage limit, then either clears the game's
 * hero or adds one item 82 to the hero's inventory.
 */
package unnamed;

// 商城"购买怒气药水"（计费点6）- 付费后背包里多一瓶怒气药水；取消或失败时游戏照常继续
// （PurchaseStage 是同一计费点的复活询问：买了立刻用掉，不买就游戏结束）
public final class HealScreen extends Task2 {
    public HealScreen() {
        this.index = 6;
    }

    public final void update() {
        // 如果无法获取SMS连接,且未设限制或次数未达限制
        if (SmsDialog.getInstance().cost.getConnection() == null && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.hero = null;
        }
        // 如果SMS阶段为-1,且未设限制或次数未达限制
        else if (SmsDialog.getInstance().phase == -1 && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.hero = null;
        }
        else {
            GameGlobals.game.hero.inventory.addItem(82, 1);
            GameGlobals.game.currentScreen.networkFailCount = 6482;
        }
    }
}
