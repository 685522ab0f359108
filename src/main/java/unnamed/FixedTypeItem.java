/*
 * Item that fixes its category to 6 on construction.
 */
package unnamed;

public final class FixedTypeItem extends Item
{
    public FixedTypeItem()
    {
        category = 6;
    }
}
