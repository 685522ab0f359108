/*
 * Chooses, from the SMS dialog's connection and phase and the save's used and limit counters,
 * between clearing the game's hero and setting doubleExpFlag to 2, saving SMS settings and
 * updating networkFailCount.
 */
package unnamed;

// 任务2：连接重置任务
public final class ConnectionResetTask extends Task2
{

    public ConnectionResetTask()
    {
        index = 0;
    }

    // 执行重置操作
    public final void update()
    {
        // 检查连接和次数限制
        if (!(SmsDialog.getInstance().cost.getConnection() == null) || !(SaveData.getInstance().limit == 0) && (SaveData.getInstance().limit == 0 || !(SaveData.getInstance().used < SaveData.getInstance().limit)))
        {
            // The outer test passes when a connection exists or a nonzero limit is used up, for
            // example limit 5 with used 5.
            if (SmsDialog.getInstance().phase == -1)
            {
                if (SaveData.getInstance().limit == 0 || SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit)
                {
                    GameGlobals.game.hero = null;
                    return;
                }
            }
            // 设置模式并保存，然后设置下一状态
            Config.doubleExpFlag = 2;
            SaveManager.writeSmsSettings();
            GameGlobals.game.currentScreen.networkFailCount = 1248; // 0x4e0
            return;
        }
        GameGlobals.game.hero = null;
    }
}
