package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Headless;

/** Runs the real MIDlet headless in MicroEmulator, once per test JVM, and presses its keys as a player would. */
public final class Phone {
    /**
     * Key codes as the canvas receives them from the phone. The arrow codes are the phone's
     * arrows, which the game turns into other directions (see gameKey).
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private Phone() {
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet (logo, music prompt) and answers the prompt with the left soft key: the title menu loads. */
    public static synchronized void toTitleMenu() throws Exception {
        if (GameGlobals.midlet == null) {
            // The checks read GameGlobals directly, so the MIDlet has to run in the test's own
            // class loader.
            Headless.main(new String[] {"--usesystemclassloader", "com.fs.arpg.GameMidlet"});
            // press() sends keys through GameGlobals.canvas, so nothing can be pressed until the
            // canvas exists.
            waitFor(new Check() {
                public boolean holds() {
                    return GameGlobals.canvas != null;
                }
            }, 10000);
            waitForScene(SoundPromptScreen.class, 15000);
            press(LEFT_SOFT);
        }
        // This wait also runs when the MIDlet was already started, because returning from play
        // comes back to the same title menu.
        waitFor(new Check() {
            public boolean holds() throws Exception {
                return scene() instanceof SaveMenuScreen && ((Integer) get(scene(), "state")).intValue() == 3;
            }
        }, 20000);
    }

