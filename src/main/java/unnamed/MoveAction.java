/*
 * An effect of kind 1. It reads a duration and a chance, and while active it locks the target's
 * movement on each tick, releasing it once enough ticks have passed. Each copy is rolled against
 * chance and returns either a fresh effect with the same duration or null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// 定身 - 持续时间内目标不能行动（类型1）
public final class MoveAction extends GameObject
{
    private int ticks;

    public MoveAction()
    {
        kind = 1;
    }
    private MoveAction(int i)
    {
        kind = 1;
        duration = i;
    }
    public final void readFrom(DataInputStream datainputstream)
    {
        try
        {
            duration = datainputstream.readShort();
            chance = datainputstream.readByte();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void tick(GameObject2 target)
    {
        if(!active)
            return;
        target.lockMove();
        ticks++;
        // Each tick counts as 100 duration units. With duration 500, ticks 1 to 4 keep the lock;
        // at tick 5, 500 < 500 is false, so the target is unlocked and the effect ends.
        if(ticks * 100 < duration)
            return;
        target.unlockMove();
        active = false;
    }
    public final GameObject copy()
    {
        // The copy gets only the duration; its chance keeps its default.
        if(chance >= GameGlobals.game.nextRandom(0, 100))
            return new MoveAction(duration);
        else
            return null;
    }
    public final void draw(Graphics g, GameObject2 target)
    {
    }
}
