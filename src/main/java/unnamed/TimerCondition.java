/*
 * Condition that becomes ready repeatedly, every delaySeconds seconds measured from the current
 * screen's load time. The first trigger comes at a separately read first delay.
 */
package unnamed;

import java.io.DataInputStream;

public final class TimerCondition extends Condition
{
	public final void readFrom(DataInputStream datainputstream)
    {
        try
        {
            int firstDelay = datainputstream.readByte() & 0xff;
            delaySeconds = datainputstream.readByte() & 0xff;
            // lastElapsed starts at the first delay minus the period, so the first trigger lands
            // at the first delay. First 5 and period 3 start it at 2, so it fires at 5 seconds,
            // then at 8 or later.
            lastElapsed = firstDelay - delaySeconds;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final boolean isReady()
    {
        // Never ready while the screen has no load start time.
        if(GameGlobals.game.currentScreen.loadStartTime == 0L)
        {
            return false;
        }
        int elapsed = (int)((System.currentTimeMillis() - GameGlobals.game.currentScreen.loadStartTime) / 1000L);
        if(elapsed >= lastElapsed + delaySeconds)
        {
            // Storing the actual elapsed time, not the scheduled one, means a late check pushes
            // every later trigger back too.
            lastElapsed = elapsed;
            return true;
        } else
        {
            return false;
        }
    }
    
    private int delaySeconds;
    private int lastElapsed;

}
