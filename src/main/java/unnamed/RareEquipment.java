/*
 * Item subclass whose only behaviour is setting its category to 5.
 */
package unnamed;

public final class RareEquipment extends Item
{
	public RareEquipment()
    {
        category = 0x5;
    }
}
