/*
 * Drives the mall and its SMS billing dialog with simulated key presses, and reads the dialog's
 * private fields by reflection to check each outcome. One game is started for the whole class, so
 * every test shares the same hero, SaveData quota and SmsDialog instance, and puts back the gold,
 * used count, networkFailCount or cost object it changes. buy opens the mall when it is not
 * showing, steps the selection to an index and confirms it. state, text and waitForState then
 * follow the dialog through its numbered states. The tests assert them as 0 prompt, 1 sending, 2
 * sent, 3 failure, 4 notice, 5 next prompt, 6 question and 7 message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.hero;
import static unnamed.Phone.screen;
import static unnamed.Phone.stats;

import javax.microedition.io.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

public class MallTest {

    @BeforeClass
    public static void start() throws Exception {
        // The hero this creates is the object the tests later compare with assertSame, to check
        // that no purchase path replaced it.
        Phone.newGame();
    }

    private static SmsDialog sms() {
        return SmsDialog.getInstance();
    }

    private static int state() throws Exception {
        // The dialog's state is a private field, so it is read through Phone.get, which searches
        // the class and its superclasses.
        return ((Integer) Phone.get(sms(), "state")).intValue();
    }

    private static String text() {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < sms().lines.length; i++) {
            all.append(sms().lines[i]);
        }
        return all.toString();
    }

    /** The right soft key opens the mall; the item is chosen with the keys (the game turns them: LEFT is down). */
    private static MenuScreen buy(int item) throws Exception {
        // After a cancelled or failed purchase the mall stays open. Pressing the right soft key
        // again would close it, as closeMall does, so the key is pressed only when no mall is
        // visible.
        if (!(screen().overlay instanceof MenuScreen) || !screen().overlay.visible) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        MenuScreen mall = (MenuScreen) screen().overlay;
        int at;
        // Re-reads the private selectedIndex after each press. Phone LEFT moves the selection to a
        // higher index, so going from 0 to item 5 takes five LEFT presses.
        while ((at = ((Integer) Phone.get(mall, "selectedIndex")).intValue()) != item) {
            Phone.press(at < item ? Phone.LEFT : Phone.RIGHT);
        }
        // The mall is returned so a caller can check it is still the overlay once the dialog
        // closes.
        Phone.press(Phone.FIRE);
        return mall;
    }

    private static void waitForState(final int wanted) throws Exception {
        // The send's answer arrives on another thread, so the state is polled every 50 ms. After
        // 5000 ms Phone.waitFor throws an AssertionError.
        Phone.waitFor(new Phone.Check() {
            public boolean holds() throws Exception {
                return state() == wanted;
            }
        }, 5000);
    }

    private static void closeMall() throws Exception {
        if (screen().overlay instanceof MenuScreen && screen().overlay.visible) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void aMallPurchaseThatTheStandInRefusesGivesNothingAndTheGameGoesOn() throws Exception {
        Config hero = hero();
        // Snapshot of what a purchase could change, compared again after the refused purchase.
        int gold = hero.gold, hp = hero.hp, potions = hero.inventory.getCount(82);
        MenuScreen mall = buy(0);                                     // 购买怒气药水
        assertTrue(Phone.smsShown());
        assertEquals(0, state());
        assertEquals("怒气药水", sms().lines[0]);                      // the title from /sms.fs, then the stand-in's prompt
        assertTrue(text().indexOf("左软键发送") > 0);
        // The left soft key sends. The failure text only appears once the asynchronous answer
        // comes back, hence the wait for state 3.
        Phone.press(Phone.LEFT_SOFT);
        waitForState(3);
        assertTrue(text().startsWith("短信发送失败"));
        Phone.press(Phone.FIRE);
        assertFalse(Phone.smsShown());
        assertSame(mall, screen().overlay);                            // back in the mall, not at "游戏结束"
        closeMall();
        assertSame(hero, hero());
        assertEquals(gold, hero.gold);
        assertEquals(hp, hero.hp);
        assertEquals(potions, hero.inventory.getCount(82));
        // A refused payment is not counted in networkFailCount.
        assertEquals(0, screen().networkFailCount);
        int y = hero.y;
        // Phone LEFT is turned into down by the game, so a hero that still takes input ends with a
        // larger y.
        Phone.hold(Phone.LEFT, 500);                                   // the game goes on: the hero walks
        assertTrue(hero.y > y);
        assertSame(hero, hero());
    }

    @Test
    public void whatIsBoughtOrNotAllowedSaysSoAndCancelClosesThePrompt() throws Exception {
        Config hero = hero();
        Config.doubleExpFlag = 2;                                      // double EXP bought
        buy(5);
        // State 4 is a notice with no send step, and FIRE closes it.
        assertEquals(4, state());
        assertEquals("已经购买过了", text());
        Phone.press(Phone.FIRE);
        assertFalse(Phone.smsShown());
        // Reset so double EXP counts as not bought for the other purchases.
        Config.doubleExpFlag = 1;
        int exp = hero.experience;
        hero.experience = 1000000000;                                 // the top level
        buy(7);
        assertEquals(4, state());
        assertEquals("已经满级了，无法购买", text());
        Phone.press(Phone.FIRE);
        hero.experience = exp;
        // The item is added only for this check and removed right after, so the bag ends as it
        // began.
        hero.inventory.addItem(14, 1);                                 // the super equipment owned
        buy(2);
        assertEquals("已经购买过了", text());
        Phone.press(Phone.FIRE);
        hero.inventory.remove(14, 1);
        int gold = hero.gold;
        buy(4);                                                        // 获得金币, then cancel
        assertEquals(0, state());
        assertEquals("获得金币", sms().lines[0]);
        // The right soft key cancels the prompt: no SMS dialog, the mall still open and gold
        // unchanged.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Phone.smsShown());
        assertTrue(screen().overlay.visible);                          // still in the mall
        closeMall();
        assertEquals(gold, hero.gold);
        assertSame(hero, hero());
    }

    @Test
    public void theDialogFollowsTheSdksAnswers() throws Exception {
        // Saved so the end of the test can restore the quota and check that no stones were given.
        int used = SaveData.getInstance().used, stones = hero().divineStones;
        buy(9);                                                        // 获得神强化石
        // The sending state is forced directly. Releasing key -7, the right soft key, must leave
        // it at 1.
        sms().setState(1);                                             // "发送中...": every key is swallowed
        GameGlobals.canvas.keyReleased(-7);
        assertEquals(1, state());
        sms().remindProcess(1, 1, 0);                                  // one message of two sent: the next prompt
        assertEquals(5, state());
        // The used count is asserted to grow by 2 on this callback.
        assertEquals(used + 2, SaveData.getInstance().used);
        assertEquals("获得神强化石", sms().lines[0]);
        // Result code 3 with text split by "|" gives the question state 6. The left soft key there
        // gives up and leads to the failure state 3.
        sms().remindResult(3, "还要发送吗？|是否继续");                    // a question: give up -> failure text
        assertEquals(6, state());
        Phone.press(Phone.LEFT_SOFT);
        waitForState(3);
        Phone.press(Phone.FIRE);
        assertFalse(Phone.smsShown());
        buy(9);
        sms().remindResult(5, "请稍候");                                 // a message: any key closes it
        assertEquals(7, state());
        assertEquals("请稍候", text());
        Phone.press(Phone.FIRE);
        assertFalse(Phone.smsShown());
        closeMall();
        SaveData.getInstance().used = used;
        // The quota object is shared, so the original count is written back and saved.
        SaveData.getInstance().save();
        assertEquals(stones, hero().divineStones);
    }

    @Test
    public void purchasesAreFreeOnceTheLimitOfMessagesIsReached() throws Exception {
        SaveData quota = SaveData.getInstance();
        int used = quota.used;
        Config hero = hero();
        int gold = hero.gold;
        try {
            // With limit 7 and used 6, one more message is due. At used 7 nothing remains, and the
            // title gains a note after "|".
            quota.load(3);
            quota.limit = 7;
            quota.used = 6;
            assertEquals(2, quota.getRemaining());                     // 1 message of 2 yuan to pay
            assertEquals("获得金币", Task2.getTitle());
            quota.used = 7;
            assertEquals(0, quota.getRemaining());
            assertEquals("获得金币|（已发送7条短信，本次购买免费。）", Task2.getTitle());
            new ShortMsgStage().update();                              // with no connection: given, not a crack
            assertSame(hero, hero());
            // The gold purchase adds 20000.
            assertEquals(gold + 20000, hero.gold);
        } finally {
            screen().networkFailCount = 0;
            quota.limit = 0;
            quota.used = used;
            hero.gold = gold;
        }
    }

    /** A story script that asks for payment 3 (获得金币), as the game reads it. */
    private static Script payment() throws Exception {
        // Phone.run builds a one-command script, command type 61 with the single payload byte 3,
        // and makes it the current session.
        return Phone.run(61, new byte[] {3});
    }

    @Test
    public void aStoryPaymentSetsItsFlagOnlyWhenPaid() throws Exception {
        Config hero = hero();
        int gold = hero.gold;
        // The flag is set to 1 first so the test can see the payment script clear it to 0 before
        // any answer.
        stats().set("短代成功", 1);
        Script script = payment();
        assertEquals(0, stats().get("短代成功"));
        assertFalse(script.isFinished());                              // blocked until the dialog closes
        Phone.press(Phone.LEFT_SOFT);
        waitForState(3);
        Phone.press(Phone.FIRE);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return Phone.idle();
            }
        }, 5000);
        assertEquals(0, stats().get("短代成功"));
        assertEquals(gold, hero.gold);
        assertNull(Phone.box());                                       // the send key opened no menu behind it
        // An empty Connection is enough for answerPaid to switch the dialog's cost to paid.
        Connection conn = new Connection() {
            public void close() {
            }
        };
        try {
            sms().cost.answerPaid(conn);
            payment();
            Phone.press(Phone.LEFT_SOFT);
            waitForState(2);
            assertEquals("发送成功！请即时存档,以免数据丢失", text());
            Phone.press(Phone.FIRE);
            assertFalse(Phone.smsShown());
            assertEquals(1, stats().get("短代成功"));
            assertEquals(gold + 20000, hero.gold);
            Thread.sleep(300);                                         // paid: the licence check lets the game go on
            assertSame(hero, hero());
        } finally {
            screen().networkFailCount = 0;                             // back to the unpaid stand-in
            sms().cost = null;
            // Clearing cost and calling init again puts back the dialog's default behaviour for
            // later tests.
            sms().init();
            hero.gold = gold;
        }
    }
}
