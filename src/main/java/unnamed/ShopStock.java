/*
 * Pairs items with their counts at matching indices.
 */
package unnamed;

/**
 * 物品列表及数量
 * 
 * 
 */
public final class ShopStock {

	public Item[] items;
	public int[] counts;

	public ShopStock(Item[] items, int[] counts) {
		this.items = items;
		this.counts = counts;
	}
}
