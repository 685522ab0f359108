/*
 * The constructor sets the task index from its argument. Each update sets the hero to null when
 * the SMS cost connection is null or the SMS phase is -1, and the saved limit is zero or not yet
 * used up. Otherwise it sets the game variable "短代成功" to 1 and assigns a fixed value to
 * networkFailCount.
 */
package unnamed;

// 短信发送成功效果 - 显示发送成功提示并跳转页面
public final class SmsSuccessEffect extends Task2 {
    // 构造函数
    public SmsSuccessEffect(int nextIndex) {
        this.index = nextIndex;
    }

    // 每帧更新,显示成功消息并跳转
    public final void update() {
        // 如果无法获取SMS连接,且未设限制或次数未达限制
        if (SmsDialog.getInstance().cost.getConnection() == null && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.hero = null;
        }
        // 如果SMS阶段为-1,且未设限制或次数未达限制
        else if (SmsDialog.getInstance().phase == -1 && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))) {
            GameGlobals.game.hero = null;
        }
        // 显示成功消息并跳转到下一页面
        else {
            GameGlobals.game.variables.set("短代成功", 1);
            GameGlobals.game.currentScreen.networkFailCount = 498311;
        }
    }
}
