/*
 * Buys and sells in the super shop by key presses, checking gold, bag counts and the popup texts.
 * start() begins one game, and inPlay resets the bag, gold and the half-price card before each
 * test so prices and counts start from known values. superShop opens the mall and returns the
 * TradeScreen overlay, toThePotion moves to the 金疮药 entry of the buying list, toSelling switches
 * to the selling tab, and list reads the shop's private model by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.hero;
import static unnamed.Phone.screen;
import static unnamed.Phone.stats;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
    }

    /** Each test starts in play with no window open, an empty bag, nothing equipped, no gold and no half-price card. */
    @Before
    public void inPlay() {
        Phone.emptyHanded();
        hero().gold = 0;
        stats().set("药品半价卡", 0);
    }

    /** The right soft key opens the mall; its second entry, 进入超级商店, the shop on its buying tab. */
    private static TradeScreen superShop() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.gameKey(Phone.DOWN);
        Phone.gameKey(Phone.FIRE);
        return (TradeScreen) screen().overlay;
    }

    private static ShopList list(TradeScreen shop) throws Exception {
        return (ShopList) Phone.get(shop, "model");
    }

    /** Into the list and onto its last row's first item (the super shop's 金疮药, at 50). */
    private static void toThePotion() throws Exception {
        Phone.gameKey(Phone.FIRE);
        // Four DOWN presses from the first row reach the last row.
        for (int i = 0; i < 4; i++) {
            Phone.gameKey(Phone.DOWN);
        }
    }

    /** From the list to the selling tab, into its list. */
    private static void toSelling() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.gameKey(Phone.RIGHT);
        Phone.gameKey(Phone.FIRE);
    }

    @Test
    public void aPurchaseAndASaleInTheSuperShop() throws Exception {
        hero().gold = 1000;
        TradeScreen shop = superShop();
        toThePotion();
        assertEquals("金疮药", list(shop).getCurrentItem().name);
        Phone.gameKey(Phone.FIRE);                          // the count dialog: one, and right makes two
        Phone.gameKey(Phone.RIGHT);
        Phone.gameKey(Phone.FIRE);
        assertEquals("购买成功", Phone.shown(shop.popup));
        // Two potions at 50 each: 1000 - 100 = 900.
        assertEquals(900, hero().gold);
        assertEquals(2, hero().inventory.getCount(0));
        Phone.gameKey(Phone.FIRE);
        toSelling();
        assertEquals("金疮药", list(shop).getCurrentItem().name);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertEquals("已经卖出", Phone.shown(shop.popup));
        // One potion sold at 25: 900 + 25 = 925.
        assertEquals(925, hero().gold);                    // half the price
        assertEquals(1, hero().inventory.getCount(0));
        Phone.gameKey(Phone.FIRE);
        // Two RIGHT_SOFT presses, after which the shop is no longer visible.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(shop.visible);
    }

    @Test
    public void tooLittleGoldAsksToBuySomeAndAFullBagTakesNothing() throws Exception {
        hero().gold = 40;
        TradeScreen shop = superShop();
        toThePotion();
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertEquals("金钱不足，是否购买？", Phone.shown(shop.popup));
        Phone.gameKey(Phone.DOWN);                          // 否
        // Choosing 否 leaves gold untouched.
        Phone.gameKey(Phone.FIRE);
        assertEquals(40, hero().gold);
        // Fills every bag place with item 1 so the potion has no room, and gold is raised so only
        // the bag can refuse.
        hero().inventory.addItem(GameGlobals.items.getItem(1), Inventory.CAPACITY);
        hero().gold = 1000;
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertEquals("背包位置不够", Phone.shown(shop.popup));
        assertEquals(1000, hero().gold);
        assertEquals(0, hero().inventory.getCount(0));
    }

    @Test
    public void theHalfPriceCardLeavesTheListAndHalvesThePriceOfPotionsAlsoWhenSold() throws Exception {
        hero().gold = 1000;
        TradeScreen shop = superShop();
        Phone.gameKey(Phone.FIRE);
        assertEquals("药品半价卡", list(shop).getCurrentItem().name);
        // The card costs all 1000 gold, leaving 0.
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertEquals("购买成功", Phone.shown(shop.popup));
        assertEquals(1, stats().get("药品半价卡"));
        assertEquals(0, hero().gold);
        // Once bought, the card leaves the list: 24 items remain, 小还丹 first, and the potion last
        // at 25, half of its 50.
        assertEquals(24, list(shop).items.length);
        assertEquals("小还丹", list(shop).items[0].name);
        assertEquals("折扣价：25", list(shop).items[23].getPriceText());
        // The card is kept in the 药品半价卡 stat, and the bag gains no item 33.
        assertEquals(0, hero().inventory.getCount(33));
        Phone.gameKey(Phone.FIRE);
        hero().inventory.addItem(0, 2);
        toSelling();
        Phone.gameKey(Phone.FIRE);
        // RIGHT raises the count to two before FIRE confirms.
        Phone.gameKey(Phone.RIGHT);
        Phone.gameKey(Phone.FIRE);
        assertEquals(25, hero().gold);                     // 2 × 25, halved
        assertEquals(0, hero().inventory.getCount(0));
    }

    @Test
    public void questItemsAndEpicItemsAreNotSold() throws Exception {
        // Adds one item 60 and one item 14; the two refusals are checked in turn.
        hero().inventory.addItem(60, 1);
        hero().inventory.addItem(GameGlobals.items.getItem(14), 1);
        TradeScreen shop = superShop();
        Phone.gameKey(Phone.RIGHT);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertEquals("任务物品不能卖", Phone.shown(shop.popup));
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.RIGHT);
        Phone.gameKey(Phone.FIRE);
        assertEquals("史诗物品不能卖", Phone.shown(shop.popup));
        // Both stay in the bag as two stock entries, and no gold is paid.
        assertEquals(2, hero().inventory.getStock().items.length);
        assertEquals(0, hero().gold);
        assertTrue(shop.visible);
    }
}
