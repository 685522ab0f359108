/*
 * A condition that consumes no stream bytes and whose isReady result is always false.
 */
package unnamed;

import java.io.DataInputStream;

// 无操作条件，总是返回false
public final class NoopCheck extends Condition
{

    public NoopCheck()
    {
    }

    // 读取方法，无实际数据
    public final void readFrom(DataInputStream reader)
    {
    }

    // 判断条件是否满足，固定为false
    public final boolean isReady()
    {
        return false;
    }
}
