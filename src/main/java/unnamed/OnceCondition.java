/*
 * Reports ready exactly once per instance: the first isReady call returns true and disarms it, and
 * every later call returns false. readFrom reads nothing from the stream.
 */
package unnamed;

import java.io.DataInputStream;

// 单次条件 - 只触发一次的条件类
public final class OnceCondition extends Condition {
    // 是否尚未触发
    private boolean armed;

    public OnceCondition() {
        armed = true;
    }

    // 从输入流读取配置（空实现）
    public final void readFrom(DataInputStream inputStream) {
    }

    // 检查条件是否满足 - 第一次调用返回true,后续都返回false
    public final boolean isReady() {
        if (armed) {
            armed = false;
            return true;
        } else {
            return false;
        }
    }
}
