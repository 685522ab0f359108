/*
 * Saves and loads through the keys a player uses: the system tab writes a slot, the title menu
 * reads it back, and the record stores also keep one snapshot per visited map. All tests share one
 * game from start(), so each leaves stage 1 current and puts back what it removed; loadStage moves
 * currentStage, which is why tests set it back to 1 after probing. The helpers chain in order:
 * systemTab opens tab 7, choose walks its selection, saveFromTheSystemTab confirms and closes the
 * overlay, toTitle leaves play, and load picks a slot and confirms.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.box;
import static unnamed.Phone.hero;
import static unnamed.Phone.screen;
import static unnamed.Phone.stats;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
    }

    private static GameObject2 entity(String name) {
        return GameGlobals.game.objects.getEntity(name);
    }

    private static MainMenu systemTab() throws Exception {
        Phone.openTab(7);
        Phone.press(Phone.FIRE);
        // Guards the presses that follow, which only reach the tab's entries once it is active.
        assertTrue(screen().hud.defaultScreen.tabActive);
        return (MainMenu) Phone.tab(7);
    }

    /** The system tab's entry n (LEFT turns into down): 0 and 1 save to slot 1 and 2, 3 returns to the title. */
    private static Widget choose(MainMenu tab, int n) throws Exception {
        // Reads the private selected field by reflection and presses LEFT until it equals n, so n
        // must be an entry the tab has.
        while (((Integer) Phone.get(tab, "selected")).intValue() != n) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        return (Widget) Phone.get(tab, "popup");
    }

    private static String saveFromTheSystemTab(int slot) throws Exception {
        // Slot 1 is entry 0 and slot 2 is entry 1.
        TextPage page = (TextPage) choose(systemTab(), slot - 1);
        // The popup text is copied before FIRE dismisses it, and the overlay is cleared so the
        // next step starts in play.
        String text = new String(page.text);
        Phone.press(Phone.FIRE);
        screen().overlay = null;
        return text;
    }

    /** System tab -> 返回主菜单 -> yes. */
    private static void toTitle() throws Exception {
        choose(systemTab(), 3);
        Phone.press(Phone.LEFT_SOFT);
        Phone.toTitleMenu();
    }

    /** On the title menu: load -> the slot -> 是否读取这个存档 -> yes. */
    private static void load(int slot) throws Exception {
        SaveMenuScreen title = (SaveMenuScreen) Phone.scene();
        Phone.chooseOnTitleMenu(1);
        while (((Integer) Phone.get(title, "selectedSlot")).intValue() != slot) {
            Phone.press(Phone.LEFT);
        }
        // A written slot's name begins with 等级:, so this fails early when the slot is empty.
        assertTrue(GameGlobals.game.saves.saveNames[slot].startsWith("等级:"));
        Phone.press(Phone.FIRE);
        assertEquals("是否读取这个存档", ((String[]) Phone.get(Phone.get(title, "dialog"), "textLines"))[0]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForPlay();
    }

    @Test
    public void aGameSavedInTheSystemTabLoadsBackFromTheTitleMenu() throws Exception {
        // Going to map 2 and back gives map 2 a snapshot, which the end of the test expects to
        // come back with the slot.
        Phone.leaveBy("exit12.dat", 2);                             // the second map visited
        Phone.leaveBy("exit21.dat", 1);
        TreasureBox chest = (TreasureBox) entity("宝箱");           // opened as the hero opens it
        Config hero = hero();
        // Stands 16 pixels below the chest with direction 0 and presses FIRE, so the chest opens
        // by its own script.
        hero.setPosition(chest.x, chest.y + 16);
        hero.setDirection(0);
        Phone.press(Phone.FIRE);
        Phone.untilIdle(-1);
        // State 7 and one item 60 show that the chest's script ran.
        assertEquals(7, chest.state);
        assertEquals(1, hero.inventory.getCount(60));
        // Each saved field gets a distinct value so any field that is not written back shows up
        // after loading.
        hero.addLevels(2);
        hero.experience = 37;
        hero.gold = 4321;
        hero.gems = 3;
        hero.upgradeStones = 5;
        hero.divineStones = 2;
        hero.basicSkills[0].learned = true;                          // learned
        hero.equipped[0] = GameGlobals.items.getItemWithValue(15, 2);  // equipped as EquipScreen does it
        // computeStats then updateStats in this order, so maxHp and attack include the weapon
        // before they are recorded.
        hero.equipped[0].computeStats(true);
        hero.updateStats();
        hero.inventory.addItem(0, 3);
        // getItemWithValue's second argument reads back one higher: value 2 gives getLevel 3
        // below, and value 4 is counted at 5.
        hero.inventory.addItem(GameGlobals.items.getItemWithValue(1, 4), 1);
        hero.hp = hero.maxHp - 7;
        hero.mp = 1;
        hero.quests.addElement(GameGlobals.missions.getTask(1));
        GameGlobals.missions.getTask(2).done = true;
        stats().set("野狼", 2);
        StoryManager.getInstance().cards[0].active = true;
        entity("老者").setPosition(120, 72);
        hero.setPosition(200, 150);
        int level = hero.level, maxHp = hero.maxHp, attack = hero.getAttackTotal();
        assertEquals("存档成功", saveFromTheSystemTab(1));
        // Changed after saving so that reading them true again proves they came from the slot, not
        // from memory.
        GameGlobals.missions.getTask(2).done = false;
        StoryManager.getInstance().cards[0].active = false;

        toTitle();
        load(1);
        hero = hero();
        assertEquals(1, screen().stageId);
        assertEquals(200, hero.x);
        assertEquals(150, hero.y);
        assertEquals(level, hero.level);
        assertEquals(37, hero.experience);
        assertEquals(maxHp, hero.maxHp);
        assertEquals(maxHp - 7, hero.hp);
        assertEquals(1, hero.mp);
        assertEquals(4321, hero.gold);
        assertEquals(3, hero.gems);
        assertEquals(5, hero.upgradeStones);
        assertEquals(2, hero.divineStones);
        assertTrue(hero.basicSkills[0].learned);
        assertFalse(hero.basicSkills[1].learned);
        assertEquals(15, hero.equipped[0].typeId);
        assertEquals(3, hero.equipped[0].getLevel());
        assertEquals(attack, hero.getAttackTotal());
        assertEquals(3, hero.inventory.getCount(0));
        assertEquals(1, hero.inventory.getCount(GameGlobals.items.getItem(1), 5));
        assertEquals(1, hero.inventory.getCount(60));
        assertEquals(1, hero.quests.size());
        assertEquals(1, ((SaveSlot) hero.quests.elementAt(0)).id);
        assertTrue(GameGlobals.missions.getTask(2).done);
        assertEquals(2, stats().get("野狼"));
        assertTrue(StoryManager.getInstance().cards[0].active);
        assertEquals(120, entity("老者").x);
        assertEquals(72, entity("老者").y);
        assertEquals(7, ((TreasureBox) entity("宝箱")).state);
        assertTrue(GameGlobals.game.saves.loadStage(2));          // the second map's state came with the slot
        GameGlobals.game.saves.currentStage = 1;
        // The loaded hero must be the one receiving input.
        assertSame(hero, GameGlobals.game.input.listener);
    }

    @Test
    public void aBossOnTheMapRefusesTheSaveAndAStoryScriptsSaveCommandSaves() throws Exception {
        Phone.run("savepoint.dat");                                 // the save point: cmd 54
        assertEquals("储存完毕", Phone.shown(box()));
        Phone.untilIdle(-1);
        assertTrue(GameGlobals.game.saves.saveNames[0].startsWith("等级:" + hero().level + " 地点:"));
        RecordStore slot = RecordStore.openRecordStore("fusys", false);
        // Record 12 of the fusys store holds 1 after the save command.
        assertEquals(1, slot.getRecord(12)[0]);
        slot.closeRecordStore();

        String before = GameGlobals.game.saves.saveNames[2];
        // Putting the elder in boss slot 0 makes the map count as having a boss; finally clears it
        // so later tests can save.
        screen().setBossSlot((Monster) entity("老者"), 0);         // a boss on the map
        try {
            assertEquals("有BOSS存在的场景不能进行存档", saveFromTheSystemTab(2));
        } finally {
            screen().bosses[0] = null;
        }
        // assertSame shows slot 2's name string was not replaced, so nothing was written.
        assertSame(before, GameGlobals.game.saves.saveNames[2]);
    }

    @Test
    public void eachMapKeepsItsOwnSnapshotAndAnEmptiedMapStaysEmpty() throws Exception {
        SaveManager saves = GameGlobals.game.saves;
        Phone.leaveBy("exit12.dat", 2);
        // Entities on map 2 minus the hero, plus those off the map, is the count expected as the
        // first short of map 2's snapshot.
        int onMap2 = GameGlobals.game.objects.entities.size() - 1 + GameGlobals.game.offMapEntities.size();
        Phone.leaveBy("exit21.dat", 1);                             // map 2 written in record 1, segment 2
        assertTrue(saves.loadStage(2));
        assertEquals(onMap2, saves.snapshot.getStream().readShort());
        // Stage 4 was never visited, so there is no snapshot for it.
        assertFalse(saves.loadStage(4));
        saves.currentStage = 1;                                      // loadStage moved it
        java.util.Vector gone = new java.util.Vector();             // a map whose people all left
        // Copied first so the removals below do not change the Vector being enumerated.
        for (java.util.Enumeration all = GameGlobals.game.objects.entities.elements(); all.hasMoreElements();) {
            gone.addElement(all.nextElement());
        }
        gone.removeElement(hero());
        for (int i = 0; i < gone.size(); i++) {
            GameGlobals.game.objects.removeEntity(((GameObject2) gone.elementAt(i)).name);
        }
        Phone.leaveBy("exit12.dat", 2);                             // map 1 written before segment 2
        Phone.leaveBy("exit21.dat", 1);
        assertNull(entity("老者"));                                  // its snapshot, not its script again
        assertTrue(saves.loadStage(2));
        // Map 2's snapshot is unchanged by map 1's being written.
        assertEquals(onMap2, saves.snapshot.getStream().readShort());
        saves.currentStage = 1;
        // Restores everyone so later tests find the elder and the other entities.
        for (int i = 0; i < gone.size(); i++) {
            GameGlobals.game.objects.addEntity((GameObject2) gone.elementAt(i));
        }
    }

    @Test
    public void anEmptySlotIsRefusedAndANewGameStartsWithoutTheEarlierMapStates() throws Exception {
        RecordStore.deleteRecordStore("fuply2");
        // With the fuply2 store deleted, loadSlot(2) reports false.
        assertFalse(GameGlobals.game.saves.loadSlot(2));
        entity("老者").setPosition(100, 100);
        Phone.leaveBy("exit12.dat", 2);
        Phone.leaveBy("exit21.dat", 1);
        // The moved elder is still at 100 after leaving and returning, so map 1 came from its
        // snapshot.
        assertEquals(100, entity("老者").x);
        toTitle();
        Phone.newGame();
        // A new game puts him back at 12 * 16 + 8 = 200 and drops the snapshots of both maps.
        assertEquals(12 * 16 + 8, entity("老者").x);
        assertFalse(GameGlobals.game.saves.loadStage(1));
        assertFalse(GameGlobals.game.saves.loadStage(2));
        GameGlobals.game.saves.currentStage = 1;
    }
}
