/*
 * An Item that sets category to 9 and runs the inherited computeStats only when passed true,
 * otherwise returning false.
 */
package unnamed;

// 武器物品类
public final class WeaponItem extends Item
{

    public WeaponItem()
    {
        category = 9;
    }

    // 计算属性，参数为false时不计算
    public final boolean computeStats(boolean update)
    {
        if (update) return super.computeStats(update);
        else
            return false;
    }
}
