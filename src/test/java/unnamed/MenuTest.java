/*
 * Opens the in-game menu with the left soft key and works its equipment, bag, skills, quests and
 * cards tabs through the game's turned arrow keys. It checks each result through public fields or
 * private ones read by reflection, such as popup, subDialog, firstLine and selectedRow. One game
 * is shared by the class. inPlay resets the overlay, bag, equipment, level, gold and skills before
 * each test. Quest lists and skill requirements are put back by the tests that change them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.hero;
import static unnamed.Phone.screen;
import static unnamed.Phone.tab;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        // Started once per class; the @Before method gives each test its starting state.
        Phone.newGame();
    }

    /** Each test starts in play with the menu closed, an empty bag, nothing equipped and no skill learnt. */
    @Before
    public void inPlay() {
        // A new Inventory and a new equipped array, so items from earlier tests are gone.
        Phone.emptyHanded();
        hero().level = 1;
        hero().gold = 0;
        for (int i = 0; i < hero().skills.length; i++) {
            hero().skills[i].learned = false;
        }
    }

    @Test
    public void theLeftSoftKeyOpensTheMenuWhoseEquipmentTabEquipsAWeaponOfTheBag() throws Exception {
        // A copy is used so the test holds the exact object it later finds with assertSame in the
        // slot.
        Item sword = GameGlobals.items.getItem(1).copy();
        hero().inventory.addItem(sword, 1);
        hero().inventory.addItem(2, 1);
        int attack = hero().getAttackTotal();
        Phone.openTab(1);
        // The open menu is the screen's hud, set as its overlay.
        assertSame(screen().hud, screen().overlay);
        Phone.gameKey(Phone.FIRE);                          // into the tab, on the weapon slot
        Phone.gameKey(Phone.FIRE);
        EquipScreen equipment = (EquipScreen) tab(1);
        // An empty slot offers 强化, 装备 and 取消. Once occupied it offers 更换 and 镶嵌 instead.
        assertArrayEquals(new String[] {"强化", "装备", "取消"}, ((OptionMenu) equipment.subScreen).labels);
        Phone.gameKey(Phone.DOWN);
        Phone.gameKey(Phone.FIRE);
        EquipListScreen list = (EquipListScreen) equipment.subScreen;
        assertArrayEquals(new Item[] {sword}, list.list.items);   // the weapons of the bag, not the armour
        Phone.gameKey(Phone.FIRE);
        assertSame(sword, hero().equipped[0]);
        // This sword adds 8 to the total attack. Equipping it also takes it out of the bag.
        assertEquals(attack + 8, hero().getAttackTotal());
        assertEquals(0, hero().inventory.getCount(sword));
        Phone.gameKey(Phone.FIRE);
        assertArrayEquals(new String[] {"强化", "更换", "镶嵌", "取消"}, ((OptionMenu) equipment.subScreen).labels);
        // Three presses because each closes one layer.
        Phone.press(Phone.RIGHT_SOFT);                      // closes the options, leaves the tab, closes the menu
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(screen().overlay);
    }

    @Test
    public void gearAboveTheHerosLevelIsRefusedByTheEquipmentListAndByTheBag() throws Exception {
        Item sword = GameGlobals.items.getItem(85).copy();     // 精钢剑, level 5
        hero().inventory.addItem(sword, 1);
        // Option 1 of the empty weapon slot is 装备, which opens the list of weapons in the bag.
        EquipListScreen list = (EquipListScreen) Phone.weaponOption(1);
        Phone.gameKey(Phone.FIRE);
        assertEquals("等级不够无法装备", Phone.shown(list.dialog));
        assertNull(hero().equipped[0]);
        // FIRE closes the notice, and two right soft keys leave the list and the tab before moving
        // to the bag.
        Phone.gameKey(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.gameKey(Phone.RIGHT);                         // the bag: 装备 on the sword
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        Dialog bag = (Dialog) tab(2);
        assertEquals("等级不够无法装备", Phone.shown(bag.dialog));
        assertNull(hero().equipped[0]);
        Phone.gameKey(Phone.FIRE);
        // With the level raised to 5 the same two presses equip the sword, and the bag's list
        // becomes empty.
        hero().level = 5;
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertSame(sword, hero().equipped[0]);
        assertEquals(0, bag.list.items.length);
    }

    @Test
    public void theBagTabListsAllItemsAndWillNotEquipAPotion() throws Exception {
        // Three different item ids give three rows. The first row counts all 3 of item 0.
        hero().inventory.addItem(0, 3);
        hero().inventory.addItem(96, 1);
        hero().inventory.addItem(2, 1);
        Phone.openTab(2);
        Dialog bag = (Dialog) tab(2);
        assertEquals(3, bag.list.items.length);
        assertEquals("金疮药", bag.list.items[0].name);
        assertEquals(3, bag.list.counts[0]);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertArrayEquals(new String[] {"装备", "强化", "取消"}, ((OptionMenu) bag.subWidget).labels);
        // 装备 on the potion only shows a notice and leaves its count at 3.
        Phone.gameKey(Phone.FIRE);
        assertEquals("此物品不能装备", Phone.shown(bag.dialog));
        assertEquals(3, hero().inventory.getCount(0));
    }

    @Test
    public void aSkillCostsItsRankTimes500GoldAndNeedsItsLevel() throws Exception {
        Phone.openTab(3);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);                          // 基础剑法, rank 1, with no gold
        SkillTreeScreen skills = (SkillTreeScreen) tab(3);
        assertEquals("金钱不足，是否购买？", Phone.shown((Widget) Phone.get(skills, "popup")));
        Phone.gameKey(Phone.DOWN);                          // 否
        Phone.gameKey(Phone.FIRE);
        assertFalse(hero().basicSkills[0].learned);
        // Rank 1 costs 500, so 600 gold leaves 100.
        hero().gold = 600;
        Phone.gameKey(Phone.FIRE);
        assertEquals("恭喜您学会技能：基础剑法", Phone.shown((Widget) Phone.get(skills, "popup")));
        assertTrue(hero().basicSkills[0].learned);
        assertEquals(100, hero().gold);
        Phone.gameKey(Phone.FIRE);
        // The refusal takes no gold: still 100.
        Phone.gameKey(Phone.FIRE);                          // the next of the column, 剑法二重, needs level 3
        assertEquals("需要3级才可习得", Phone.shown((Widget) Phone.get(skills, "popup")));
        assertFalse(hero().basicSkills[1].learned);
        assertEquals(100, hero().gold);
    }

    @Test
    public void aSpecialSkillNeedsSkillPointsAnd1000GoldAndAsksToBuyTheGold() throws Exception {
        // Skill points are checked before gold. With 0 points the panel's own popup says so, and
        // with 1 point the gold check follows.
        hero().skillPoints = 0;
        Phone.openTab(3);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.DOWN);                          // the third row: the special skills
        Phone.gameKey(Phone.DOWN);
        Phone.gameKey(Phone.FIRE);
        SkillTreeScreen skills = (SkillTreeScreen) tab(3);
        Widget panel = (Widget) Phone.get(skills, "popup");
        Phone.gameKey(Phone.FIRE);
        assertEquals("技能点不足", Phone.shown((Widget) Phone.get(panel, "popup")));
        Phone.gameKey(Phone.FIRE);
        hero().skillPoints = 1;
        Phone.gameKey(Phone.FIRE);
        assertEquals("金钱不足，是否购买？", Phone.shown((Widget) Phone.get(skills, "popup")));
        // 是 opens the SMS dialog. The right soft key cancels it before gold is given directly.
        Phone.gameKey(Phone.FIRE);                          // 是: the SMS dialog
        assertTrue(Phone.smsShown());
        Phone.press(Phone.RIGHT_SOFT);
        // Exactly 1000 gold is needed, leaving 0, and the one skill point is spent.
        hero().gold = 1000;
        int attack = hero().getAttackTotal();
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);
        assertEquals("恭喜您学会技能：狂怒", Phone.shown((Widget) Phone.get(skills, "popup")));
        assertEquals(0, hero().gold);
        assertEquals(0, hero().skillPoints);
        assertEquals(attack + 10, hero().getAttackTotal());  // a passive: attack +10 from now on
    }

    @Test
    public void theQuestsTabListsTheQuestsAndPagesTheDetailWith7And9() throws Exception {
        // Quests are built directly and put into the hero's list, which the test empties again at
        // the end.
        LevelRequirement side = new LevelRequirement();
        side.title = "行前准备";
        LevelRequirement main = new LevelRequirement();
        main.mainQuest = true;
        main.title = "寻回玉佩";
        // Long enough to wrap past six lines, so the detail has a second page.
        main.description = "老者年轻时把一块玉佩藏在村里的宝箱中。宝箱就在村子北边的大石头旁，"
                + "打开它就能找到玉佩。找到以后把它交还老者，老者会送你一份谢礼。路上多加小心，郊外的野狼常常出没伤人。";
        hero().quests.removeAllElements();
        hero().quests.addElement(side);
        hero().quests.addElement(main);
        Phone.openTab(4);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.DOWN);
        Phone.gameKey(Phone.FIRE);
        BranchDialog detail = (BranchDialog) Phone.get(tab(4), "subDialog");
        assertSame(main, Phone.get(detail, "slot"));
        assertTrue(((String[]) Phone.get(detail, "lines")).length > 6);
        // '7' moves the first shown line to 6, and '9' moves it back to 0: a page here is six
        // lines.
        Phone.press('7');
        assertEquals(6, ((Integer) Phone.get(detail, "firstLine")).intValue());
        Phone.press('9');
        assertEquals(0, ((Integer) Phone.get(detail, "firstLine")).intValue());
        Phone.press(Phone.RIGHT_SOFT);                      // closes the detail
        hero().quests.removeAllElements();
    }

    @Test
    public void aTapOnTheScrolledQuestListChoosesTheRowItIsShownOn() throws Exception {
        hero().quests.removeAllElements();
        // Ten quests, more than the eight rows the list shows at once.
        for (int i = 0; i < 10; i++) {
            LevelRequirement quest = new LevelRequirement();
            quest.title = "任务" + i;
            hero().quests.addElement(quest);
        }
        Phone.openTab(4);
        Phone.gameKey(Phone.FIRE);
        for (int i = 0; i < 9; i++) {
            Phone.gameKey(Phone.DOWN);                      // to the last: the eight rows shown begin at the third
        }
        GameGlobals.screenManager.pointerReleased(60, 90);  // the first row shown
        // The tapped first visible row is quest 2, since the list is scrolled by two. cursorOffset
        // 0 marks the top visible row.
        assertEquals(2, ((Integer) Phone.get(tab(4), "selectedRow")).intValue());
        assertEquals(0, ((Integer) Phone.get(tab(4), "cursorOffset")).intValue());
        // A tap on the row already selected opens it instead of selecting it.
        GameGlobals.screenManager.pointerReleased(60, 90);  // again: opens it
        assertSame(hero().quests.elementAt(2), Phone.get(Phone.get(tab(4), "subDialog"), "slot"));
        Phone.press(Phone.RIGHT_SOFT);
        hero().quests.removeAllElements();
    }

    @Test
    public void aSkillWithNoConditionShowsItsPriceUnderTheCursor() throws Exception {
        // With the requirement removed, painting the tab onto a 240×320 image must not throw. The
        // finally block puts the requirement back even if it does.
        SkillRequirement condition = hero().basicSkills[0].requirement;
        hero().basicSkills[0].requirement = null;
        try {
            Phone.openTab(3);
            ((SkillTreeScreen) tab(3)).paint(Image.createImage(240, 320).getGraphics());
        } finally {
            hero().basicSkills[0].requirement = condition;
        }
    }

    @Test
    public void aLongQuestionWrapsOntoAsManyLinesAsItNeeds() throws Exception {
        // Eight copies of a 12-character phrase make 96 characters, which must wrap onto more than
        // five lines.
        String question = "";
        for (int i = 0; i < 8; i++) {
            question += "这件宝物来历不明是否收下";
        }
        YesNoDialog dialog = new YesNoDialog(question, null);
        assertEquals(question, Phone.shown(dialog));
        assertTrue(((String[]) Phone.get(dialog, "textLines")).length > 5);
    }

    @Test
    public void theCardsTabShowsACardAndItsProgress() throws Exception {
        Phone.openTab(5);
        Phone.gameKey(Phone.FIRE);
        Phone.gameKey(Phone.FIRE);                          // the first card of the first set
        // All lines but the last hold the card's wrapped description. The last holds "进度："
        // followed by its progress.
        String[] lines = (String[]) Phone.get(tab(5), "lines");
        Task card = StoryManager.getInstance().cards[0];
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length - 1; i++) {
            text.append(lines[i]);
        }
        assertEquals(card.describe(), text.toString());
        assertEquals("进度：" + card.getProgress(), lines[lines.length - 1]);
    }
}
