/*
 * Billing point 10 whose update hands everything to a new SmsSuccessEffect built with its index.
 */
package unnamed;

// 正版验证（计费点10）- 付费成功后设置"短代成功"，剧情继续：与剧情计费点 13-16 同一个检查和结果
public final class ReturnSuccessScreen extends Task2 {
    public ReturnSuccessScreen() {
        this.index = 10;
    }

    public final void update() {
        new SmsSuccessEffect(this.index).update();
    }
}
