/*
 * Full-screen canvas that drives the game from its own thread, about once every 100 ms. Raw key
 * codes are remapped and pointer events are debounced before they go to the SceneManager. Each
 * frame renders the scene into a 240x320 back buffer and copies it to the screen. hideNotify
 * pauses the game and draws a pause screen once; the next key release or pointer press sets
 * inputPending, and the loop resumes on its next pass. loadResources creates the back buffer, so
 * paint relies on it having run.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MainCanvas extends Canvas implements Runnable {

    public SceneManager screenManager = null;
    public boolean running = true;
    public boolean paused = false;
    public boolean pauseDrawn = false;

    /**
     * Time of the last forwarded press and the last forwarded release. Zero means none yet, so the
     * first event of each kind always passes.
     */
    private long lastPressTime = 0, lastReleaseTime = 0;
    /**
     * Minimum gap in milliseconds between two forwarded presses, or between two forwarded
     * releases.
     */
    private int minInputGap = 200;
    /**
     * Set by input that arrives while the pause screen is shown, and cleared by resumeFromPause
     * from the run loop.
     */
    private boolean inputPending = false;

    public Image backBuffer;
    public static boolean audioReady = true;

    /**
     * Holds the frame's start time, then is overwritten with the frame's elapsed time.
     */
    public long frameStart;

    public MainCanvas() {
        setFullScreenMode(true);
        screenManager = new SceneManager();
        GameGlobals.screenManager = screenManager;
        new StringBuffer().append("W:H:").append(getWidth()).append(":").append(getHeight()).toString();
        new Thread(this).start();
    }

    /**
     * Presses are dropped while the pause screen is up. The four arrow codes, and the letters t,
     * b, f and h, are mapped to other arrow codes: for example -1 becomes -3 and -4 becomes -1.
     * The letters g, u, v, y, m, n and j map to keypad keys, and every other code passes through
     * unchanged.
     */
    public final void keyPressed(int code) {
        if (this.paused && this.pauseDrawn && code != 0) return;

        int key = 0;
        switch (code) {
            case -1:
            case 't':
                key = -3;
                break;
            case -2:
            case 'b':
                key = -4;
                break;
            case -3:
            case 'f':
                key = -2;
                break;
            case -4:
            case 'h':
                key = -1;
                break;
            case 'g':
                key = Canvas.KEY_NUM5;
                break;
            case 'u':
                key = Canvas.KEY_STAR;
                break;
            case 'v':
                key = Canvas.KEY_NUM7;
                break;
            case 'y':
                key = Canvas.KEY_NUM3;
                break;
            case 'm':
                key = Canvas.KEY_NUM0;
                break;
            case 'n':
                key = Canvas.KEY_NUM9;
                break;
            case 'j':
                key = Canvas.KEY_POUND;
                break;
            default:
                key = code;
                break;
        }
        this.screenManager.keyPressed(key);
    }

    /**
     * A release while the pause screen is shown forces a repaint and requests a resume instead of
     * reaching the scene. Otherwise the same table as keyPressed applies, and the two must stay
     * identical so a press and its release carry the same code.
     */
    public final void keyReleased(int code) {
        if (this.paused && this.pauseDrawn && code != 0) {
            repaintNow();
            this.inputPending = true;
            return;
        }

        int key = 0;
        switch (code) {
            case -1:
            case 't':
                key = -3;
                break;
            case -2:
            case 'b':
                key = -4;
                break;
            case -3:
            case 'f':
                key = -2;
                break;
            case -4:
            case 'h':
                key = -1;
                break;
            case 'g':
                key = Canvas.KEY_NUM5;
                break;
            case 'u':
                key = Canvas.KEY_STAR;
                break;
            case 'v':
                key = Canvas.KEY_NUM7;
                break;
            case 'y':
                key = Canvas.KEY_NUM3;
                break;
            case 'm':
                key = Canvas.KEY_NUM0;
                break;
            case 'n':
                key = Canvas.KEY_NUM9;
                break;
            case 'j':
                key = Canvas.KEY_POUND;
                break;
            default:
                key = code;
                break;
        }
        this.screenManager.keyReleased(key);
    }

    public final void pointerPressed(int x, int y) {
        if (this.paused && this.pauseDrawn && x != -1 && y != -1) {
            this.inputPending = true;
            return;
        }
        // Debounce: a press forwarded at t=1000 blocks one at t=1150 (a gap of 150 ms, under 200
        // ms). A press at t=1200 is forwarded.
        if (this.lastPressTime == 0 || (System.currentTimeMillis() - this.lastPressTime) >= this.minInputGap) {
            this.lastPressTime = System.currentTimeMillis();
            this.screenManager.pointerPressed(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        // Releases keep their own timestamp. A release can therefore be forwarded even when its
        // press was dropped.
        if (this.lastReleaseTime == 0 || (System.currentTimeMillis() - this.lastReleaseTime) >= this.minInputGap) {
            this.lastReleaseTime = System.currentTimeMillis();
            this.screenManager.pointerReleased(x, y);
        }
    }

    /**
     * Creates the global services first, then GameData with its input and save managers, then the
     * back buffer, and finally the intro scene.
     */
    public final void loadResources() {
        GameGlobals.resourceUtil = new ResourceUtil();
        new ArchiveHolder();
        GameGlobals.animations = new AnimationManager("anis.dat");
        GameGlobals.font = new BitmapFont();
        GameGlobals.imageLoader = new ImageLoader();
        GameGlobals.items = new ItemRegistry();
        GameGlobals.missions = new MissionTable();
        GameGlobals.game = new GameData();
        GameGlobals.game.input = new KeyInput();
        GameGlobals.game.saves = new SaveManager();
        this.backBuffer = Image.createImage(240, 320);
        this.screenManager.setScene(new IntroAnimation());
    }

    public final void paint(Graphics g) {
        // Everything is drawn off-screen first. While paused, the pause screen replaces the scene,
        // and the buffer is then copied to the screen through DrawUtil.
        Graphics g2 = this.backBuffer.getGraphics();
        if (!this.paused) {
            this.screenManager.render(g2);
        } else {
            drawPauseScreen(g2);
        }
        DrawUtil.drawTransformedRegion(g, this.backBuffer, 0, 0, this.backBuffer.getWidth(), this.backBuffer.getHeight(), 5, 0, 0, 0);
    }

    /**
     * serviceRepaints blocks until paint finishes, so the frame's timing includes drawing.
     */
    private void repaintNow() {
        repaint();
        serviceRepaints();
    }

    private void drawPauseScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("\u6682\u505c", 120, 160 - BitmapFont.smallFont.getHeight() - 2, 17);
        g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, 17);
        // From here on the loop stops repainting, and key and pointer input is treated as a resume
        // request.
        this.pauseDrawn = true;
    }

    /**
     * Music is managed only when audioReady is false and the game is not paused. It starts
     * playback when music is enabled and no player exists, restarts it when the player is not
     * STARTED, and stops it when music is disabled but a player remains. The scene update runs
     * every time this is called.
     */
    private void updateAudio() {
        if (!audioReady && !this.paused) {
            if (MusicPlayer.getInstance().enabled && MusicPlayer.getInstance().player == null) {
                MusicPlayer.getInstance().playLooped(MusicPlayer.getInstance().currentName, "audio/midi", -1);
                MusicPlayer.getInstance().startPlayback();
            } else if (MusicPlayer.getInstance().enabled && MusicPlayer.getInstance().getState() != Player.STARTED) {
                MusicPlayer.getInstance().started = false;
                MusicPlayer.getInstance().startPlayback();
            } else if (!MusicPlayer.getInstance().enabled && MusicPlayer.getInstance().player != null) {
                MusicPlayer.getInstance().stopPlayback();
            }
            MusicPlayer.getInstance().updateResume();
        }

        this.screenManager.update();
    }

    public final void hideNotify() {
        pauseGame();
    }

    public final void showNotify() {
    }

    public final void stopRunning() {
        this.running = false;
    }

    /**
     * Interruptions are swallowed, so a frame may simply sleep less than requested.
     */
    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    /**
     * Holds the canvas lock for the thread's whole life. Each pass first applies a pending resume.
     * Then it repaints and updates when not paused, or repaints only once to draw the pause
     * screen. Finally it sleeps the rest of 100 ms: a 30 ms frame sleeps 70 ms, and a 120 ms frame
     * does not sleep.
     */
    public final synchronized void run() {
        while (true) {
            if (this.running) {
                try {
                    this.frameStart = System.currentTimeMillis();

                    if (this.inputPending) {
                        resumeFromPause();
                    }
                    if (!this.paused) {
                        repaintNow();
                        updateAudio();
                    } else if (this.paused && !this.pauseDrawn) {
                        repaintNow();
                    }

                    this.frameStart = System.currentTimeMillis() - this.frameStart;

                    // Maintain frame rate (100ms)
                    if (frameStart < 100) {
                        sleepQuietly(100 - this.frameStart);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!this.running) {
                // Reached after stopRunning. Music stops, the MIDlet is destroyed, and the thread
                // ends.
                MusicPlayer.getInstance().stopPlayback();
                GameGlobals.midlet.destroyApp(false);
                GameGlobals.midlet.notifyDestroyed();
                return;
            }
        }
    }

    /**
     * Music restarts here only if it is enabled and audioReady is false. The SmsDialog phase is
     * re-drawn from nextRandom(25, 100), as pauseGame does.
     */
    private void resumeFromPause() {
        if (this.paused) {
            if (!audioReady && MusicPlayer.getInstance().enabled) {
                MusicPlayer.getInstance().playLooped(MusicPlayer.getInstance().currentName, "audio/midi", -1);
                MusicPlayer.getInstance().startPlayback();
            }

            this.paused = false;
            this.inputPending = false;

            int seed = GameGlobals.game.nextRandom(25, 100);
            SmsDialog.getInstance().phase = seed;
        }
    }

    /**
     * Clearing pauseDrawn makes the loop draw the pause screen exactly once before input can
     * resume the game.
     */
    public final void pauseGame() {
        this.paused = true;
        this.pauseDrawn = false;
        MusicPlayer.getInstance().stopPlayback();

        int seed = GameGlobals.game.nextRandom(25, 100);
        SmsDialog.getInstance().phase = seed;
    }
}
