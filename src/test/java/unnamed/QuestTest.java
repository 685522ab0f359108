package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuestTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
    }

    private static Config hero() {
        return GameGlobals.game.config;
    }

    private static CounterMap stats() {
        return GameGlobals.game.stats;
    }

    private static Widget box() {
        Widget w = GameGlobals.game.currentScreen.overlay;
        return w != null && w.visible ? w : null;
    }

    private static boolean has(int quest) {
        for (int i = 0; i < hero().quests.size(); i++) {
            if (((SaveSlot) hero().quests.elementAt(i)).id == quest) {
                return true;
            }
        }
        return false;
    }

    /** Runs a story script of the given commands (type, payload) as the game runs one, answering its boxes, and
     *  returns what the boxes and toasts showed meanwhile. */
    private static Vector run(Object[] commands) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(commands.length / 2);
        for (int i = 0; i < commands.length; i += 2) {
            byte[] payload = (byte[]) commands[i + 1];
            out.writeShort(1 + payload.length);
            out.writeByte(((Integer) commands[i]).intValue());
            out.write(payload);
        }
        Script script = new Script();
        script.bytecode = new ByteReader();
        script.bytecode.setData(bytes.toByteArray());
        script.length = script.bytecode.readShort();
        GameGlobals.game.currentScreen.session = script;
        script.runCommands();
        return untilIdle(-1);
    }

    private static final byte[] NONE = {};

    private static Object[] grant(int quest) {
        return new Object[] {new Integer(25), new byte[] {0, (byte) quest}};
    }

    private static Vector untilIdle(final int stage) throws Exception {
        final Vector seen = new Vector();
        Phone.waitFor(new Phone.Check() {
            public boolean holds() throws Exception {
                Vector toasts = (Vector) Phone.get(GameGlobals.game.settings, "messages");
                for (int i = 0; i < toasts.size(); i++) {
                    if (!seen.contains(toasts.elementAt(i))) {
                        seen.addElement(toasts.elementAt(i));
                    }
                }
                String text = Phone.shown(box());
                if (text != null && !seen.contains(text)) {
                    seen.addElement(text);
                }
                if (box() != null && !(box() instanceof TimedPopup)) {
                    Phone.press(Phone.FIRE);
                }
                if ((stage < 0 || GameGlobals.game.currentScreen.stageId == stage) && Phone.idle() && box() == null) {
                    Thread.sleep(300);                      // a finished quest's script may come next
                    return Phone.idle() && box() == null;
                }
                return false;
            }
        }, 20000);
        return seen;
    }

    private static Vector leaveBy(String exit, int stage) throws Exception {
        Script script = ArchiveHolder.openArchive(exit);
        GameGlobals.game.currentScreen.session = script;
        script.runCommands();
        return untilIdle(stage);
    }

    private static void onTheFirstMap() throws Exception {
        if (GameGlobals.game.currentScreen.stageId == 2) {
            leaveBy("exit21.dat", 1);
        }
    }

    @Test
    public void killingTheCountedWolvesCompletesTheQuestAndRunsItsScript() throws Exception {
        onTheFirstMap();
        stats().set("野狼", 0);
        Vector seen = run(grant(1));
        assertTrue(seen.contains("获得任务驱逐野狼"));
        assertTrue(has(1));
        seen = leaveBy("exit12.dat", 2);
        for (int i = 1; i <= 3; i++) {
            final int killed = i;
            ((Monster) GameGlobals.game.menu.getEntity("野狼" + i)).hp = 0;
            seen.addAll(untilIdle(2));
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return stats().get("野狼") == killed || !has(1);  // its death script counted it
                }
            }, 10000);
            seen.addAll(untilIdle(2));
            assertEquals(i < 3, has(1));
        }
        assertTrue(seen.toString(), seen.contains("野狼1/3") && seen.contains("野狼2/3") && seen.contains("野狼3/3"));
        assertTrue(seen.toString(), seen.contains("三只野狼都除掉了，回去告诉老者吧。"));
        assertTrue(seen.contains("获得任务回禀老者"));
        assertEquals(0, stats().get("野狼"));
        assertTrue(has(6));
    }

    @Test
    public void aTalkQuestMarksItsNpcAndEndsWhenHeIsTalkedTo() throws Exception {
        onTheFirstMap();
        SaveSlot jade = GameGlobals.sound.getTask(5);       // find the jade (RewardBase), then hand it in (QuestItem)
        hero().quests.removeElement(jade);
        jade.done = false;
        jade.nextSlot.done = false;
        stats().set("玉佩", 0);
        stats().set("老者谢礼", 1);
        int level = hero().level;
        run(grant(5));
        GameObject2 elder = GameGlobals.game.menu.getEntity("老者");
        assertTrue(elder.flipped);                          // "!": the next step is his
        assertFalse(elder.blocked);
        stats().set("玉佩", 1);                             // as the chest's script gives and counts it
        hero().inventory.addItem(60, 1);
        int jades = hero().inventory.getCount(60);
        Vector seen = run(new Object[] {new Integer(23), NONE});
        assertTrue(seen.contains("玉佩1/1"));
        assertTrue(elder.blocked);                          // "?": hand it in
        assertTrue(has(5));
        hero().setPosition(11 * 16 + 8, 14 * 16 + 8);
        hero().setDirection(3);
        Phone.press(Phone.FIRE);
        seen = untilIdle(1);
        assertTrue(seen.contains("失去玉佩x1"));            // he takes it back
        assertEquals(jades - 1, hero().inventory.getCount(60));
        assertTrue(seen.contains("玉佩物归原主，你的修为也精进了。"));
        assertFalse(has(5));
        assertEquals(level + 1, hero().level);
        assertFalse(elder.flipped || elder.blocked);
    }

    @Test
    public void aMoveToQuestEndsOnArrivalOnceTheExitHasPlacedTheHero() throws Exception {
        onTheFirstMap();
        SaveSlot trip = GameGlobals.sound.getTask(2);
        hero().quests.removeElement(trip);
        trip.done = false;
        run(grant(2));
        assertTrue(has(2));
        Vector seen = leaveBy("exit12.dat", 2);
        assertEquals(3 * 16 + 8, hero().x);
        assertEquals(8 * 16 + 8, hero().y);
        assertTrue(seen.contains("这里就是咸阳郊外，野狼常在此出没。"));
        assertFalse(has(2));
    }

    @Test
    public void aCombinedQuestOfItemsAndEquipmentEndsOnlyWhenTheHeroHasThemAll() throws Exception {
        onTheFirstMap();
        ItemGroup kit = (ItemGroup) GameGlobals.sound.getTask(4);  // 3 金疮药 (ItemRewardTask), weapon and armour (LevelRequirement)
        hero().quests.removeElement(kit);
        kit.done = kit.children[0].done = kit.children[1].done = false;
        hero().inventory.remove(0, hero().inventory.getCount(0));
        hero().equipped[0] = GameGlobals.config.getItemWithValue(15, 0);
        hero().equipped[1] = null;
        run(grant(4));
        hero().inventory.addItem(0, 2);
        Object[] check = {new Integer(23), NONE};
        assertTrue(run(check).contains("金疮药2/3"));
        assertFalse(kit.children[0].done);
        hero().inventory.addItem(0, 1);
        assertTrue(run(check).contains("金疮药3/3"));
        assertTrue(kit.children[0].done);
        assertTrue(has(4));                                 // no armour on yet
        hero().equipped[1] = GameGlobals.config.getItemWithValue(2, 0);
        assertTrue(run(check).contains("行装齐备，老者送你一颗大还丹。"));
        assertFalse(has(4));
    }

    @Test
    public void aStoryCardTurnsWhenItsGoalIsMetAndItsBonusGoesToTheHero() throws Exception {
        StoryManager.getInstance().loadStory();             // the cards as a new game reads them
        Task card = StoryManager.getInstance().cards[0];
        hero().statBonus[0] = 0;
        stats().set("驱狼", 0);
        int attack = hero().getAttackTotal();
        Item bronze = GameGlobals.config.getItem(1);
        int swords = hero().inventory.getCount(bronze, 2);
        Object[] turn = {new Integer(66), NONE};
        run(turn);
        assertFalse(card.active);
        stats().set("驱狼", 1);                             // as m1over.dat counts the wolves driven off
        run(turn);
        assertTrue(card.active);
        assertFalse(StoryManager.getInstance().cards[18].active);  // its set wants all three
        assertEquals(attack + attack * 10 / 100, hero().getAttackTotal());
        assertEquals(swords + 1, hero().inventory.getCount(bronze, 2));
        run(turn);                                          // once only
        assertEquals(attack + attack * 10 / 100, hero().getAttackTotal());
        assertEquals(swords + 1, hero().inventory.getCount(bronze, 2));
        Phone.press(Phone.LEFT_SOFT);                       // the cards tab, its first card
        for (int i = 0; i < 5; i++) {
            Phone.gameKey(Phone.RIGHT);
        }
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        String[] lines = (String[]) Phone.get(((Actor[]) Phone.get(GameGlobals.game.currentScreen.hud.defaultScreen,
                "tabs"))[5], "lines");
        assertEquals("进度：完成", lines[lines.length - 1]);
        while (box() != null) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }
}
