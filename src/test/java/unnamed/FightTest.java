/*
 * JUnit tests of combat on the game's second map, driven through Phone calls such as key presses
 * and waitFor checks with time limits. One game started for the class is shared. onTheFightMap
 * restarts it after a game over, moves the hero to stage 2 and refills HP and MP. Tests that add
 * wolves of their own first hold the map's roaming wolves still, then undo their changes in
 * finally blocks, because the hero and map carry over into later tests. Several checks poll while
 * the game keeps running, so they rely on the game loop advancing meanwhile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.hero;
import static unnamed.Phone.screen;
import static unnamed.Phone.stats;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
    }

    /** A running game on the second map, where a new game's hero arrives through the first map's exit. */
    private static void onTheFightMap() throws Exception {
        if (!(Phone.scene() instanceof GameScreen)) {           // back at the title menu after a game over
            Phone.newGame();
        }
        // The hero leaves only when not already on stage 2, so repeated calls keep the same map.
        if (screen().stageId != 2) {
            Phone.leaveBy("exit12.dat", 2);
        }
        // Refilling HP and MP keeps damage from an earlier test out of the next one.
        hero().hp = hero().maxHp;
        hero().mp = hero().maxMp;
    }

    /** The roaming monsters stand still (as a script holds them) while a rule is tried on a wolf of the test's own. */
    private static void holdTheWolves(boolean hold) {
        for (Enumeration e = GameGlobals.game.objects.entities.elements(); e.hasMoreElements();) {
            GameObject2 o = (GameObject2) e.nextElement();
            // Only enemies of type 1 are held. Test wolves are made scripted separately by each
            // test.
            if (o.typeId == 1 && o.enemy) {
                o.scripted = hold;
            }
        }
    }

    /** A wolf as the map's script makes it (cmd 3 and 5: role file, name, level 0, its place) beside the hero. */
    private static Monster wolf(String name, int dx, int dy) {
        Monster wolf = new Monster("role201.dat");
        wolf.level = 0;
        wolf.setName(name);
        wolf.applyStats();
        GameGlobals.game.objects.addEntity(wolf);
        wolf.setPosition(hero().x + dx, hero().y + dy);
        // The spawn point copies the placement, and the respawn test checks that the wolf comes
        // back to it.
        wolf.spawnX = (short) wolf.x;
        wolf.spawnY = (short) wolf.y;
        return wolf;
    }

    private static void remove(Monster monster) {
        // The wolf is removed both from the object list, by name, and from the world.
        GameGlobals.game.objects.removeEntity(monster.name);
        monster.removeFromWorld();
    }

    /** Turns the hero with the arrow key of that direction (0 up, 1 down, 2 left, 3 right on the map). */
    private static void face(int direction) throws Exception {
        for (int i = 0; i < 5 && hero().direction != direction; i++) {   // a key is lost while he reels from a hit
            Phone.gameKey(new int[] {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT}[direction]);
        }
    }

    private static int towards(GameObject2 target) {
        int dx = target.x - hero().x, dy = target.y - hero().y;
        // Picks the larger axis, and equal offsets count as vertical. Example: dx 18, dy 0 gives 3
        // (right), and dx -5, dy 5 gives 1 (down).
        return Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 1 : 0);
    }

    private static Vector toasts() throws Exception {
        // Reads the queue's private messages field through Phone.get.
        return (Vector) Phone.get(GameGlobals.game.toasts, "messages");
    }

    @Test
    public void theHeroHitsAWolfToDeathForExpGoldAndADropWhileItBitesBack() throws Exception {
        onTheFightMap();
        Monster wolf = null;
        // Takes the first of 野狼1 to 野狼3 that is still on the map.
        for (int i = 1; i <= 3 && wolf == null; i++) {
            wolf = (Monster) GameGlobals.game.objects.getEntity("野狼" + i);
        }
        assertNotNull(wolf);
        wolf.setPosition(hero().x + 18, hero().y);          // it came running
        Item potion = GameGlobals.items.getItem(0);
        int gold = hero().gold, potions = hero().inventory.getCount(potion);
        int killed = stats().get("野狼"), hp = hero().hp;
        hero().experience = 0;
        boolean numbers = false;
        long end = System.currentTimeMillis() + 30000;
        // Gives up after 30 seconds. The hero is turned toward the wolf on each round, since it
        // moves.
        while (!wolf.dead && System.currentTimeMillis() < end) {
            face(towards(wolf));
            Phone.press(Phone.FIRE);
            numbers |= wolf.slotCount > 0;                    // the damage numbers over it
        }
        assertTrue(wolf.dead);
        assertTrue(numbers);
        assertTrue(hero().hp < hp);                           // it bit back
        final Monster dead = wolf;
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameGlobals.game.objects.getEntity(dead.name) == null;
            }
        }, 5000);
        // Experience was zeroed above, so 17 is exactly this wolf's reward.
        assertEquals(17, hero().experience);
        assertTrue(hero().gold > gold);                        // the coin it drops (and mostly its 15 gold)
        assertEquals(killed + 1, stats().get("野狼"));         // its death script, for the quest
        Phone.waitFor(new Phone.Check() {
            public boolean holds() throws Exception {
                return toasts().contains("获得金疮药");
            }
        }, 5000);
        assertEquals(potions + 1, hero().inventory.getCount(potion));
    }

    @Test
    public void aDropOfSeveralCoinsGivesThemAll() {
        DropEntry coins = new DropEntry();                  // as a role file gives it: item 80 (gold), 3, a sure roll
        coins.itemId = 80;
        coins.count = 3;
        coins.weight = 101;
        int gold = hero().gold;
        coins.apply(new Point(hero().x, hero().y));
        // Each of the 3 coins adds one gold.
        assertEquals(gold + 3, hero().gold);
    }

    @Test
    public void aMonsterWhoseWayIsWalledTurnsToAFreeSide() throws Exception {
        onTheFightMap();
        holdTheWolves(true);
        Monster wolf = wolf("困狼", 0, 0);
        wolf.scripted = true;
        wolf.setPosition(18 * 16 + 14, 14 * 16 + 14);      // in the south-east corner: walls east and south
        wolf.setDirection(2);
        // The target lies down and to the right, into the walls, so update must choose another
        // side.
        Pathfinder way = new Pathfinder(wolf.x + 100, wolf.y + 100);
        way.view = wolf;
        way.update();
        assertEquals(0, wolf.direction);                    // the first free side: north
        remove(wolf);
        holdTheWolves(false);
    }

    @Test
    public void aHitTakesHalfTheDefenceACriticalHalfAgainAndTheWrongWeaponOfAWeakTypeMonsterDoesAThird()
            throws Exception {
        onTheFightMap();
        holdTheWolves(true);
        Monster wolf = wolf("试招狼", 18, 0);
        wolf.scripted = true;
        Item weapon = hero().equipped[0];
        int crit = hero().crit;
        hero().invincible = true;
        hero().attack = 100;
        hero().hitRate = 100;                                   // never misses
        try {
            face(3);
            wolf.defense = 100;
            // Range: attack 90 to 110 minus half of defence 100 gives 40 to 60, and a further 10%
            // either way gives 36 to 66.
            int[] armoured = swing(wolf, 0, 0);
            assertTrue(armoured[0] >= 36 && armoured[0] <= 66);   // (100 +-10%) - 100/2, +-10%
            assertEquals(armoured[0], armoured[1]);            // the number shown is the HP taken
            wolf.defense = 10;
            int[] critical = swing(wolf, 100, 0);
            assertTrue(critical[1] < 0);                       // shown as a critical
            // Worked: 90 - 5 = 85, 85 × 0.9 ≈ 76; 110 - 5 = 105, 105 × 1.1 ≈ 116. Times 2.5 gives
            // 190 to 290, with one of slack either way for rounding.
            assertTrue(critical[0] >= 76 * 5 / 2 - 1 && critical[0] <= 116 * 5 / 2 + 1);  // ((100 +-10%) - 10/2, +-10%) * 2.5
            hero().equipped[0] = GameGlobals.items.getItem(15);
            int total = hero().getAttackTotal();
            int[] weak = swing(wolf, 0, 99);                   // only weapon 99 hurts it fully
            // Upper bound: the highest roll of total less half the defence, raised 10% again, then
            // three tenths, plus one for rounding.
            assertTrue(weak[0] <= ((total * 11 / 10 - 5) * 11 / 10) * 3 / 10 + 1);
            int[] right = swing(wolf, 0, 15);
            // Lower bound for the matching weapon: both rolls at their lowest with no reduction,
            // minus one.
            assertTrue(right[0] >= (total * 9 / 10 - 5) * 9 / 10 - 1);
        } finally {
            hero().equipped[0] = weapon;
            hero().crit = crit;
            hero().attack = 20;
            hero().hitRate = 90;
            hero().invincible = false;
            remove(wolf);
            holdTheWolves(false);
        }
    }

    /** One swing at the held wolf with the hero's critical chance and the wolf's weak type: {HP taken, number shown}. */
    private static int[] swing(Monster wolf, int crit, int weakType) throws Exception {
        wolf.setPosition(hero().x + 18, hero().y);
        // Each swing starts from 10000 HP, so no swing kills the wolf and the HP taken is simply
        // 10000 - hp.
        wolf.hp = wolf.maxHp = 10000;
        wolf.weakType = weakType;
        wolf.clearQueue();
        hero().crit = crit;
        Phone.press(Phone.FIRE);                              // the number stays up for six frames
        // The shown number is read from damageValues[0], where a negative value marks a critical.
        return new int[] {10000 - wolf.hp, wolf.damageValues[0]};
    }

    @Test
    public void aKilledWolfComesBackWhereItWasSixHundredFramesLater() throws Exception {
        onTheFightMap();
        holdTheWolves(true);
        final Monster wolf = wolf("复生狼", 18, 0);
        wolf.scripted = true;
        wolf.setScript(ArchiveHolder.openArchive("wolfdead.dat"), 1);   // cmd 22, slot 1: the map's death script
        try {
            wolf.hp = 1;
            face(3);
            // Up to ten swings, since at 1 HP the first swing that lands kills it.
            for (int i = 0; i < 10 && !wolf.dead; i++) {
                Phone.press(Phone.FIRE);                      // a swing may miss
            }
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    // A killed wolf waits in offMapEntities under its name until it comes back.
                    return GameGlobals.game.offMapEntities.get(wolf.name) == wolf;
                }
            }, 5000);
            assertNull(GameGlobals.game.objects.getEntity(wolf.name));
            // 590 frames after the death is still too early; the 300 ms sleep gives the game time
            // to act wrongly if it would.
            screen().frameTick = wolf.deathTick + 590;
            Thread.sleep(300);
            assertNull(GameGlobals.game.objects.getEntity(wolf.name));
            screen().frameTick = wolf.deathTick + 600;
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return GameGlobals.game.objects.getEntity(wolf.name) == wolf;
                }
            }, 3000);
            // It returns alive, at full HP and on its spawn point.
            assertFalse(wolf.dead);
            assertEquals(wolf.maxHp, wolf.hp);
            assertEquals(wolf.spawnX, wolf.x);
            assertEquals(wolf.spawnY, wolf.y);
        } finally {
            remove(wolf);
            holdTheWolves(false);
        }
    }

    @Test
    public void aWolfChasesTheHeroWhileUnhurtAndLeapsAtHimOnceItsHpIsBelowHalf() throws Exception {
        onTheFightMap();
        holdTheWolves(true);
        final Monster fresh = wolf("无伤狼", 0, 60);
        final Monster hurt = wolf("负伤狼", 60, 0);
        hero().invincible = true;
        try {
            // One below half HP; for example, maxHp 100 gives 49.
            hurt.hp = hurt.maxHp / 2 - 1;
            boolean chased = false;
            long end = System.currentTimeMillis() + 8000;
            // Polls every 20 ms for up to 8 seconds. The unhurt wolf must never reach state 5
            // meanwhile, and it must at some point have a Pathfinder as its task.
            while (hurt.state != 5 && System.currentTimeMillis() < end) {
                assertTrue(fresh.state != 5);
                chased |= fresh.pendingTask instanceof Pathfinder;
                Thread.sleep(20);
            }
            assertEquals(5, hurt.state);                       // the first trigger: HP < 50% and its timer
            assertTrue(chased);                                // the second: run at the hero, bite, wait
        } finally {
            hero().invincible = false;
            remove(fresh);
            remove(hurt);
            holdTheWolves(false);
        }
    }

    @Test
    public void expOverTheLevelsThresholdLevelsTheHeroUpOnceOrMoreAndKeepsTheRest() {
        Config hero = hero();
        // The threshold for the next level is level × (level + 4) × 10; for example, level 1 needs
        // 50.
        int level = hero.level, attack = hero.attack, defense = hero.defense, need = level * (level + 4) * 10;
        hero.experience = 0;
        hero.addExp(need - 1);
        assertEquals(level, hero.level);
        hero.addExp(1);
        assertEquals(level + 1, hero.level);
        // Hitting the threshold exactly leaves 0 over, raises attack by 4 and refills HP.
        assertEquals(0, hero.experience);
        assertEquals(attack + 4, hero.attack);
        assertEquals(hero.maxHp, hero.hp);
        int next = (level + 1) * (level + 5) * 10, after = (level + 2) * (level + 6) * 10;
        // Enough for two more levels plus 7, and the 7 is kept.
        hero.addExp(next + after + 7);
        assertEquals(level + 3, hero.level);
        assertEquals(7, hero.experience);
        hero.level = level;                                   // as it was, for the other tests
        hero.attack = attack;
        hero.defense = defense;
        hero.updateStats();
    }

    @Test
    public void theSpikesOfTheMapHurtWhoeverStandsOnThemEveryPeriod() throws Exception {
        onTheFightMap();
        holdTheWolves(true);
        try {
            hero().setPosition(8 * 16 + 8, 8 * 16 + 8);       // on the middle spike
            final int hp = hero().hp;
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    // Waits up to 4.5 seconds for the first spike hit.
                    return hero().hp < hp;
                }
            }, 4500);
            final int once = hero().hp;
            assertTrue(hp - once >= 10 && hp - once <= 18);    // 10% of 200, less half the defence
            Thread.sleep(500);
            assertEquals(once, hero().hp);                     // not again within the period
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return hero().hp < once;
                }
            }, 4500);
        } finally {
            hero().setPosition(3 * 16 + 8, 8 * 16 + 8);
            holdTheWolves(false);
        }
    }

    @Test
    public void theSkillKeyShootsAheadAtAWolfAndTheKingsHowlBurstsOnTheHero() throws Exception {
        onTheFightMap();
        holdTheWolves(true);
        Monster wolf = wolf("箭靶狼", 50, 0);
        wolf.scripted = true;
        hero().hitRate = 100;
        try {
            face(3);
            GameGlobals.game.objects.clearClosest();            // no monster struck lately: the shot starts at the hero
            int mp = hero().mp;
            // Key '3' fires the skill, and it must cost exactly 20 MP.
            Phone.press('3');
            Thread.sleep(1500);
            assertEquals(mp - 20, hero().mp);
            assertTrue(wolf.hp < wolf.maxHp);                  // it flew the 50 px and hit
            MovingUnit howl = new MovingUnit("role203.dat").copy();
            howl.setDirection(2);
            // The howl is aimed at the wolf, yet the test expects it to hurt the hero and switch
            // to its burst animation.
            howl.trackTarget(wolf);
            GameGlobals.game.objects.addEntity(howl);
            int hp = hero().hp;
            Thread.sleep(1000);
            assertTrue(hero().hp < hp);
            assertSame(howl.impactAnimation, howl.spriteSet);   // its burst, on the hero
        } finally {
            hero().hitRate = 90;
            remove(wolf);
            holdTheWolves(false);
        }
    }

    @Test
    public void theDensBattleHoldsItsScriptWhileTheKingLivesAndTheFightGoesOn() throws Exception {
        onTheFightMap();
        // Moves on to stage 3 through the second map's exit.
        Phone.leaveBy("exit23.dat", 3);
        final Monster king = screen().bosses[0];
        assertNotNull(king);                                   // the boss, with its HP bar
        assertNull(GameGlobals.game.map.tileScripts[1][9]);          // no way back yet
        hero().invincible = true;
        try {
            king.setPosition(hero().x + 18, hero().y);
            // The king has 1 HP, so a single swing that lands kills him.
            king.hp = 1;
            face(3);
            for (int i = 0; i < 10 && !king.dead; i++) {
                Phone.press(Phone.FIRE);                       // the game goes on: the hero can fight
            }
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return "狼王倒下了，狼群四散而逃！".equals(shown());
                }
            }, 8000);
            assertNull(GameGlobals.game.objects.getEntity("野狼4"));   // the pack fled with its king
            assertEquals(15 * 16 + 8, king.spawnX);           // where he comes back, 600 frames on
            // Dismisses the message. After that, the way back at tile (1, 9) must appear and the
            // game must go idle.
            Phone.press(Phone.FIRE);
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return GameGlobals.game.map.tileScripts[1][9] != null && Phone.idle();
                }
            }, 3000);
        } finally {
            hero().invincible = false;
        }
        // Returns to stage 2 so later tests find the fight map.
        Phone.leaveBy("exit32.dat", 2);
    }

    private static String shown() {
        try {
            // Any failure while reading the overlay counts as no text shown.
            return Phone.shown(screen().overlay);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void atNoHpLeftTheGameOverScreenShowsAndItsKeyGoesBackToTheTitleMenu() throws Exception {
        onTheFightMap();
        // At 1 HP, one spike hit ends the game.
        hero().hp = 1;
        hero().setPosition(8 * 16 + 8, 8 * 16 + 8);           // on the spikes
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return screen().overlay instanceof GameOverScreen;
            }
        }, 5000);
        assertTrue(hero().dead);
        Phone.press(Phone.LEFT_SOFT);
        // The left soft key must lead to the SaveMenuScreen scene.
        Phone.waitForScene(SaveMenuScreen.class, 5000);
    }
}
