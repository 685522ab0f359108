/*
 * isReady returns the result of advancing the owner's current sprite, so every check also steps
 * that sprite once.
 */
package unnamed;

import java.io.DataInputStream;

// 就绪条件 - 当父条件完成时触发
public final class ReadyCondition extends Condition {
    // 从输入流读取配置（空实现）
    public final void readFrom(DataInputStream inputStream) {
    }

    // 检查条件是否满足 - 当父条件完成时返回true
    public final boolean isReady() {
        if (this.owner.currentSprite.advance()) {
            return true;
        } else {
            return false;
        }
    }
}
