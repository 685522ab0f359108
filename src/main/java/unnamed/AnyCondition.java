package unnamed;

import java.io.DataInputStream;

public final class AnyCondition extends Condition
{
    public final void readFrom(DataInputStream datainputstream)
    {
        try
        {
            byte byte0 = datainputstream.readByte();
            children = new Condition[byte0];
            for(int i = 0; i < byte0; i++)
            {
                byte byte1 = datainputstream.readByte();
                children[i] = ScriptReader.createCondition(byte1);
                children[i].parent = parent;
                children[i].readFrom(datainputstream);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final boolean isReady()
    {
        for(int i = 0; i < children.length; i++)
        {
            if(children[i].isReady())
            {
                return true;
            }
        }
        return false;
    }
    private Condition children[];
}
