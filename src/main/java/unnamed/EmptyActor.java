/*
 * An effect of kind 0 that reads no data and draws nothing. Its copy returns null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// 无效果 - 不附带任何状态的效果（类型0）
public final class EmptyActor extends GameObject
{
    public EmptyActor()
    {
        kind = 0;
    }

    public final void readFrom(DataInputStream datainputstream)
    {
    }

    public final GameObject copy()
    {
        return null;
    }

    public final void draw(Graphics g, GameObject2 gameobject2)
    {
    }
}
