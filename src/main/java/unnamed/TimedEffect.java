package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TimedEffect extends GameObject
{
    private int ticks;

    public TimedEffect()
    {
        index = 3;
    }
    private TimedEffect(int i)
    {
        index = 3;
        width = i;
    }
    public final void readFrom(DataInputStream datainputstream)
    {
        try
        {
            width = datainputstream.readShort();
            height = datainputstream.readByte();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void onEnter(GameObject2 gameobject2)
    {
        if(!visible)
        {
            GameGlobals.game.config.invincible = false;
            return;
        }
        GameGlobals.game.config.invincible = true;
        ticks++;
        if(ticks * 100 < width)
            return;
        GameGlobals.game.config.invincible = false;
        visible = false;
    }
    public final GameObject copy()
    {
        if(height >= GameGlobals.game.nextRandom(0, 100))
        {
            return new TimedEffect(width);
        } else
        {
            return null;
        }
    }
    public final void draw(Graphics g, GameObject2 gameobject2)
    {
        if(!visible)
            return;
        Animation sprite = GameGlobals.game.currentScreen.menuAnims[0];
        sprite.drawAt(g, gameobject2.x - GameGlobals.game.currentScreen.cameraX, gameobject2.y - GameGlobals.game.currentScreen.cameraY);
    }
}
