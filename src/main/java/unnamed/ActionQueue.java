/*
 * Steps through a Component array in order, calling update on each; the constructor runs step 0 at
 * once and each runNext call runs the next one, with index naming the step still to run.
 */
package unnamed;

// 简单脚本任务，按顺序执行一组Component
public final class ActionQueue
{
    private Component[] steps; // 脚本步骤数组
    public int index; // 当前步骤索引

    // 构造，初始化并立即执行第一个步骤
    public ActionQueue(Component[] steps)
    {
        this.steps = steps;
        // An empty array fails here with ArrayIndexOutOfBoundsException, because step 0 runs
        // before any length check; runNext later returns false once index reaches the length.
        steps[this.index].update();
        ++this.index;
    }

    // 判断脚本是否已全部执行完毕
    public final boolean isFinished()
    {
        return this.index >= this.steps.length;
    }

    // 执行下一个步骤，返回true如果成功
    public final boolean runNext()
    {
        if (this.index >= this.steps.length)
        {
            return false;
        }
        else
        {
            this.steps[this.index].update();
            ++this.index;
            return true;
        }
    }
}
