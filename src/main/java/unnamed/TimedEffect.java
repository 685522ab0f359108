/*
 * Status effect that makes the hero invincible while active. It counts ticks until ticks*100
 * reaches the duration read from the stream. copy rolls against the stored chance and returns
 * either a fresh effect with the same duration or null. draw shows the first status animation at
 * the target while active.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TimedEffect extends GameObject
{
    private int ticks;

    public TimedEffect()
    {
        kind = 3;
    }
    private TimedEffect(int i)
    {
        kind = 3;
        duration = i;
    }
    public final void readFrom(DataInputStream in)
    {
        try
        {
            duration = in.readShort();
            chance = in.readByte();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void tick(GameObject2 target)
    {
        // An inactive effect clears the hero's invincibility on every tick.
        if(!active)
        {
            GameGlobals.game.hero.invincible = false;
            return;
        }
        GameGlobals.game.hero.invincible = true;
        ticks++;
        // Each tick stands for 100 units of duration: with duration 1000 the effect ends on the
        // tenth tick.
        if(ticks * 100 < duration)
            return;
        GameGlobals.game.hero.invincible = false;
        active = false;
    }
    public final GameObject copy()
    {
        // Passes when chance is at least the roll from nextRandom(0, 100).
        if(chance >= GameGlobals.game.nextRandom(0, 100))
        {
            return new TimedEffect(duration);
        } else
        {
            return null;
        }
    }
    public final void draw(Graphics g, GameObject2 target)
    {
        if(!active)
            return;
        Animation anim = GameGlobals.game.currentScreen.statusAnims[0];
        anim.drawAt(g, target.x - GameGlobals.game.currentScreen.cameraX, target.y - GameGlobals.game.currentScreen.cameraY);
    }
}
