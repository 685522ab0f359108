/*
 * Timed action that turns a monster through directions 0 to 3 and then restores its original
 * facing. The constructor saves the facing, turns the monster to 0 and draws one interval with
 * nextRandom(500, 2000). canContinue is polled each frame. Each time the interval passes, it steps
 * the direction; after the step past 3 it restores the saved direction, calls finish and returns
 * true.
 */
package unnamed;

// 怪物原地转向：依次切换到方向1、2、3后恢复原方向
public final class FlashAction extends MenuScreen2
{
    public FlashAction(Monster monster)
    {
        intervalMs = 500L;
        elapsed = 0L;
        intervalMs = GameGlobals.game.nextRandom(500, 2000);
        count = 0;
        lastTime = System.currentTimeMillis();
        savedDirection = monster.direction;
        monster.setDirection(count);
        view = monster;
    }

    public final void update()
    {
        view.setAnim(2);
    }

    public final boolean canContinue()
    {
        elapsed = System.currentTimeMillis() - lastTime;
        if(elapsed >= intervalMs)
        {
            lastTime = System.currentTimeMillis();
            count++;
            if(count <= 3)
            {
                view.setDirection(count);
                view.setAnim(2);
                return false;
            }
            if(count > 3)
            {
                view.setDirection(savedDirection);
                view.setAnim(2);
                finish();
            }
            return true;
        } else
        {
            return false;
        }
    }

    public long intervalMs;
    private long elapsed;
    private long lastTime;
    private int count;
    private int savedDirection;
}
