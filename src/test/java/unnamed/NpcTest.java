/*
 * Talks to the elder on the first map, checks the script's branching on his answers, and opens the
 * map's chest. It also evaluates ConditionExpr on hand-built bytes. waitFor polls Phone.box until
 * a widget of the wanted class shows. answerTheElder presses FIRE through the greeting until the
 * answer list appears, then picks an entry. The class shares one game, and each test either resets
 * the quests, slot and variables it depends on or leaves the game idle with Phone.untilIdle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.box;
import static unnamed.Phone.hero;
import static unnamed.Phone.stats;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class NpcTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
    }

    /**
     * isInstance is false for null, so a closed box keeps the wait going. After 5000 ms the wait
     * fails.
     */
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
        Phone.talkToTheElder();
        waitFor(SpeechBox.class);
        // Each FIRE either completes the shown page or moves to the next, until the answer list
        // replaces the speech.
        while (!(box() instanceof ListMenu)) {
            Phone.press(Phone.FIRE);
        }
        for (int i = 0; i < n; i++) {
            Phone.gameKey(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void theElderTalksPageByPageThenGivesASwordToEquipAndAQuest() throws Exception {
        // Clearing the quests, the weapon slot and the "老者赠剑" variable makes the talk take its
        // gift branch.
        hero().quests.removeAllElements();
        hero().equipped[0] = null;
        stats().set("老者赠剑", 0);
        Phone.talkToTheElder();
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
        // The sword of type 15 goes straight to the slot and not into the bag.
        assertEquals(15, hero().equipped[0].typeId);
        assertEquals(0, hero().inventory.getCount(15));
        assertEquals("获得任务驱逐野狼", Phone.shown(waitFor(TextPage.class)));
        Phone.press(Phone.FIRE);
        assertEquals("获得任务前往郊外", Phone.shown(waitFor(TextPage.class)));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.shown(waitFor(TextPage.class)).startsWith("老者：这把铁剑你拿去防身。"));
        Phone.untilIdle(-1);
        // The two quests are added in order, ids 1 then 2.
        assertEquals(1, ((SaveSlot) hero().quests.elementAt(0)).id);
        assertEquals(2, ((SaveSlot) hero().quests.elementAt(1)).id);
    }

    @Test
    public void theElderSellsThroughHisShopCommand() throws Exception {
        answerTheElder(1);                                 // 买卖
        TradeScreen shop = (TradeScreen) waitFor(TradeScreen.class);
        int[] ids = (int[]) Phone.get(shop, "itemIds");
        // The shop's private itemIds, in the order the elder's command lists them.
        assertEquals("[0, 3, 4, 2, 1]", java.util.Arrays.toString(ids));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.untilIdle(-1);
    }

    @Test
    public void theAnswerIsKeptInAVariableAndTheScriptBranchesOnIt() throws Exception {
        answerTheElder(2);                                 // 告辞
        assertEquals("一路小心。", said(waitFor(SpeechBox.class)));
        // The picked index, 2, is kept in the variable "老者选择".
        assertEquals(2, stats().get("老者选择"));
        Phone.untilIdle(-1);
    }

    private static int eval(ByteArrayOutputStream expr) throws Exception {
        // The bytes are read into ConditionExpr by load, and getValue gives the result as 1 or 0.
        ByteReader in = new ByteReader();
        in.setData(expr.toByteArray());
        ConditionExpr condition = new ConditionExpr();
        condition.load(in);
        return condition.getValue();
    }

    /** An expression: operand, operator, operand; an operand is its type and payload (ConditionExpr.createOperand). */
    private static ByteArrayOutputStream expr(Object left, int op, Object right) throws Exception {
        // The layout is the left operand, a short operator code, then the right operand.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        operand(out, left);
        out.writeShort(op);
        operand(out, right);
        return bytes;
    }

    private static void operand(DataOutputStream out, Object o) throws Exception {
        // Type 0 is an int, type 1 a UTF string (a variable name) and type 2 a nested expression.
        // Raw bytes are written as they are, with their own type.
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
        // Each operator's answers for the four pairs are joined into one string. For operator 2,
        // "1000" means only 0 < 2 holds.
        int[][] pairs = {{0, 2}, {2, 2}, {3, 0}, {0, 0}};
        String[] expected = {"0101", "1010", "1000", "1101", "0010", "0111", "0100", "1110"}; // == != < <= > >= && ||
        for (int op = 0; op < 8; op++) {
            StringBuffer got = new StringBuffer();
            for (int i = 0; i < pairs.length; i++) {
                got.append(eval(expr(pairs[i][0], op, pairs[i][1])));
            }
            assertEquals("operator " + op, expected[op], got.toString());
        }
        stats().set("甲", 5);
        assertEquals(1, eval(expr("甲", 0, 5)));
        // An unknown variable compares equal to 0.
        assertEquals(1, eval(expr("无此变量", 0, 0)));
        // With 甲 = 5, (甲 > 3) && (甲 < 9) gives 1.
        assertEquals(1, eval(expr(expr("甲", 4, 3), 6, expr("甲", 2, 9))));
        byte[] times2 = {0, 4, 0, 1, 0, 3, (byte) 0xe7, (byte) 0x94, (byte) 0xb2, 0, 2, 0, 0, 0, 0, 0, 2}; // 甲 * 2
        assertEquals(1, eval(expr(times2, 0, 10)));
        SaveSlot wolves = GameGlobals.missions.getTask(1);
        // The quest's done flag is set for the check and then put back.
        boolean done = wolves.done;
        wolves.done = true;
        assertEquals(1, eval(expr(new byte[] {0, 3, 0, 1}, 0, 1)));                // quest 1 done
        wolves.done = done;
        hero().inventory.addItem(0, 2);
        assertEquals(1, eval(expr(new byte[] {0, 6, 0, 0, 2}, 0, 1)));             // at least 2 of item 0
        hero().inventory.remove(0, 2);
        assertEquals(0, eval(expr(new byte[] {0, 7, 0, 0, 0, 99}, 0, 1)));         // level 99 reached
    }

    @Test
    public void theChestStopsTheHeroOpensGivesItsJadeAndStaysOpenWhenHeComesBack() throws Exception {
        TreasureBox chest = (TreasureBox) GameGlobals.game.objects.getEntity("宝箱");
        int jade = hero().inventory.getCount(60);
        // The position is given in pixels, at the centre of a 16-pixel tile.
        hero().setPosition(16 * 16 + 8, 12 * 16 + 8);
        Phone.hold(Phone.RIGHT, 2000);                     // up the map, into the chest
        assertTrue(hero().y > chest.y);
        Phone.press(Phone.FIRE);
        Phone.untilIdle(-1);
        // An opened chest is in state 7 and draws with its open sprite set.
        assertEquals(7, chest.state);
        assertSame(chest.openBehavior, chest.spriteSet);
        assertEquals(jade + 1, hero().inventory.getCount(60));
        Phone.press(Phone.FIRE);                           // open: the box stays up after the key is let go
        assertEquals("宝箱里空空如也。", Phone.shown(box()));
        Phone.untilIdle(-1);
        assertEquals(jade + 1, hero().inventory.getCount(60));
        // Leaving the map and coming back reloads the chest, which must still be open.
        Phone.leaveBy("exit12.dat", 2);
        Phone.leaveBy("exit21.dat", 1);
        chest = (TreasureBox) GameGlobals.game.objects.getEntity("宝箱");
        assertEquals(7, chest.state);
        assertSame(chest.openBehavior, chest.spriteSet);
    }
}
