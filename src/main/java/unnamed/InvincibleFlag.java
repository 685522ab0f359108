/*
 * Component that reads one boolean and, on each update, copies it into its owner's invincible
 * field.
 */
package unnamed;

import java.io.DataInputStream;

public final class InvincibleFlag extends Component
{
    public final void load(DataInputStream datainputstream)
    {
        try
        {
            // A failed read leaves flag at its default, false.
            flag = datainputstream.readBoolean();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void update()
    {
        (new StringBuffer()).append("\u65E0\u654C?").append(flag).toString();
        owner.invincible = flag;
    }
    
    public boolean flag;
}
