/*
 * Checks walking, collision, map changes, the script interpreter, message taps and pausing on one
 * game, started once for the whole class. There is no per-test reset: tests that move the hero or
 * set variables either restore them or use fresh names. Script payloads are built with
 * `DataOutputStream`, and `Phone.run` takes alternating command ids and payloads. `variable`
 * encodes the name-and-value payload that command 16 reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.hero;
import static unnamed.Phone.screen;
import static unnamed.Phone.stats;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
    }

    @Test
    public void aNewGameWalksTheHeroAndAWallStopsIt() throws Exception {
        assertEquals("scene1.dat", GameGlobals.game.map.mapName);
        int x = hero().x, y = hero().y;
        // Tiles are 16 pixels, so the hero must cover at least two tiles down the map while
        // keeping the same x.
        Phone.hold(Phone.LEFT, 1000);                      // the game turns it: down the map
        assertEquals(x, hero().x);
        assertTrue(hero().y >= y + 32);
        Phone.hold(Phone.DOWN, 1000);                      // east, under the rock
        Phone.hold(Phone.RIGHT, 3000);                     // up the map, into the rock
        // The hero stops in tile row 9 because row 8 in its column is blocked.
        assertEquals(9, hero().y / 16);
        assertFalse(GameGlobals.game.map.collisionMap.isFree(hero().x / 16, 8));
    }

    @Test
    public void aSecondDirectionPressedBeforeTheFirstIsLetGoWalksTheHeroOn() throws Exception {
        int startX = hero().x, startY = hero().y;
        // This is the centre of tile (20, 16): 20 * 16 + 8 = 328 and 16 * 16 + 8 = 264.
        hero().setPosition(20 * 16 + 8, 16 * 16 + 8);
        GameGlobals.canvas.keyPressed(Phone.LEFT);    // down the map
        Thread.sleep(300);
        // The second key goes down before the first one is released, which is the order being
        // tested. The hero must keep walking in the new direction instead of stopping.
        GameGlobals.canvas.keyPressed(Phone.DOWN);    // east, then the first key's release comes
        GameGlobals.canvas.keyReleased(Phone.LEFT);
        // Positions are sampled after both key events, so only the walk under the second key is
        // measured.
        int x = hero().x, y = hero().y;
        Thread.sleep(1000);
        GameGlobals.canvas.keyReleased(Phone.DOWN);
        assertEquals(y, hero().y);
        assertTrue(hero().x >= x + 32);
        // The start position is restored because later tests in this class use the same hero.
        hero().setPosition(startX, startY);
    }

    @Test
    public void theExitLoadsTheOtherMapAndTheWayBackKeepsTheLeftMapsState() throws Exception {
        GameObject2 elder = GameGlobals.game.objects.getEntity("老者");
        // The elder is moved to a known spot, to show that the first map's objects come back as
        // they were left.
        elder.setPosition(100, 100);
        Phone.leaveBy("exit12.dat", 2);
        assertEquals("scene2.dat", GameGlobals.game.map.mapName);
        assertNull(GameGlobals.game.objects.getEntity("老者"));
        Phone.hold(Phone.UP, 1500);                        // west, onto the way back
        // This waits until the map change back has settled before the elder is looked up.
        Phone.untilIdle(1);
        elder = GameGlobals.game.objects.getEntity("老者");
        assertEquals(100, elder.x);
        assertEquals(100, elder.y);
        // 27 * 16 + 8 = 440 is the centre of column 27, where the way back puts the hero.
        assertEquals(27 * 16 + 8, hero().x);
    }

    @Test
    public void aStepStopsShortOfABlockedCellButNotOfAFreeOne() {
        TileGrid grid = GameGlobals.game.map.collisionMap;
        assertFalse(grid.isFree(8, 6));                    // the rock in the first map
        assertTrue(grid.isFree(8, 9));
        // Row 9 starts at 144, so 9 * 16 + 3 = 147 lies 3 px into it. Stepping up (direction 0)
        // from there is refused, from the row's centre at 152 it is allowed, and stepping down
        // (direction 1) from 147 is allowed.
        assertFalse(grid.canStep(0, 8 * 16 + 8, 9 * 16 + 3, 8, 9));   // up, 3 px below the rock
        assertTrue(grid.canStep(0, 8 * 16 + 8, 9 * 16 + 8, 8, 9));
        assertTrue(grid.canStep(1, 8 * 16 + 8, 9 * 16 + 3, 8, 9));    // down, away from it
        assertFalse(grid.canStep(3, 29 * 16 + 8, 5 * 16 + 8, 29, 5)); // into the outer wall
    }

    @Test
    public void aScriptSkipsCommandsByTheirSizeToReachAJumpTarget() throws Exception {
        // The commands are counted from 0: set 甲, this test, set 乙, set 丙. Target 3 is therefore
        // the command that sets 丙.
        ByteArrayOutputStream unless = new ByteArrayOutputStream();   // unless 甲 == 2, go to command 3
        DataOutputStream out = new DataOutputStream(unless);
        out.writeShort(1);
        out.writeUTF("甲");
        out.writeShort(0);
        out.writeShort(0);
        // Since 甲 is 1 and not 2, the jump is taken. Reaching command 3 means skipping command 2
        // by its encoded size, so 乙 stays 0.
        out.writeInt(2);
        out.writeShort(3);
        Phone.run(16, variable("甲", 1), 12, unless.toByteArray(), 16, variable("乙", 1), 16, variable("丙", 1));
        assertEquals(0, stats().get("乙"));
        assertEquals(1, stats().get("丙"));
    }

    @Test(timeout = 10000)
    public void aCommandThatFailsIsPassedOverAndTheScriptGoesOn() throws Exception {
        ByteArrayOutputStream hide = new ByteArrayOutputStream();    // cmd 49: hide someone who isn't there
        DataOutputStream out = new DataOutputStream(hide);
        out.writeUTF("无此人");
        out.writeBoolean(true);
        // The hide command names nobody on the map. The script must still run the next command and
        // finish.
        Script script = Phone.run(49, hide.toByteArray(), 16, variable("丁", 1));
        assertTrue(script.isFinished());
        assertEquals(1, stats().get("丁"));
    }

    @Test
    public void tappingTheExitButtonOfAMessageClosesItAndPressesItsKey() throws Exception {
        ByteArrayOutputStream message = new ByteArrayOutputStream(); // cmd 45: a message that the 5 key closes
        DataOutputStream out = new DataOutputStream(message);
        out.writeUTF("按5键攻击");
        out.writeBoolean(true);
        // This is the key that closing the message presses for the hero.
        out.writeByte(5);
        Script script = Phone.run(45, message.toByteArray());
        TextPage page = (TextPage) screen().overlay;
        // These are the screen coordinates of the message's exit button.
        GameGlobals.screenManager.pointerReleased(120, 86);
        assertFalse(page.visible);
        assertTrue(script.isFinished());
        assertEquals(4, hero().state);                      // he strikes, as the key makes him
    }

    /**
     * This writes the payload of command 16: the variable name as modified UTF, then its value as
     * a 4-byte int.
     */
    private static byte[] variable(String name, int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeInt(value);
        return bytes.toByteArray();
    }

    @Test
    public void pausingStopsTheGameAndAnyKeyResumesIt() throws Exception {
        // `hideNotify` pauses the game. `frameTick` then stays the same over 500 ms, which shows
        // that no frames advance.
        GameGlobals.canvas.hideNotify();
        assertTrue(GameGlobals.canvas.paused);
        int tick = screen().frameTick;
        Thread.sleep(500);
        assertEquals(tick, screen().frameTick);
        // Any key press ends the pause. The sleep gives the game time to resume before `paused` is
        // checked.
        Phone.press('1');
        Thread.sleep(300);
        assertFalse(GameGlobals.canvas.paused);
    }
}
