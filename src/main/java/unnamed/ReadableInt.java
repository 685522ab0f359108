/*
 * Holds one int: load fills it with a single readInt from a ByteReader, and getValue returns it.
 */
package unnamed;

import java.io.IOException;

public final class ReadableInt
        implements Savable
{
    public int value;

    public ReadableInt()
    {
        value = 0;
    }

    public final void load(ByteReader r)
            throws IOException
    {
        value = r.readInt();
    }

    public final int getValue()
    {
        return value;
    }
}
