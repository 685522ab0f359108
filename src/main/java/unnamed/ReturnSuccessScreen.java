package unnamed;

// 正版验证（计费点10）- 付费成功后设置"短代成功"，剧情继续
public final class ReturnSuccessScreen extends Task2 {
    public ReturnSuccessScreen() {
        this.index = 10;
    }

    public final void update() {
        // 如果无法获取SMS连接,且未设限制或次数未达限制
        if (SmsDialog.getInstance().cost.getConnection() == null && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.config = null;
        }
        // 如果SMS阶段为-1,且未设限制或次数未达限制
        else if (SmsDialog.getInstance().phase == -1 && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.config = null;
        }
        else {
            GameGlobals.game.stats.set("短代成功", 1);
            GameGlobals.game.currentScreen.networkFailCount = 10327;
        }
    }
}
