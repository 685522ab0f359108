/*
 * Composite condition: it reads a byte count, then that many typed child conditions. Each child is
 * built by ScriptReader.createCondition and gets this condition's owner. The condition is ready as
 * soon as any child is ready.
 */
package unnamed;

import java.io.DataInputStream;

public final class AnyCondition extends Condition
{
    public final void readFrom(DataInputStream datainputstream)
    {
        try
        {
            // The count is one byte read before the children; each child is stored as a type byte
            // followed by its own data.
            byte count = datainputstream.readByte();
            children = new Condition[count];
            for(int i = 0; i < count; i++)
            {
                byte type = datainputstream.readByte();
                children[i] = ScriptReader.createCondition(type);
                // The owner must already be set on this condition, because it is handed down to
                // each child here.
                children[i].owner = owner;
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
        // Returns on the first ready child; with zero children the result is false.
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
