/*
 * An Item with category 1 that also sets cloneable to true.
 */
package unnamed;

// 武器物品类，可升级
public class SpecialItem extends Item
{
    public SpecialItem()
    {
        category = 1;
        cloneable = true;
    }
}
