package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Runs the real MIDlet headless in MicroEmulator, once per test JVM, and presses its keys as a player would. */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private Phone() {
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet (logo, music prompt) and answers the prompt with the left soft key: the title menu loads. */
    public static synchronized void toTitleMenu() throws Exception {
        if (GameGlobals.midlet == null) {
            Headless.main(new String[] {"--usesystemclassloader", "com.fs.arpg.GameMidlet"});
            waitFor(new Check() {
                public boolean holds() {
                    return GameGlobals.soundPlayer != null;
                }
            }, 10000);
            waitForScene(SoundPromptScreen.class, 15000);
            press(LEFT_SOFT);
            waitFor(new Check() {
                public boolean holds() throws Exception {
                    return scene() instanceof SaveMenuScreen && ((Integer) get(scene(), "state")).intValue() == 3;
                }
            }, 20000);
        }
    }

    /** From the title menu, "new game": loads, runs the start script and waits until the hero can walk. */
    public static synchronized void newGame() throws Exception {
        toTitleMenu();
        while (((Integer) get(scene(), "menuIndex")).intValue() != 0) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(new Check() {
            public boolean holds() {
                return scene() instanceof GameScreen && !((GameScreen) scene()).loading && idle();
            }
        }, 30000);
    }

    /** No story script runs. */
    public static boolean idle() {
        Script session = GameGlobals.game.currentScreen.session;
        return GameGlobals.game.config != null && (session == null || session.isFinished());
    }

    /** Holds a key for a while, as a player walking. */
    public static void hold(int key, long ms) throws Exception {
        GameGlobals.soundPlayer.keyPressed(key);
        Thread.sleep(ms);
        GameGlobals.soundPlayer.keyReleased(key);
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
        GameGlobals.soundPlayer.keyPressed(key);
        Thread.sleep(120);
        GameGlobals.soundPlayer.keyReleased(key);
        Thread.sleep(250);
    }

    public static void waitFor(Check check, long ms) throws Exception {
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
        press(key == UP ? RIGHT : key == DOWN ? LEFT : key == LEFT ? UP : key == RIGHT ? DOWN : key);
    }

    /** The text a message box or a yes/no question shows, or null when there is none or it is closed. */
    public static String shown(Widget box) throws Exception {
        if (box == null || !box.visible) {
            return null;
        }
        if (box instanceof YesNoDialog) {
            String[] lines = (String[]) get(box, "textLines");
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                text.append(lines[i]);
            }
            return text.toString();
        }
        return box instanceof TextPage ? new String(((TextPage) box).text) : null;
    }
}
