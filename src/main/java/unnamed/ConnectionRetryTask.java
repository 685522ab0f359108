/*
 * Makes the same decision as ConnectionResetTask, but its success path adds 10 to the hero's
 * upgradeStones and loads a different networkFailCount value instead of touching doubleExpFlag or
 * saved settings.
 */
package unnamed;

// 任务2：连接重试任务
public final class ConnectionRetryTask extends Task2
{

    public ConnectionRetryTask()
    {
        index = 7;
    }

    // 执行重试操作
    public final void update()
    {
        // 检查连接和次数限制
        if (!(SmsDialog.getInstance().cost.getConnection() == null) || !(SaveData.getInstance().limit == 0) && (SaveData.getInstance().limit == 0 || !(SaveData.getInstance().used < SaveData.getInstance().limit)))
        {
            if (SmsDialog.getInstance().phase == -1)
            {
                // With phase -1, an unlimited save (limit 0) or one still under its limit clears
                // the hero instead of granting stones.
                if (SaveData.getInstance().limit == 0 || SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit)
                {
                    GameGlobals.game.hero = null;
                    return;
                }
            }
            GameGlobals.game.hero.upgradeStones += 10; // 增加用时
            // 设置下一状态
            GameGlobals.game.currentScreen.networkFailCount = 3648; // 0xe40
            return;
        }
        GameGlobals.game.hero = null;
    }
}
