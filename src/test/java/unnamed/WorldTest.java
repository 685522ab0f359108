package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
    }

    private static Config hero() {
        return GameGlobals.game.config;
    }

    @Test
    public void aNewGameWalksTheHeroAndAWallStopsIt() throws Exception {
        assertEquals("scene1.dat", GameGlobals.game.map.mapName);
        int x = hero().x, y = hero().y;
        Phone.hold(Phone.LEFT, 1000);                      // the game turns it: down the map
        assertEquals(x, hero().x);
        assertTrue(hero().y >= y + 32);
        Phone.hold(Phone.DOWN, 1000);                      // east, under the rock
        Phone.hold(Phone.RIGHT, 3000);                     // up the map, into the rock
        assertEquals(9, hero().y / 16);
        assertFalse(GameGlobals.game.map.collisionMap.isFree(hero().x / 16, 8));
    }

    @Test
    public void theExitLoadsTheOtherMapAndTheWayBackKeepsTheLeftMapsState() throws Exception {
        GameObject2 elder = GameGlobals.game.menu.getEntity("老者");
        elder.setPosition(100, 100);
        Script toMap2 = ArchiveHolder.openArchive("exit12.dat");
        GameGlobals.game.currentScreen.session = toMap2;
        toMap2.runCommands();
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameGlobals.game.currentScreen.stageId == 2 && Phone.idle();
            }
        }, 10000);
        assertEquals("scene2.dat", GameGlobals.game.map.mapName);
        assertEquals(null, GameGlobals.game.menu.getEntity("老者"));
        Phone.hold(Phone.UP, 1500);                        // west, onto the way back
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameGlobals.game.currentScreen.stageId == 1 && Phone.idle();
            }
        }, 10000);
        elder = GameGlobals.game.menu.getEntity("老者");
        assertEquals(100, elder.x);
        assertEquals(100, elder.y);
        assertEquals(27 * 16 + 8, hero().x);
    }

    @Test
    public void aStepStopsShortOfABlockedCellButNotOfAFreeOne() {
        TileGrid grid = GameGlobals.game.map.collisionMap;
        assertFalse(grid.isFree(8, 6));                    // the rock in the first map
        assertTrue(grid.isFree(8, 9));
        assertFalse(grid.canStep(0, 8 * 16 + 8, 9 * 16 + 3, 8, 9));   // up, 3 px below the rock
        assertTrue(grid.canStep(0, 8 * 16 + 8, 9 * 16 + 8, 8, 9));
        assertTrue(grid.canStep(1, 8 * 16 + 8, 9 * 16 + 3, 8, 9));    // down, away from it
        assertFalse(grid.canStep(3, 29 * 16 + 8, 5 * 16 + 8, 29, 5)); // into the outer wall
    }

    @Test
    public void aScriptSkipsCommandsByTheirSizeToReachAJumpTarget() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeShort(4);
        setVariable(out, "甲", 1);
        out.writeShort(1 + 2 + 2 + 2 + 2 + 2 + 4 + 2);    // 12: unless 甲 == 2, go to command 3
        out.writeByte(12);
        out.writeShort(1);
        out.writeUTF("甲");
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(2);
        out.writeShort(3);
        setVariable(out, "乙", 1);
        setVariable(out, "丙", 1);
        Script script = new Script();
        script.bytecode = new ByteReader();
        script.bytecode.setData(bytes.toByteArray());
        script.length = script.bytecode.readShort();
        script.runCommands();
        assertEquals(0, GameGlobals.game.stats.get("乙"));
        assertEquals(1, GameGlobals.game.stats.get("丙"));
    }

    private static void setVariable(java.io.DataOutputStream out, String name, int value) throws Exception {
        byte[] utf = name.getBytes("UTF-8");
        out.writeShort(1 + 2 + utf.length + 4);
        out.writeByte(16);
        out.writeShort(utf.length);
        out.write(utf);
        out.writeInt(value);
    }

    @Test
    public void pausingStopsTheGameAndAnyKeyResumesIt() throws Exception {
        GameGlobals.soundPlayer.hideNotify();
        assertTrue(GameGlobals.soundPlayer.paused);
        int tick = GameGlobals.game.currentScreen.frameTick;
        Thread.sleep(500);
        assertEquals(tick, GameGlobals.game.currentScreen.frameTick);
        Phone.press('1');
        Thread.sleep(300);
        assertFalse(GameGlobals.soundPlayer.paused);
    }
}