    /** Moves the title menu to its entry n (0 new game, 1 load, 4 about) and chooses it. */
    public static void chooseOnTitleMenu(int n) throws Exception {
        // There is no step limit, so n must be an entry the menu has.
        while (((Integer) get(scene(), "menuIndex")).intValue() != n) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the title menu, "new game": loads, runs the start script and waits until the hero can walk. */
    public static synchronized void newGame() throws Exception {
        toTitleMenu();
        chooseOnTitleMenu(0);
        waitForPlay();
    }

    public static void waitForPlay() throws Exception {
        // Waits up to 30 s for the game screen to finish loading and for no script to be running.
        waitFor(new Check() {
            public boolean holds() {
                return scene() instanceof GameScreen && !screen().loading && idle();
            }
        }, 30000);
    }

    /** No story script runs. */
    public static boolean idle() {
        Script session = screen().session;
        // A null hero means the map is not ready yet, so that state counts as busy.
        return GameGlobals.game.hero != null && (session == null || session.isFinished());
    }

    public static GameScreen screen() {
        return GameGlobals.game.currentScreen;
    }

    public static Config hero() {
        return GameGlobals.game.hero;
    }

    public static CounterMap stats() {
        return GameGlobals.game.variables;
    }

    /** The box the game screen shows (speech, list, notice, question, menu, shop), or null. */
    public static Widget box() {
        Widget w = screen().overlay;
        return w != null && w.visible ? w : null;
    }

    /** Runs a story script of these commands (type, payload, type, payload, ...) as the game runs one. */
    public static Script run(Object... commands) throws IOException {
        // Format: a short command count, then for each command a short length (1 + payload), its
        // type byte and its payload. For example, {23, new byte[0]} gives 00 01, 00 01, 17.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Commands must come in type/payload pairs; an odd-length list throws at commands[i + 1].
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
        // Reading the count back leaves the reader on the first command, as a script loaded from
        // the archive would be.
        script.length = script.bytecode.readShort();
        return run(script);
    }

    /** Runs a story script of the game's archive, as an exit or a save point runs it. */
    public static Script run(String name) {
        return run(ArchiveHolder.openArchive(name));
    }

    private static Script run(Script script) {
        // The session is set before running, so idle() reports the script as running until it
        // finishes.
        screen().session = script;
        script.runCommands();
        return script;
    }

    /** Runs an exit's script and answers what shows until the hero plays on the given map. */
    public static Vector leaveBy(String exit, int stage) throws Exception {
        run(exit);
        return untilIdle(stage);
    }

    /** Answers every box until no script runs and none shows (on the given map, if not -1); returns the texts of
     *  the boxes and toasts shown meanwhile. */
    public static Vector untilIdle(final int stage) throws Exception {
        // Texts are kept in the order they were first seen. A text shown twice is recorded once.
        final Vector seen = new Vector();
        waitFor(new Check() {
            public boolean holds() throws Exception {
                // Toasts are gathered on every 50 ms poll, so one that appears and goes between
                // two polls is not recorded.
                Vector toasts = (Vector) get(GameGlobals.game.toasts, "messages");
                for (int i = 0; i < toasts.size(); i++) {
                    if (!seen.contains(toasts.elementAt(i))) {
                        seen.addElement(toasts.elementAt(i));
                    }
                }
                String text = shown(box());
                if (text != null && !seen.contains(text)) {
                    seen.addElement(text);
                }
                // Timed popups get no key press; the wait only ends once they have closed by
                // themselves.
                if (box() != null && !(box() instanceof TimedPopup)) {
                    press(FIRE);
                }
                // A stage of -1 accepts any map.
                if ((stage < 0 || screen().stageId == stage) && !screen().loading && idle() && box() == null) {
                    Thread.sleep(300);                      // a finished quest's script may come next
                    return idle() && box() == null;
                }
                return false;
            }
        }, 20000);
        return seen;
    }

    /** Faces the elder of the first map from his east side and talks to him. */
    public static void talkToTheElder() throws Exception {
        // This is the centre of a 16-pixel tile: x 184, y 232.
        hero().setPosition(11 * 16 + 8, 14 * 16 + 8);
        hero().setDirection(3);
        press(FIRE);
    }

    /** In play with no window open, an empty bag and nothing equipped. */
    public static void emptyHanded() {
        screen().overlay = null;
        hero().inventory = new Inventory();
        // The slot array keeps its length, with every slot empty.
        hero().equipped = new Item[hero().equipped.length];
    }

    /** The left soft key opens the menu on its first tab; left and right (as the game turns them) move to tab n. */
    public static void openTab(int n) throws Exception {
        press(LEFT_SOFT);
        // At most 8 steps, so a tab that is never reached cannot hang the test. Tabs up to 4 are
        // reached going right, later ones going left.
        for (int i = 0; i < 8 && screen().hud.defaultScreen.selectedTab != n; i++) {
            gameKey(n <= 4 ? RIGHT : LEFT);
        }
    }

    /** Menu, equipment tab, the weapon slot's options, and the n-th of them (强化, 装备 or 更换, 镶嵌, 取消). */
    public static Widget weaponOption(int n) throws Exception {
        openTab(1);
        gameKey(FIRE);
        gameKey(FIRE);
        for (int i = 0; i < n; i++) {
            gameKey(DOWN);
        }
        gameKey(FIRE);
        return ((EquipScreen) tab(1)).subScreen;
    }

    /** The menu's tab n: 1 equipment, 2 bag, 3 skills, 4 quests, 5 cards, 7 system. */
    public static Actor tab(int n) throws Exception {
        return ((Actor[]) get(screen().hud.defaultScreen, "tabs"))[n];
    }

    /** The billing dialog is up. */
    public static boolean smsShown() throws Exception {
        return ((Boolean) get(SmsDialog.getInstance(), "active")).booleanValue();
    }

    /** Holds a key for a while, as a player walking. */
    public static void hold(int key, long ms) throws Exception {
        GameGlobals.canvas.keyPressed(key);
        Thread.sleep(ms);
        GameGlobals.canvas.keyReleased(key);
        // The pause after release lets the game handle the key before the next one is sent.
        Thread.sleep(200);
    }

    public static UiState scene() {
        return GameGlobals.screenManager.current;
    }

    public static void waitForScene(final Class type, long ms) throws Exception {
        waitFor(new Check() {
            public boolean holds() {
                return type.isInstance(scene());
            }
        }, ms);
    }

    /** Presses and releases a key as the phone sends it (before the game turns the arrow keys). */
    public static void press(int key) throws Exception {
        GameGlobals.canvas.keyPressed(key);
        // The key is held long enough for the game loop to see it down, and the pause after
        // release lets the game react.
        Thread.sleep(120);
        GameGlobals.canvas.keyReleased(key);
        Thread.sleep(250);
    }

    public static void waitFor(Check check, long ms) throws Exception {
        // At least one check always runs. After that the check is polled every 50 ms, and any
        // exception it throws ends the wait at once.
        long end = System.currentTimeMillis() + ms;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** A private field of the game's code, for checking what the screen shows. */
    public static Object get(Object owner, String name) throws Exception {
        // Walks up the superclasses, so inherited private fields are found too. The most derived
        // declaration wins. If no class has the field, NoSuchFieldException is rethrown.
        Class type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** Presses the phone key that the game turns into this key of its own (UP, DOWN, LEFT, RIGHT as the game sees them). */
    public static void gameKey(int key) throws Exception {
        // Phone RIGHT becomes game UP, LEFT becomes DOWN, UP becomes LEFT and DOWN becomes RIGHT.
        // Soft keys and FIRE pass through unchanged.
        press(key == UP ? RIGHT : key == DOWN ? LEFT : key == LEFT ? UP : key == RIGHT ? DOWN : key);
    }

    /** The text a message box or a yes/no question shows, or null when there is none or it is closed. */
    public static String shown(Widget box) throws Exception {
        if (box == null || !box.visible) {
            return null;
        }
        if (box instanceof YesNoDialog) {
            // The question's lines are joined with no separator.
            String[] lines = (String[]) get(box, "textLines");
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                text.append(lines[i]);
            }
            return text.toString();
        }
        // Lists, menus and shops give null, so untilIdle records no text for them.
        return box instanceof TextPage ? new String(((TextPage) box).text) : null;
    }
}
