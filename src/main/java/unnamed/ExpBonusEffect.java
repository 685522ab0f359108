/*
 * When the SMS cost connection is null or the SMS phase is -1, and the saved limit is zero or not
 * yet used up, each update sets the hero to null. In every other case, each update adds three
 * divine stones to the hero. The constructor fixes the task index at 8.
 */
package unnamed;

// 经验奖励效果 - 增加玩家经验值
public final class ExpBonusEffect extends Task2 {
    // 构造函数
    public ExpBonusEffect() {
        this.index = 8;
    }

    // 每帧更新,施加经验奖励
    public final void update() {
        // 如果无法获取SMS连接,且未设限制或次数未达限制
        if (SmsDialog.getInstance().cost.getConnection() == null && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.hero = null;
        }
        // 如果SMS阶段为-1,且未设限制或次数未达限制
        else if (SmsDialog.getInstance().phase == -1 && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.hero = null;
        }
        // 增加3点经验值
        else {
            GameGlobals.game.hero.divineStones += 3;
            // Right after the stones are added, the current screen's networkFailCount is set to a
            // fixed value.
            GameGlobals.game.currentScreen.networkFailCount = 2846;
        }
    }
}
