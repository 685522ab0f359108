/*
 * An Item whose constructor only sets its category to 8.
 */
package unnamed;

// 防具物品类
public final class ArmorItem extends Item
{

    public ArmorItem()
    {
        category = 8;
    }
}
