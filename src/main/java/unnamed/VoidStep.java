/*
 * A step that reads no stream data and, when run, calls moveToPlayer on its owner.
 */
package unnamed;

import java.io.DataInputStream;

// 空步骤组件，用于刷新界面
public final class VoidStep extends Component
{

    public VoidStep()
    {
    }

    // 加载方法，无实际操作
    public final void load(DataInputStream reader)
    {
    }

    // 执行刷新界面
    public final void update()
    {
        owner.moveToPlayer();
    }
}
