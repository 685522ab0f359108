/*
 * An Item whose only customisation is setting category to 3.
 */
package unnamed;

public final class DelayedEvent extends Item
{
    public DelayedEvent()
    {
        category = 3;
    }
}
