/*
 * Reads one int from the stream and, on each update, passes it to the owner's waitTimeout.
 */
package unnamed;

import java.io.DataInputStream;

public final class ReadIntAction extends Component
{
    public final void load(DataInputStream in)
    {
    	
        try
        {
            this.value = in.readInt();
        }
        catch (Exception e)
        {
            // If the read fails, value stays 0.
            e.printStackTrace();
        }
    }

    public final void update()
    {
        this.owner.waitTimeout(this.value);
    }

    private int value;
    
}
