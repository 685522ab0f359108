package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class NpcTest {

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

    /** The box the screen shows (speech, list, notice, question, shop), or null. */
    private static Widget box() {
        Widget w = GameGlobals.game.currentScreen.overlay;
        return w != null && w.visible ? w : null;
    }

    private static Widget waitFor(final Class type) throws Exception {
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return type.isInstance(box());
            }
        }, 5000);
        return box();
    }

    private static String said(Widget speech) throws Exception {
        return new String((char[]) Phone.get(speech, "text"));
    }

    /** Pages through the elder's greeting and picks the n-th answer of his list. */
    private static void answerTheElder(int n) throws Exception {
        hero().setPosition(11 * 16 + 8, 14 * 16 + 8);
        hero().setDirection(3);
        Phone.press(Phone.FIRE);
        waitFor(SpeechBox.class);
        while (!(box() instanceof ListMenu)) {
            Phone.press(Phone.FIRE);
        }
        for (int i = 0; i < n; i++) {
            Phone.gameKey(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    private static void untilIdle() throws Exception {
        Phone.waitFor(new Phone.Check() {
            public boolean holds() throws Exception {
                if (box() != null && !(box() instanceof TimedPopup)) {
                    Phone.press(Phone.FIRE);
                }
                return Phone.idle() && box() == null;
            }
        }, 10000);
    }

    @Test
    public void theElderTalksPageByPageThenGivesASwordToEquipAndAQuest() throws Exception {
        hero().setPosition(5 * 16 + 8, 12 * 16 + 8);
        hero().quests.removeAllElements();
        hero().equipped[0] = null;
        stats().set("老者赠剑", 0);
        while (hero().y < 14 * 16 + 4) {
            Phone.hold(Phone.LEFT, 60);                    // the game turns it: down the map
        }
        Phone.hold(Phone.DOWN, 3000);                      // east, up to the elder, who stops the hero
        assertEquals(11 * 16 + 8, hero().x);
        Phone.press(Phone.FIRE);
        SpeechBox speech = (SpeechBox) waitFor(SpeechBox.class);
        assertEquals("老者", Phone.get(speech, "speaker"));
        assertTrue(said(speech).startsWith("少侠请留步。"));
        assertEquals(0, ((Integer) Phone.get(speech, "firstLine")).intValue());
        while (((Integer) Phone.get(speech, "firstLine")).intValue() == 0) {
            Phone.press(Phone.FIRE);                       // the whole page first, then the next one
        }
        assertSame(speech, box());
        assertEquals(3, ((Integer) Phone.get(speech, "firstLine")).intValue());
        while (!(box() instanceof ListMenu)) {
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.FIRE);                           // 讨教
        assertEquals("获得了铁剑是否装备？", Phone.shown(waitFor(YesNoDialog.class)));
        Phone.press(Phone.FIRE);                           // yes
        assertEquals(15, hero().equipped[0].typeId);
        assertEquals(0, hero().inventory.getCount(15));
        assertEquals("获得任务驱逐野狼", Phone.shown(waitFor(TextPage.class)));
        Phone.press(Phone.FIRE);
        assertEquals("获得任务前往郊外", Phone.shown(waitFor(TextPage.class)));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.shown(waitFor(TextPage.class)).startsWith("老者：这把铁剑你拿去防身。"));
        untilIdle();
        assertEquals(1, ((SaveSlot) hero().quests.elementAt(0)).id);
        assertEquals(2, ((SaveSlot) hero().quests.elementAt(1)).id);
    }

    @Test
    public void theElderSellsThroughHisShopCommand() throws Exception {
        answerTheElder(1);                                 // 买卖
        TradeScreen shop = (TradeScreen) waitFor(TradeScreen.class);
        int[] ids = (int[]) Phone.get(shop, "itemIds");
        assertEquals("[0, 3, 4, 2, 1]", java.util.Arrays.toString(ids));
        Phone.press(Phone.RIGHT_SOFT);
        untilIdle();
    }

    @Test
    public void theAnswerIsKeptInAVariableAndTheScriptBranchesOnIt() throws Exception {
        answerTheElder(2);                                 // 告辞
        assertEquals("一路小心。", said(waitFor(SpeechBox.class)));
        assertEquals(2, stats().get("老者选择"));
        untilIdle();
        stats().set("老者赠剑", 1);                         // the sword was given: 讨教 goes on past the gift
        int quests = hero().quests.size();
        answerTheElder(0);
        assertTrue(said(waitFor(SpeechBox.class)).startsWith("野狼就在村东的郊外"));
        untilIdle();
        assertEquals(0, stats().get("老者选择"));
        assertEquals(quests, hero().quests.size());
    }

    private static int eval(ByteArrayOutputStream expr) throws Exception {
        ByteReader in = new ByteReader();
        in.setData(expr.toByteArray());
        ConditionExpr condition = new ConditionExpr();
        condition.load(in);
        return condition.getValue();
    }

    /** An expression: operand, operator, operand; an operand is its type and payload (ConditionExpr.createOperand). */
    private static ByteArrayOutputStream expr(Object left, int op, Object right) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        operand(out, left);
        out.writeShort(op);
        operand(out, right);
        return bytes;
    }

    private static void operand(DataOutputStream out, Object o) throws Exception {
        if (o instanceof Integer) {
            out.writeShort(0);
            out.writeInt(((Integer) o).intValue());
        } else if (o instanceof String) {
            out.writeShort(1);
            out.writeUTF((String) o);
        } else if (o instanceof ByteArrayOutputStream) {
            out.writeShort(2);
            out.write(((ByteArrayOutputStream) o).toByteArray());
        } else {
            out.write((byte[]) o);                         // any other operand, type included
        }
    }

    @Test
    public void conditionsCompareAndCombineTheirOperands() throws Exception {
        int[][] pairs = {{0, 2}, {2, 2}, {3, 0}, {0, 0}};
        String[] expected = {"0101", "1010", "1000", "1101", "0010", "0111", "0100", "1110"}; // == != < <= > >= && ||
        for (int op = 0; op < 8; op++) {
            StringBuffer got = new StringBuffer();
            for (int i = 0; i < pairs.length; i++) {
                got.append(eval(expr(new Integer(pairs[i][0]), op, new Integer(pairs[i][1]))));
            }
            assertEquals("operator " + op, expected[op], got.toString());
        }
        stats().set("甲", 5);
        assertEquals(1, eval(expr("甲", 0, new Integer(5))));
        assertEquals(1, eval(expr("无此变量", 0, new Integer(0))));
        assertEquals(1, eval(expr(expr("甲", 4, new Integer(3)), 6, expr("甲", 2, new Integer(9)))));
        assertEquals(0, eval(expr(expr("甲", 4, new Integer(3)), 6, expr("甲", 2, new Integer(5)))));
        byte[] times2 = {0, 4, 0, 1, 0, 3, (byte) 0xe7, (byte) 0x94, (byte) 0xb2, 0, 2, 0, 0, 0, 0, 0, 2}; // 甲 * 2
        assertEquals(1, eval(expr(times2, 0, new Integer(10))));
        SaveSlot wolves = GameGlobals.sound.getTask(1);
        boolean done = wolves.done;
        wolves.done = true;
        assertEquals(1, eval(expr(new byte[] {0, 3, 0, 1}, 0, new Integer(1))));       // quest 1 done
        wolves.done = done;
        int potions = hero().inventory.getCount(0);
        byte[] twoPotions = {0, 6, 0, 0, 2};                                       // at least 2 of item 0
        assertEquals(potions >= 2 ? 1 : 0, eval(expr(twoPotions, 0, new Integer(1))));
        hero().inventory.addItem(0, 2);
        assertEquals(1, eval(expr(twoPotions, 0, new Integer(1))));
        hero().inventory.remove(0, 2);
        assertEquals(0, eval(expr(new byte[] {0, 7, 0, 0, 0, 99}, 0, new Integer(1))));  // level 99 reached
    }

    @Test
    public void theChestStopsTheHeroOpensGivesItsJadeAndStaysOpenWhenHeComesBack() throws Exception {
        TreasureBox chest = (TreasureBox) GameGlobals.game.menu.getEntity("宝箱");
        int jade = hero().inventory.getCount(60);
        hero().setPosition(16 * 16 + 8, 12 * 16 + 8);
        Phone.hold(Phone.RIGHT, 2000);                     // up the map, into the chest
        assertTrue(hero().y > chest.y);
        Phone.press(Phone.FIRE);
        untilIdle();
        assertEquals(7, chest.state);
        assertSame(chest.openBehavior, chest.spriteSet);
        assertEquals(jade + 1, hero().inventory.getCount(60));
        Phone.press(Phone.FIRE);                           // open: the box stays up after the key is let go
        assertEquals("宝箱里空空如也。", Phone.shown(box()));
        untilIdle();
        assertEquals(jade + 1, hero().inventory.getCount(60));
        leaveBy("exit12.dat", 2);
        leaveBy("exit21.dat", 1);
        chest = (TreasureBox) GameGlobals.game.menu.getEntity("宝箱");
        assertEquals(7, chest.state);
        assertSame(chest.openBehavior, chest.spriteSet);
        hero().setPosition(chest.x, chest.y + 20);
        hero().setDirection(0);
        Phone.press(Phone.FIRE);
        assertEquals("宝箱里空空如也。", Phone.shown(box()));
        untilIdle();
        assertNull(box());
    }

    private static void leaveBy(String exit, final int stage) throws Exception {
        Script script = ArchiveHolder.openArchive(exit);
        GameGlobals.game.currentScreen.session = script;
        script.runCommands();
        Phone.waitFor(new Phone.Check() {
            public boolean holds() throws Exception {
                if (box() != null) {
                    Phone.press(Phone.FIRE);               // a quest finished on the way
                }
                return GameGlobals.game.currentScreen.stageId == stage && Phone.idle();
            }
        }, 10000);
    }
}
