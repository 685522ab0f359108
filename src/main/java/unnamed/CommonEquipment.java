/*
 * Item subclass whose only behaviour is setting its category to 4.
 */
package unnamed;

//普通装备
public final class CommonEquipment extends Item
{
	public CommonEquipment()
    {
        category = 0x4;
    }
}
