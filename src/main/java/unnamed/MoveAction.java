package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// 定身 - 持续时间内目标不能行动（类型1）
public final class MoveAction extends GameObject
{
    private int ticks;

    public MoveAction()
    {
        index = 1;
    }
    private MoveAction(int i)
    {
        index = 1;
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
            return;
        gameobject2.lockMove();
        ticks++;
        if(ticks * 100 < width)
            return;
        gameobject2.unlockMove();
        visible = false;
    }
    public final GameObject copy()
    {
        if(height >= GameGlobals.game.nextRandom(0, 100))
            return new MoveAction(width);
        else
            return null;
    }
    public final void draw(Graphics g, GameObject2 gameobject2)
    {
    }
}
