package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject
{
    public boolean visible = true;

    public abstract void readFrom(DataInputStream in);

    public void onEnter(GameObject2 other)
    {
    }

    public void onExit(GameObject2 other)
    {
    }

    public abstract void draw(Graphics g, GameObject2 target);

    public abstract GameObject copy();

    public int index;
    public int width;
    public int height;
}
