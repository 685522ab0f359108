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
        tiles = null;
    }

    public final boolean isEnabled()
    {
        if(tiles == null)
            return false;
        if(tiles[0].length == 0)
            return false;
        else
            return true;
    }
    
    public final void read(DataInputStream datainputstream)
        throws IOException
    {
        id = (byte)datainputstream.read();
        hasOffset = datainputstream.readBoolean();
        if(hasOffset)
        {
            offsetX = (byte)datainputstream.read();
            offsetY = (byte)datainputstream.read();
        }
        tiles = new short[4][][];
        for(int i = 0; i < 4; i++)
        {
            int j = datainputstream.read();
            tiles[i] = new short[j][2];
            for(int k = 0; k < j; k++)
            {
                tiles[i][k][0] = datainputstream.readShort();
                tiles[i][k][1] = datainputstream.readShort();
            }
        }
    }
    public final void apply(Sprite sprite, int i, int j)
    {
        short word0 = tiles[i][j][0];
        short word1 = tiles[i][j][1];
        Animation model = getSettings().createAnimation(word0, word1);
        sprite.setModel(model);
        sprite.setOffset(offsetX, offsetY);
    }
    public final Sprite resolve(int i, int j)
    {
        short word0 = tiles[i][j][0];
        short word1 = tiles[i][j][1];
        Animation model = getSettings().createAnimation(word0, word1);
        Sprite sprite = new Sprite(model);
        sprite.setOffset(offsetX, offsetY);
        return sprite;
    }
    public final int getValue(int i)
    {
        return tiles[i].length;
    }
    public boolean hasOffset;
    public byte offsetX;
    public byte offsetY;
    public short tiles[][][];
}
