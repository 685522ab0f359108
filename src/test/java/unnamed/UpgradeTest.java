/*
 * Drives the weapon upgrade and gem inlay screens through simulated key presses and taps on one
 * game, started once for the whole class, and checks the hero's totals, stone counts, the bag and
 * the dialog text. Before each test, the setup resets the bag, both stone counts and the equipped
 * weapon. `equip` swaps the weapon in slot 0 for another stage. `nextRoll` fixes the upgrade roll
 * by seeding the generator just before the confirming key. `waitForTheResult` polls the static
 * `upgrading` flag, because the result arrives after the key returns. The assertions depend on the
 * exact key order of each menu, so a change to any menu layout shifts every later press.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.hero;
import static unnamed.Phone.screen;
import static unnamed.Phone.stats;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class UpgradeTest {

    @BeforeClass
    public static void start() throws Exception {
        // The game is created once and shared, so anything a test changes carries into the next
        // test unless `inPlay` resets it.
        Phone.newGame();
    }

    /** Each test starts in play, the menu closed, the bag empty, no stones, only a level-1 青铜剑 equipped. */
    @Before
    public void inPlay() {
        Phone.emptyHanded();
        hero().upgradeStones = 0;
        hero().divineStones = 0;
        // Replacing the weapon here also undoes any level, gem or swap that an earlier test left
        // on the sword.
        equip(0);
    }

    private static Item equip(int stage) {
        // Stage indexes start at level 1: stage 0 is a level-1 sword, stage 1 is level 2 and stage
        // 3 is level 4, as the tests below assert. `computeStats(true)` runs right after placing
        // the sword, so the totals that the tests read next already include that stage.
        Item sword = GameGlobals.items.getItemWithValue(1, stage);
        hero().equipped[0] = sword;
        sword.computeStats(true);
        return sword;
    }

    private static Widget dialogOf(Widget screen) throws Exception {
        // The upgrade screen is only typed as `Widget`, so its `dialog` is read by field name
        // through `Phone.get`.
        return (Widget) Phone.get(screen, "dialog");
    }

    /** The next upgrade roll (GameData.nextRandom(0, 102400) % 100) fails or passes the rate. */
    private static void nextRoll(boolean above, int rate) throws Exception {
        // The seed is a private field, so it is written by reflection on the shared
        // `GameGlobals.game`. It must be set after the question is shown and before the confirming
        // key, because that key makes the roll.
        Field seed = GameData.class.getDeclaredField("randomSeed");
        seed.setAccessible(true);
        // The loop tries seeds from 1 upward and keeps the first one whose next value lands on the
        // wanted side. For example, s = 1 gives next = 10807, then 10807 % 102401 = 10807 and
        // 10807 % 100 = 7. With a rate of 75, 7 > 75 is false, so `nextRoll(false, 75)` stops at s
        // = 1.
        for (long s = 1;; s++) {
            long next = s * 10807L & 2147483647L;
            // The comparison is strict, so a roll equal to the rate counts as not above it.
            if (next % 102401 % 100 > rate == above) {
                seed.setLong(GameGlobals.game, s);
                return;
            }
        }
    }

    private static void waitForTheResult() throws Exception {
        // The check is polled until the upgrade thread clears `UpgradeScreen.upgrading`, with a
        // limit of 10000 passed to `Phone.waitFor`.
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return !UpgradeScreen.upgrading;
            }
        }, 10000);
    }

    @Test
    public void aDivineStoneUpgradesTheWeaponThroughTheEquipmentTab() throws Exception {
        hero().divineStones = 3;
        int attack = hero().getAttackTotal();
        // In these tests, option 0 opens the upgrade screen, 1 swaps the weapon and 2 opens the
        // gem slots.
        Widget upgrade = Phone.weaponOption(0);
        Phone.gameKey(Phone.DOWN);                          // 神强化石
        Phone.gameKey(Phone.FIRE);
        assertEquals("是否强化？", Phone.shown(dialogOf(upgrade)));
        // The second FIRE answers the question. The upgrade then finishes on its own, so the
        // result must be awaited before its dialog is read.
        Phone.gameKey(Phone.FIRE);
        waitForTheResult();
        assertTrue(Phone.shown(dialogOf(upgrade)).startsWith("恭喜您升级成功!"));
        assertEquals(2, hero().equipped[0].getLevel());
        assertEquals(2, hero().divineStones);              // level 2 costs one stone
        // Going from level 1 to level 2 adds 5 to the hero's attack total.
        assertEquals(attack + 5, hero().getAttackTotal());
    }

    @Test
    public void aGemIsInlaidThroughTheEquipmentTab() throws Exception {
        hero().inventory.addItem(96, 1);
        int attack = hero().getAttackTotal();
        GemInlayScreen slots = (GemInlayScreen) Phone.weaponOption(2);
        Phone.gameKey(Phone.FIRE);                          // slot 1 → the bag's gems
        Phone.gameKey(Phone.FIRE);
        assertEquals("是否镶嵌红宝石?", Phone.shown(((GemInlayMenu) slots.dialog).dialog));
        Phone.gameKey(Phone.FIRE);
        assertEquals("镶嵌成功!", Phone.shown(slots.dialog));
        assertEquals(96, hero().equipped[0].gemIds[0]);
        assertEquals(attack + 10, hero().getAttackTotal());
        assertEquals(0, hero().inventory.getCount(96));
    }

    @Test
    public void theStoneSucceedsByTheRateOfTheLevelAndAFailureStillSpendsIt() throws Exception {
        Item sword = equip(1);                              // level 2: 强化石 succeeds 75 times in 100
        hero().upgradeStones = 4;
        Widget upgrade = Phone.weaponOption(0);
        Phone.gameKey(Phone.FIRE);
        // A roll above 75 is a failure at this level. The stones are still taken, 2 of the 4, and
        // the same `Item` keeps level 2.
        nextRoll(true, 75);
        Phone.gameKey(Phone.FIRE);
        waitForTheResult();
        assertEquals("太遗憾了$升级失败了", Phone.shown(dialogOf(upgrade)));
        assertSame(sword, hero().equipped[0]);
        assertEquals(2, sword.getLevel());
        assertEquals(2, hero().upgradeStones);             // level 3 costs two
        // These two presses dismiss the failure message and return to the upgrade question, and
        // the roll is then reseeded to pass.
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        nextRoll(false, 75);
        Phone.gameKey(Phone.FIRE);
        waitForTheResult();
        assertTrue(Phone.shown(dialogOf(upgrade)).startsWith("恭喜您升级成功!"));
        assertEquals(3, hero().equipped[0].getLevel());
        assertEquals(0, hero().upgradeStones);
    }

    @Test
    public void aStagesStatsCountForTheHeroUntilTheWeaponIsTakenOff() throws Exception {
        // The 8 removed here is treated as the level-1 sword's attack, so `attack` is the total
        // without any weapon. Level 4 then gives attack + 23, and the iron sword gives attack +
        // 14.
        int attack = hero().getAttackTotal() - 8;
        int crit = hero().getCritTotal();
        Item sword = equip(3);                              // level 4: attack 23, critical 3
        assertEquals(attack + 23, hero().getAttackTotal());
        assertEquals(crit + 3, hero().getCritTotal());
        hero().inventory.addItem(15, 1);                    // 更换 for a 铁剑
        Phone.weaponOption(1);
        Phone.gameKey(Phone.FIRE);
        assertEquals(15, hero().equipped[0].typeId);
        assertEquals(attack + 14, hero().getAttackTotal());
        assertEquals(crit, hero().getCritTotal());
        // Swapping takes the old sword's stage bonus off it, and the old sword goes back into the
        // bag as a counted item.
        assertEquals(0, sword.attackBonus);
        assertEquals(1, hero().inventory.getCount(sword));
    }

    @Test
    public void aGemSlotOpensWithTheWeaponsLevelAndAnInlaidGemCanBeReplaced() throws Exception {
        Item sword = hero().equipped[0];
        // The red gem is put straight into slot 0 and the stats are recomputed, so only the
        // replacement goes through the screen.
        sword.gemIds[0] = 96;
        sword.computeStats(true);
        hero().inventory.addItem(98, 1);
        int attack = hero().getAttackTotal();
        int defence = hero().getDefenseTotal();
        GemInlayScreen slots = (GemInlayScreen) Phone.weaponOption(2);
        // DOWN moves to the second slot, which a level-1 weapon cannot use yet, so FIRE shows the
        // level requirement instead of the gem list.
        Phone.gameKey(Phone.DOWN);
        Phone.gameKey(Phone.FIRE);
        assertEquals("该武器需要达到2级才可使用这个镶嵌槽", Phone.shown(slots.dialog));
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.UP);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertEquals("是否将红宝石替换成蓝宝石?", Phone.shown(((GemInlayMenu) slots.dialog).dialog));
        Phone.gameKey(Phone.FIRE);
        assertEquals("镶嵌成功!", Phone.shown(slots.dialog));
        assertEquals(98, sword.gemIds[0]);
        // Removing the red gem takes away its 10 attack, and the blue gem adds 8 defence.
        assertEquals(attack - 10, hero().getAttackTotal());
        assertEquals(defence + 8, hero().getDefenseTotal());
        assertEquals(0, hero().inventory.getCount(98));
    }

    @Test
    public void tappingTheLastGemSlotChoosesIt() throws Exception {
        GemInlayScreen slots = (GemInlayScreen) Phone.weaponOption(2);
        GameGlobals.screenManager.pointerReleased(48, 215);  // the fifth slot
        // `selectedSlot` counts from 0, so the fifth slot reads as 4.
        assertEquals(4, ((Integer) Phone.get(slots, "selectedSlot")).intValue());
    }

    @Test
    public void tooFewStonesAndNoGemsAskToBuyThem() throws Exception {
        Widget upgrade = Phone.weaponOption(0);
        Phone.gameKey(Phone.FIRE);
        assertEquals("强化石不足，是否购买？", Phone.shown(dialogOf(upgrade)));
        Phone.gameKey(Phone.DOWN);                          // 否
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.DOWN);                          // 神强化石
        Phone.gameKey(Phone.FIRE);
        assertEquals("神强化石不足，是否购买？", Phone.shown(dialogOf(upgrade)));
        Phone.gameKey(Phone.FIRE);                          // 是: the SMS dialog
        assertTrue(Phone.smsShown());
        assertTrue(SmsDialog.getInstance().smsData instanceof ExpBonusEffect);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Phone.smsShown());
        assertEquals(1, hero().equipped[0].getLevel());
        // The overlay left over from the purchase flow is cleared directly, so that the gem slots
        // can open next.
        screen().overlay = null;
        GemInlayScreen slots = (GemInlayScreen) Phone.weaponOption(2);
        Phone.gameKey(Phone.FIRE);
        // The short sleep lets the no-gem question appear before it is read.
        Thread.sleep(300);
        assertEquals("没有可镶嵌的宝石，是否购买？", Phone.shown(((GemInlayMenu) slots.dialog).dialog));
    }

    /**
     * The timeout makes the test fail if building this dialog does not return, instead of blocking
     * the run.
     */
    @Test(timeout = 10000)
    public void aTutorialStepOfOneCharacterKeepsItsLine() throws Exception {
        DialogBox step = new DialogBox(null, new String[][] {{"是", "81", "153", "75", "13", "90", "217", "false"}});
        assertEquals(1, ((String[]) Phone.get(step, "lines")).length);
    }

    @Test
    public void aScriptThatTakesAWeaponAwayDoesNotOfferToEquipIt() throws Exception {
        Item sword = hero().equipped[0];
        // A second sword in the bag is what the script takes away, so the equipped sword must stay
        // in its slot.
        hero().inventory.addItem(1, 1);
        Phone.run(30, new byte[] {0, 0, 1, 1, 0});          // cmd 30: lose one 青铜剑
        Vector seen = Phone.untilIdle(-1);
        // None of the texts collected until the game is idle may be a question, which is what an
        // offer to equip would be.
        assertFalse(seen.toString(), seen.toString().indexOf("是否") >= 0);
        assertSame(sword, hero().equipped[0]);
    }

    @Test
    public void theFirstGemAndTheFirstStonesOfAScriptLeadThroughTheInlayAndTheUpgradeTutorials() throws Exception {
        // Zeroing these two counters makes the gem and the iron from the scripts count as the
        // first ones, which is what starts each tutorial.
        stats().set("获得石头", 0);
        stats().set("获得精铁", 0);
        Script script = Phone.run(30, new byte[] {1, 0, 96, 1, 0});    // cmd 30: gain one 红宝石
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible;
            }
        }, 5000);
        assertEquals(1, screen().hud.defaultScreen.selectedTab);
        // The cap of 10 presses ends the loop if the tutorial never hides, so the assertions after
        // it fail instead of the test hanging.
        for (int i = 0; i < 10 && GameGlobals.game.tutorial.visible; i++) {
            Phone.gameKey(Phone.FIRE);                      // OK on each step: options, 镶嵌, a slot, the gem, 是
        }
        assertEquals(96, hero().equipped[0].gemIds[0]);
        assertTrue(script.isFinished());
        script = Phone.run(43, new byte[] {1, 0, 10, 0, 1});     // cmd 43: 精铁 (10) increased by 1
        assertEquals("精铁增加1", Phone.shown(screen().overlay));
        Phone.gameKey(Phone.FIRE);
        assertTrue(GameGlobals.game.tutorial.visible);
        assertEquals(1, screen().hud.defaultScreen.selectedTab);
        // The loop stops as soon as the upgrade starts, and a cap of 6 presses keeps it finite.
        for (int i = 0; i < 6 && !UpgradeScreen.upgrading; i++) {
            Phone.gameKey(Phone.FIRE);                      // options, 强化 (not 镶嵌 again), 强化石, 是
        }
        waitForTheResult();
        assertEquals(2, hero().equipped[0].getLevel());
        assertEquals(0, hero().upgradeStones);
        Phone.gameKey(Phone.FIRE);
        assertFalse(GameGlobals.game.tutorial.visible);
        assertTrue(script.isFinished());
        // Ending the upgrade tutorial also hides the HUD that the tutorial opened.
        assertFalse(screen().hud.visible);
    }
}
