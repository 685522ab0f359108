/*
 * Behavior that maps each of four directions to a list of frames. Each frame is an animation id
 * and a frame number, read as a pair of shorts after an id byte and an optional signed x/y offset.
 * resolve builds a new Sprite for a direction and frame, and apply swaps the model on an existing
 * sprite. Both set the stored offset on the sprite.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapData extends Behavior
{

    public MapData()
    {
        hasOffset = false;
        offsetX = 0;
        offsetY = 0;
        anims = null;
    }

    public final boolean isEnabled()
    {
        if(anims == null)
            return false;
        // Enabled only when direction 0 has at least one frame; the other directions are not
        // checked.
        if(anims[0].length == 0)
            return false;
        else
            return true;
    }
    
    public final void read(DataInputStream stream)
        throws IOException
    {
        id = (byte)stream.read();
        hasOffset = stream.readBoolean();
        if(hasOffset)
        {
            // Offsets stay 0 unless the flag says they are present.
            offsetX = (byte)stream.read();
            offsetY = (byte)stream.read();
        }
        anims = new short[4][][];
        for(int i = 0; i < 4; i++)
        {
            // The frame count per direction is one unsigned byte, 0 to 255.
            int j = stream.read();
            anims[i] = new short[j][2];
            for(int k = 0; k < j; k++)
            {
                anims[i][k][0] = stream.readShort();
                anims[i][k][1] = stream.readShort();
            }
        }
    }
    public final void apply(Sprite sprite, int direction, int frame)
    {
        // direction must be 0 to 3, and frame must be below that direction's count as returned by
        // getValue.
        short animId = anims[direction][frame][0];
        short animFrame = anims[direction][frame][1];
        Animation model = getAnimations().createAnimation(animId, animFrame);
        sprite.setModel(model);
        sprite.setOffset(offsetX, offsetY);
    }
    public final Sprite resolve(int direction, int frame)
    {
        short animId = anims[direction][frame][0];
        short animFrame = anims[direction][frame][1];
        Animation model = getAnimations().createAnimation(animId, animFrame);
        Sprite sprite = new Sprite(model);
        sprite.setOffset(offsetX, offsetY);
        return sprite;
    }
    public final int getValue(int direction)
    {
        return anims[direction].length;
    }
    public boolean hasOffset;
    public byte offsetX;
    public byte offsetY;
    public short anims[][][];
}
