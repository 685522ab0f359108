/*
 * An effect configured from a stream with a percent byte and a chance byte. On exit, it takes that
 * percent of the target's rolled damage off the target's hp and queues the same amount for
 * display. draw does nothing, and copy returns null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// 百分比伤害 - 按百分比造成伤害
public final class PercentDamage extends GameObject {
    // 伤害百分比
    private int percent;

    // 拷贝自身
    public final GameObject copy() {
        return null;
    }

    // 从输入流读取配置
    public final void readFrom(DataInputStream inputStream) {
        try {
            this.percent = inputStream.readByte();
            this.chance = inputStream.readByte();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 对目标造成百分比伤害
    public final void onExit(GameObject2 triggerEntity) {
        // 计算伤害 = rollDamage() * 百分比 / 100
        int damage = triggerEntity.rollDamage() * this.percent / 100;
        triggerEntity.hp -= damage;
        triggerEntity.enqueueDamage(damage);
    }

    // 绘制自身（空实现）
    public final void draw(Graphics graphics, GameObject2 gameObject2) {
    }
}
