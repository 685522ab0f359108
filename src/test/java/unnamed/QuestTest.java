/*
 * Drives the quest system end to end through the Phone harness: each test runs story-script
 * commands, moves the hero between maps by exit scripts, and checks the quest list, the shown
 * texts and the stat counters. All tests share one game started once in start(), so each first
 * goes back to map 1 with onTheFirstMap and resets its quest, the quest's done flags and its
 * counters before granting it again. play and grant run a command array and return every box and
 * toast text shown until the game is idle, which is what the assertions search.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.hero;
import static unnamed.Phone.screen;
import static unnamed.Phone.stats;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuestTest {

    /**
     * Used by tests that change the bag, equipment or a counter directly, so the quest goals are
     * re-evaluated without any other game event.
     */
    private static final Object[] CHECK_QUESTS = {23, new byte[0]};      // cmd 23: quests checked, NPCs marked again

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
    }

    /**
     * Linear scan of the hero's quest Vector by SaveSlot id; a quest counts as held only while it
     * is in that list, so one that has been completed reads false.
     */
    private static boolean has(int quest) {
        for (int i = 0; i < hero().quests.size(); i++) {
            if (((SaveSlot) hero().quests.elementAt(i)).id == quest) {
                return true;
            }
        }
        return false;
    }

    /** Runs a story script of these commands, answering its boxes; returns what the boxes and toasts showed. */
    private static Vector play(Object... commands) throws Exception {
        Phone.run(commands);
        return Phone.untilIdle(-1);
    }

    private static Vector grant(int quest) throws Exception {
        // Command 25 takes two bytes with the quest id in the second, so the id must fit a byte:
        // above 127 the cast wraps to a negative value.
        return play(25, new byte[] {0, (byte) quest});
    }

    private static void onTheFirstMap() throws Exception {
        // Tests share one game and an earlier one may have left the hero on stage 2; exit21.dat
        // brings him to stage 1, from which exit12.dat leads to stage 2 again.
        if (screen().stageId == 2) {
            Phone.leaveBy("exit21.dat", 1);
        }
    }

    @Test
    public void killingTheCountedWolvesCompletesTheQuestAndRunsItsScript() throws Exception {
        onTheFirstMap();
        // Zeroes the wolf counter so the 1/3 to 3/3 texts start from nothing even if an earlier
        // test killed wolves.
        stats().set("野狼", 0);
        Vector seen = grant(1);
        assertTrue(seen.contains("获得任务驱逐野狼"));
        assertTrue(has(1));
        // The wolves are on map 2, so the hero goes there after taking the quest; texts from the
        // trip start the seen Vector.
        seen = Phone.leaveBy("exit12.dat", 2);
        for (int i = 1; i <= 3; i++) {
            final int killed = i;
            ((Monster) GameGlobals.game.objects.getEntity("野狼" + i)).hp = 0;
            seen.addAll(Phone.untilIdle(2));
            // Polls up to the 10000 limit; the second condition covers the third kill, where
            // completion resets the counter to 0 and killed == 3 would never hold.
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return stats().get("野狼") == killed || !has(1);  // its death script counted it
                }
            }, 10000);
            seen.addAll(Phone.untilIdle(2));
            // The quest stays held after kills 1 and 2 and is gone after kill 3.
            assertEquals(i < 3, has(1));
        }
        assertTrue(seen.toString(), seen.contains("野狼1/3") && seen.contains("野狼2/3") && seen.contains("野狼3/3"));
        assertTrue(seen.toString(), seen.contains("三只野狼都除掉了，回去告诉老者吧。"));
        assertTrue(seen.contains("获得任务回禀老者"));
        // Completion resets the counter, and its script grants quest 6 in turn.
        assertEquals(0, stats().get("野狼"));
        assertTrue(has(6));
    }

    @Test
    public void aTalkQuestMarksItsNpcAndEndsWhenHeIsTalkedTo() throws Exception {
        onTheFirstMap();
        SaveSlot jade = GameGlobals.missions.getTask(5);       // find the jade (RewardBase), then hand it in (QuestItem)
        // Quest 5 may already be held or finished from an earlier test, so it leaves the list and
        // both of its steps are marked undone before the grant.
        hero().quests.removeElement(jade);
        jade.done = false;
        jade.nextSlot.done = false;
        stats().set("玉佩", 0);
        stats().set("老者谢礼", 1);
        int level = hero().level;
        grant(5);
        GameObject2 elder = GameGlobals.game.objects.getEntity("老者");
        assertTrue(elder.flipped);                          // "!": the next step is his
        assertFalse(elder.blocked);
        stats().set("玉佩", 1);                             // as the chest's script gives and counts it
        // Item 60 is added directly instead of through the chest; its count is read now so the
        // hand-in can be checked as taking exactly one.
        hero().inventory.addItem(60, 1);
        int jades = hero().inventory.getCount(60);
        // With 玉佩 at 1, the check reports 1/1 and moves the quest to its hand-in step.
        assertTrue(play(CHECK_QUESTS).contains("玉佩1/1"));
        assertTrue(elder.blocked);                          // "?": hand it in
        assertTrue(has(5));
        Phone.talkToTheElder();
        Vector seen = Phone.untilIdle(1);
        assertTrue(seen.contains("失去玉佩x1"));            // he takes it back
        assertEquals(jades - 1, hero().inventory.getCount(60));
        assertTrue(seen.contains("玉佩物归原主，你的修为也精进了。"));
        assertFalse(has(5));
        // The hand-in reward raises the hero exactly one level and clears both markers on the
        // elder.
        assertEquals(level + 1, hero().level);
        assertFalse(elder.flipped || elder.blocked);
    }

    @Test
    public void aMoveToQuestEndsOnArrivalOnceTheExitHasPlacedTheHero() throws Exception {
        onTheFirstMap();
        SaveSlot trip = GameGlobals.missions.getTask(2);
        // Done flags stay on the shared task object, so it is reset here along with being removed
        // from the list.
        hero().quests.removeElement(trip);
        trip.done = false;
        grant(2);
        assertTrue(has(2));
        Vector seen = Phone.leaveBy("exit12.dat", 2);
        // The expected position is tile 3, 8 scaled by 16 with 8 added: 3 * 16 + 8 = 56 and 8 * 16
        // + 8 = 136.
        assertEquals(3 * 16 + 8, hero().x);
        assertEquals(8 * 16 + 8, hero().y);
        assertTrue(seen.contains("这里就是咸阳郊外，野狼常在此出没。"));
        // The quest is already gone once leaveBy returns, so it ended on arrival.
        assertFalse(has(2));
    }

    @Test
    public void aCombinedQuestOfItemsAndEquipmentEndsOnlyWhenTheHeroHasThemAll() throws Exception {
        onTheFirstMap();
        ItemGroup kit = (ItemGroup) GameGlobals.missions.getTask(4);  // 3 金疮药 (ItemRewardTask), weapon and armour (LevelRequirement)
        hero().quests.removeElement(kit);
        // Resets the group and both of its children, whose flags persist on the shared task
        // objects.
        kit.done = kit.children[0].done = kit.children[1].done = false;
        // Empties item 0 so the counts shown start at 0 and then read 2/3 and 3/3.
        hero().inventory.remove(0, hero().inventory.getCount(0));
        // Weapon slot filled and armour slot cleared, so only the armour part of the goal is
        // missing when the potions are complete.
        hero().equipped[0] = GameGlobals.items.getItemWithValue(15, 0);
        hero().equipped[1] = null;
        grant(4);
        hero().inventory.addItem(0, 2);
        assertTrue(play(CHECK_QUESTS).contains("金疮药2/3"));
        // Two of three potions leaves the first child undone.
        assertFalse(kit.children[0].done);
        hero().inventory.addItem(0, 1);
        assertTrue(play(CHECK_QUESTS).contains("金疮药3/3"));
        assertTrue(kit.children[0].done);
        assertTrue(has(4));                                 // no armour on yet
        // Putting on armour completes the last missing part; the next check ends the quest and
        // shows the reward text.
        hero().equipped[1] = GameGlobals.items.getItemWithValue(2, 0);
        assertTrue(play(CHECK_QUESTS).contains("行装齐备，老者送你一颗大还丹。"));
        assertFalse(has(4));
    }

    @Test
    public void aStoryCardTurnsWhenItsGoalIsMetAndItsBonusGoesToTheHeroOnce() throws Exception {
        StoryManager.getInstance().loadStory();             // the cards as a new game reads them
        Task card = StoryManager.getInstance().cards[0];
        // Clears statBonus[0] and the 驱狼 counter so the baseline attack is taken without this
        // card's bonus.
        hero().statBonus[0] = 0;
        stats().set("驱狼", 0);
        int attack = hero().getAttackTotal();
        Item bronze = GameGlobals.items.getItem(1);
        int swords = hero().inventory.getCount(bronze, 2);
        // Command 66 with no arguments turns every story card whose goal is met.
        Object[] turn = {66, new byte[0]};
        play(turn);
        assertFalse(card.active);
        stats().set("驱狼", 1);                             // as m1over.dat counts the wolves driven off
        play(turn);
        assertTrue(card.active);
        assertFalse(StoryManager.getInstance().cards[18].active);  // its set wants all three
        // The bonus is 10% in integer maths: an attack of 57 becomes 57 + 570 / 100 = 57 + 5 = 62.
        assertEquals(attack + attack * 10 / 100, hero().getAttackTotal());
        assertEquals(swords + 1, hero().inventory.getCount(bronze, 2));
        // A third turn with the card already active adds neither the bonus nor a second item.
        play(turn);
        assertEquals(attack + attack * 10 / 100, hero().getAttackTotal());
        assertEquals(swords + 1, hero().inventory.getCount(bronze, 2));
    }
}
