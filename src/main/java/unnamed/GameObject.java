/*
 * Abstract base for objects loaded from a stream that draw against a GameObject2 target, can be
 * copied, and may react to tick and exit calls, which do nothing unless overridden.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject
{
    public boolean active = true;

    public abstract void readFrom(DataInputStream in);

    public void tick(GameObject2 other)
    {
    }

    public void onExit(GameObject2 other)
    {
    }

    public abstract void draw(Graphics g, GameObject2 target);

    public abstract GameObject copy();

    public int kind;
    public int duration;
    public int chance;
}
