/*
 * GameScreen is the in-game state. It loads its resources over about twenty-five tick calls, each
 * doing one step behind a LoadingScreen overlay, and then enters either the start scene or a saved
 * level. After that, tick advances the world through updateGame: the script session, the camera,
 * the sprite lists, the object manager and hit checks. Each render call paints the map, sprites,
 * effects, HUD and overlays in a fixed back-to-front order. Effects are started by setter methods
 * or byte commands in onCommand, then advanced one step per frame, and they call a ResultListener
 * when they finish. A visible overlay widget takes key and pointer input and stops hit checks.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Also acts as the listener for the yes/no dialog that updateGame opens; onResult reads
 * commandStep to decide which HUD tab or hint page follows.
 */
public final class GameScreen extends UiState implements ResultListener {
    private Graphics graphics;
    public Animation flashAnim;
    public Animation shakeAnim;
    /**
     * Counts only the ticks where no script session ran and no overlay was visible, because
     * updateGame increments it only in that branch.
     */
    public int frameCount;
    /**
     * Points to the same shared object as GameGlobals.game, so code in this class reaches game
     * state through either name.
     */
    public GameData game = null;
    /**
     * Camera position is the world pixel at the view's top-left corner; every draw subtracts
     * cameraX and cameraY from world coordinates.
     */
    public int cameraX = 0;
    public int cameraY = 0;
    /**
     * When true, the hero is not updated in updateNetwork, key presses are not forwarded to input,
     * and the HUD soft key is ignored; setBattleMode sets it.
     */
    public boolean paused = false;
    /**
     * Script whose runCommands is called once per tick until isFinished; while it runs, hit checks
     * are skipped and the boss HP bar is hidden.
     */
    public Script session = null;
    /**
     * Four boss slots. A non-null bosses[0] changes the camera margins and the hero effect
     * animation and is the source of the beam; a boss in slot 0 or 1 replaces the minimap with the
     * HP bar.
     */
    public Monster[] bosses = null;
    /**
     * Each row is {first char index, end index exclusive, color} and is looked up by dialogColorAt
     * while the scrolling text is drawn.
     */
    private int[][] dialogColorRanges;
    public Animation effectAnim;
    private Animation[][] skillAnims;
    private Animation hitAnim;
    private Animation[] attackAnims;
    private Animation[] specialAnims;
    public Animation[] statusAnims;
    /**
     * Widget painted on top of the scene. While it is visible it receives keys and pointer
     * releases, and updateGame skips hit checks and network/hero updates.
     */
    public Widget overlay = null;
    /**
     * Set by computeCameraOffset. While true, updateCamera moves toward panEndX/panEndY instead of
     * following the hero; nothing in this class sets it back to false.
     */
    public boolean cameraLocked = false;
    /**
     * Called once with (0,0,null) when the locked camera reaches the pan target, then cleared.
     */
    public ResultListener panCallback = null;
    /**
     * Pan target point in world pixels, clamped in computeCameraOffset; updateCamera subtracts
     * half the view size from it to get the camera corner.
     */
    public int panEndX = 0;
    public int panEndY = 0;
    /**
     * Signed per-tick pan step of 15 pixels per axis, chosen in panTo from the direction of the
     * offset.
     */
    public int panStepX = 0;
    public int panStepY = 0;
    // name -> icon index, filled on first use in setBossSlot
    private Hashtable nameToIndex;
    public MovingUnit[] roleTemplates;
    public MovingUnit[] roleTemplatesAlt;
    public Animation[] upgradeAnims;
    public Animation guardAnim;
    public ScreenView hud = null;
    private boolean newGame;
    /**
     * Save slot handed to saves.loadSlot when loading finishes and the game was not started new.
     */
    private int startStage;
    public int frameTick;
    /**
     * Time a finished script session first released control; markLoadStart records it only while
     * it is 0, and releaseLevel clears it.
     */
    public long loadStartTime;
    /**
     * Column in the six-cell boss icon strip drawn by drawHpBar, set from the boss name in
     * setBossSlot.
     */
    private int bossIconIndex;
    private Task[] tasks;
    private boolean tasksActive;
    public boolean firstLoad = true;
    /**
     * Starts at -200; 1000 marks the opening scene, and level loads parse it from the scene file
     * name. Values of 300 and above, and 1000, get the letterbox bars.
     */
    public int stageId = -200;
    private GameObject2[] hitEnemies;
    /**
     * True while the skill animation plays over hitEnemies; new hit sets are rejected until it
     * ends.
     */
    private boolean showingHits;
    public boolean effectActive;
    private boolean markerVisible;
    /**
     * Selects one of a role's two skill animations, flipping between 0 and 1 on each accepted hit
     * set.
     */
    private int animIndex;
    /**
     * Selects one of the two boss-fight attack animations, flipping after each one finishes.
     */
    private int altAnimIndex;
    private boolean shakeActive;
    private int shakeOffsetX;
    private int shakeOffsetY;
    /**
     * Pixel offsets applied on consecutive frames; stepShake plays them once, stepShakeWave loops
     * them.
     */
    private int[] shakeOffsets = new int[] { 2, -2, 1, -1 };
    private int shakeIndex = 0;
    /**
     * Listener shared by startPreload, startTimer and startDialog, so starting one of these
     * replaces a listener another is still waiting on.
     */
    private ResultListener dialogFinished;
    private long timeoutStart;
    private long timeoutMs;
    private String[] scrollLines;
    private int dialogImageId;
    /**
     * In scrolling mode this is the number of pixels scrolled; in image mode it is the number of
     * characters revealed.
     */
    private int dialogProgress;
    private int dialogCharLimit;
    /**
     * A grey level whose low byte is used as the brightness while the image-mode text fades out.
     */
    private int dialogColor;
    public RoutePainter route = new RoutePainter();
    public boolean extraPending;
    public boolean aimEffectActive;
    private Sprite focusSprite;
    private long messageStartTime;
    /**
     * Holds strings, not sprites; drawFloatingText shows them for three seconds after
     * messageStartTime and then empties the vector.
     */
    private Vector effectSprites = new Vector();
    public boolean clearScreen;
    private int clearColor;
    private boolean darkenOn;
    private int darkenColor;
    private boolean shakeEnabled;
    public boolean bigEffectActive;
    public boolean levelUpActive;
    public boolean specialActive;
    /**
     * Eight bars created at load step 7, started by commands 9 to 16 and rendered every frame
     * between the main and overlay sprite lists.
     */
    private RainbowBar[] subPanels;
    private boolean skillChargeActive;
    private int skillChargeStep;
    // per step: total width, inner band inset, core band inset
    public final int[][] skillChargeRanges = { { 24, 2, 9 }, { 18, 2, 7 }, { 12, 1, 5 }, { 6, 1, 2 } };
    /**
     * Start offsets for the eight sub panels; the row index is the command byte minus 9.
     */
    private static int[][] panelOffsets = { { 0, 4 }, { -68, 45 }, { 20, 69 }, { 71, 44 }, { 18, -44 }, { -71, 0 },
            { 73, -9 }, { -5, 70 } };
    private Sprite[] extraSprites;
    private int extraTimer;
    private ResultListener extraCallback;
    public Image[] hudImages;
    /**
     * Vertical offsets above a sprite's head, cycled one entry per frame so the status icons bob
     * by two pixels.
     */
    private final int[] bobOffsets = new int[] { -19, -20, -19, -18 };
    private int bobIndex = 0;
    public int flashTick;
    private int cloudTick = 0;
    private int flashBlinkPhase;
    public boolean flashing;
    /**
     * Created on the first minimap draw as a 52x46 translucent black image, and used as the
     * cooldown cover in drawHud. It is also passed as the resource argument to several listeners,
     * and it is still null before the minimap is first drawn.
     */
    private Image fadeImage;
    private GameObject2 hitBoss;
    /**
     * Never changed from 0 in this class, so the stone dialog path in onResult uses the case 0
     * branches.
     */
    private int commandStep = 0;
    private String[] msgLines;
    private int msgColor;
    private boolean msgPending;
    /**
     * Frames the credit lines have been shown; drawCredits hides them after it passes 30.
     */
    private int msgPendingFrames;
    private long overlayStartTime;
    public int networkFailCount = 0;
    private boolean fadeActive;
    private int fadeOffset;
    private ResultListener fadeCallback;
    // loading step, advanced once per tick while loading
    public int loadStep;
    public boolean loading = true;
    /**
     * While true, render paints only the overlay and tick skips updateGame but still runs
     * tickTimer.
     */
    public boolean suspended;
    public boolean hideInvisible;
    public boolean darkMode;
    public boolean cinematic;
    /**
     * When false, the status bar, the minimap or boss bar, and the corner cloud are not drawn.
     */
    private boolean uiVisible = true;
    private ResultListener panelListener;

    /**
     * Resets the shared game for a fresh session: new input, object manager, sprite lists and
     * variables, with this screen registered as currentScreen. Real resource loading is deferred
     * to tick; until loading ends, the LoadingScreen overlay is all that render paints.
     */
    public GameScreen(boolean newGame, int stageId) {
        MovingEntity.baseTick = 0;
        this.game = GameGlobals.game;
        this.game.input = new KeyInput();
        this.game = GameGlobals.game;
        this.game.currentScreen = this;
        this.game.objects = new ObjectManager();
        this.game.overlaySprites = new PaintUnitList();
        this.game.mainSprites = new PaintUnitList();
        this.game.groundSprites = new Vector();
        this.game.variables = new CounterMap();
        this.overlay = new LoadingScreen();
        this.newGame = newGame;
        this.startStage = stageId;
        this.bosses = new Monster[4];
    }

    /**
     * The name table is built once on first call and maps each listed boss name to its position. A
     * boss whose name is not listed still takes the slot but leaves bossIconIndex at its previous
     * value. For example, the third listed name gives index 2, so drawHpBar shows icon column 2.
     */
    public final void setBossSlot(Monster boss, int slot) {
        if (this.nameToIndex == null) {
            this.nameToIndex = new Hashtable();
            String[] names = new String[] { "石头守卫1", "冰龙", "火龙", "骨魔", "血魔", "秦始皇" };
            for (int i = 0; i < names.length; i++)
                this.nameToIndex.put(names[i], new Integer(i));
        }
        this.bosses[slot] = boss;
        Object idx;
        if ((idx = this.nameToIndex.get(boss.name)) != null)
            this.bossIconIndex = ((Integer) idx).intValue();
    }

    // start loading bar
    public final void startPreload(Task[] tasks, ResultListener listener) {
        this.dialogFinished = listener;
        this.tasks = tasks;
        this.tasksActive = true;
    }

    /**
     * Runs each frame until StoryManager.drawCards reports it is done. Then the task list is
     * dropped and the preload listener is called once with (25, 25, fadeImage) and cleared.
     */
    private void drawPreload(Graphics g) {
        if (!this.tasksActive)
            return;
        if (StoryManager.getInstance().drawCards(g, this.tasks)) {
            this.tasksActive = false;
            this.tasks = null;
            this.dialogFinished.onResult(25, 25, this.fadeImage);
            this.dialogFinished = null;
        }
    }

    /**
     * Starts a new game in the opening scene. The save snapshot and the world lists are reset,
     * then start.dat is opened and kept as the session, so it both runs its first commands now and
     * keeps running in later ticks through runSession.
     */
    private void enterNewGame() {
        this.frameTick = 0;
        MovingEntity.baseTick = 0;
        GameGlobals.game.saves.resetSnapshot();
        String stage = "start.dat"; // start scene
        this.game.objects.resetSprites();
        this.game.offMapEntities.clear();
        this.game.groundSprites = new Vector();
        this.game.overlaySprites.clear();
        this.game.mainSprites.clear();
        // Stage 1000 identifies the opening scene elsewhere: it is letterboxed, centred lower by
        // the locked camera, and it is the only stage where command 5 spawns a unit for role 0.
        this.stageId = 1000;
        GameGlobals.game.saves.currentStage = this.stageId;
        this.session = ArchiveHolder.openArchive(stage);
        this.session.runCommands();
        this.firstLoad = false;
        resetEntityFlags();
        runPendingActions();
        this.updateCamera();
    }

    /**
     * Frees the previous level's resources and clears the world lists before the new map is built,
     * so nothing from the old level remains drawn or updated.
     */
    public final void loadLevel(String resName) {
        this.frameTick = 0;
        MovingEntity.baseTick = 0;
        releaseLevel();
        this.game.objects.resetSprites();
        this.game.offMapEntities.clear();
        this.game.groundSprites = new Vector();
        this.game.overlaySprites.clear();
        this.game.mainSprites.clear();
        GameGlobals.game.hero.controlLocked = false;
        // The stage number is read from the name after its first five characters, up to the first
        // dot. For example "scene12.dat" gives "12.dat" and then stage 12. A name without a dot
        // makes indexOf return -1, and substring then throws.
        String num = resName.substring(5);
        int dot = num.indexOf(".");
        this.stageId = Integer.parseInt(num.substring(0, dot));
        this.game.map = new TileMap(resName);
        // A stage with saved state is restored from the snapshot instead of running its scene
        // script. Otherwise the script runs, and only on the first load is it kept as the session
        // stepped by later ticks; later loads run it once and discard it.
        if (GameGlobals.game.saves.loadStage(this.stageId))
            SaveLoader.loadAll(GameGlobals.game.saves.snapshot);
        else {
            GameGlobals.game.saves.currentStage = this.stageId;
            if (this.firstLoad) {
                this.session = ArchiveHolder.openArchive(resName);
                this.session.runCommands();
                this.firstLoad = false;
            } else {
                ArchiveHolder.openArchive(resName).runCommands();
            }
            // Border building is done only for stages below 200, and only on the path that did not
            // restore a snapshot.
            if (this.stageId < 200)
                GameGlobals.game.map.buildBorders();
        }
        // Both load paths finish the same way: entity flags are cleared, the hero's pending
        // actions are replayed, and the camera is moved to the hero.
        resetEntityFlags();
        runPendingActions();
        this.updateCamera();
    }

    /**
     * Accepts a hit set only when no hit animation is playing and the first entry is non-null.
     * Each accepted set flips animIndex, so consecutive hits alternate between the role's two
     * skill animations.
     */
    public final void setHitEnemies(GameObject2[] entities) {
        if (this.showingHits)
            return;
        if (entities[0] == null)
            return;
        if (!this.showingHits) {
            this.animIndex++;
            this.animIndex &= 1;
        }
        // The array is copied so later changes to the caller's array do not affect what drawHits
        // draws; the entities themselves are shared.
        this.hitEnemies = new GameObject2[entities.length];
        if (this.hitEnemies == null && entities[0] != null) {
            System.arraycopy(entities, 0, this.hitEnemies, 0, entities.length);
            this.showingHits = true;
        } else if (entities[0] != null) {
            System.arraycopy(entities, 0, this.hitEnemies, 0, entities.length);
            this.showingHits = true;
        }
        // Any boss among the hit entities becomes hitBoss for the HP bar; if there are several,
        // the last one in the array wins.
        for (int i = 0; i < this.hitEnemies.length; i++)
            if (entities[i] != null && entities[i].typeId == 1 && ((Monster) entities[i]).boss)
                this.hitBoss = entities[i];
    }

    private int markerPhase = 0;
    private boolean markerHorizontal;
    private int markerX = 0;
    private int markerY = 0;
    private boolean ringVisible;
    private int ringX;
    private int ringY;
    private int ringPhase;

    /**
     * Captures the closest object's position and clears it, so a later command cannot reuse the
     * same target. Hero directions 0 and 1 give a vertical beam, any other direction a horizontal
     * one. Without a closest object nothing changes.
     */
    private void showMarker(boolean visible) {
        if (GameGlobals.game.objects.closest == null)
            return;
        this.markerVisible = visible;
        this.markerX = GameGlobals.game.objects.closest.x;
        this.markerY = GameGlobals.game.objects.closest.y;
        if (GameGlobals.game.hero.direction <= 1)
            this.markerHorizontal = false;
        else
            this.markerHorizontal = true;
        this.markerPhase = 0;
        GameGlobals.game.objects.clearClosest();
    }

    /**
     * Advances one phase per frame. Phase 0 is a full-screen white band through the target, phase
     * 1 draws rays 30 pixels out on both sides, phase 2 draws them 60 pixels out, and the next
     * frame hides the marker, so it is visible for three frames.
     */
    private void drawMarker() {
        if (!this.markerVisible)
            return;
        int mx = this.markerX - this.cameraX;
        // Target points are drawn 20 pixels above the object's world position, as in drawRing.
        int my = this.markerY - this.cameraY - 20;
        this.graphics.setColor(16777215);
        if (this.markerPhase == 0) {
            if (this.markerHorizontal)
                this.graphics.fillRect(0, my, 240, 9);
            else
                this.graphics.fillRect(mx, 0, 9, 320);
        } else if (this.markerPhase == 1) {
            if (this.markerHorizontal) {
                DrawUtil.drawRays(this.graphics, mx - 30, my, 5, 0);
                DrawUtil.drawRays(this.graphics, mx + 30, my, 5, 1);
            } else {
                DrawUtil.drawRays(this.graphics, mx, my - 30, 5, 2);
                DrawUtil.drawRays(this.graphics, mx, my + 30, 5, 3);
            }
        } else if (this.markerPhase == 2) {
            if (this.markerHorizontal) {
                DrawUtil.drawRays(this.graphics, mx - 60, my, 1, 0);
                DrawUtil.drawRays(this.graphics, mx + 60, my, 1, 1);
            } else {
                DrawUtil.drawRays(this.graphics, mx, my - 60, 1, 2);
                DrawUtil.drawRays(this.graphics, mx, my + 60, 1, 3);
            }
        } else
            this.markerVisible = false;
        this.markerPhase++;
    }

    /**
     * Four visible frames of jitter lines in all four diagonal directions, starting at the target
     * and then pushed out 60, 100 and 140 pixels while the count argument drops 11, 7, 3, 1. The
     * fifth frame hides the ring.
     */
    private void drawRing() {
        if (!this.ringVisible)
            return;
        this.graphics.setColor(16777215);
        int rx = this.ringX - this.cameraX;
        int ry = this.ringY - this.cameraY - 20;
        if (this.ringPhase == 0) {
            DrawUtil.drawJitterLines(this.graphics, rx, ry, 320, 320, 11, 0);
            DrawUtil.drawJitterLines(this.graphics, rx, ry, 320, 320, 11, 1);
            DrawUtil.drawJitterLines(this.graphics, rx, ry, 320, 320, 11, 2);
            DrawUtil.drawJitterLines(this.graphics, rx, ry, 320, 320, 11, 3);
        } else if (this.ringPhase == 1) {
            DrawUtil.drawJitterLines(this.graphics, rx + 60, ry - 60, 320, 320, 7, 0);
            DrawUtil.drawJitterLines(this.graphics, rx + 60, ry + 60, 320, 320, 7, 1);
            DrawUtil.drawJitterLines(this.graphics, rx - 60, ry + 60, 320, 320, 7, 2);
            DrawUtil.drawJitterLines(this.graphics, rx - 60, ry - 60, 320, 320, 7, 3);
        } else if (this.ringPhase == 2) {
            DrawUtil.drawJitterLines(this.graphics, rx + 100, ry - 100, 320, 320, 3, 0);
            DrawUtil.drawJitterLines(this.graphics, rx + 100, ry + 100, 320, 320, 3, 1);
            DrawUtil.drawJitterLines(this.graphics, rx - 100, ry + 100, 320, 320, 3, 2);
            DrawUtil.drawJitterLines(this.graphics, rx - 100, ry - 100, 320, 320, 3, 3);
        } else if (this.ringPhase == 3) {
            DrawUtil.drawJitterLines(this.graphics, rx + 140, ry - 140, 320, 320, 1, 0);
            DrawUtil.drawJitterLines(this.graphics, rx + 140, ry + 140, 320, 320, 1, 1);
            DrawUtil.drawJitterLines(this.graphics, rx - 140, ry + 140, 320, 320, 1, 2);
            DrawUtil.drawJitterLines(this.graphics, rx - 140, ry - 140, 320, 320, 1, 3);
        } else
            this.ringVisible = false;
        this.ringPhase++;
    }

    /**
     * Like showMarker, this reads and then clears the closest object, and does nothing without
     * one.
     */
    private void showRing(boolean visible) {
        if (GameGlobals.game.objects.closest == null)
            return;
        this.ringX = GameGlobals.game.objects.closest.x;
        this.ringY = GameGlobals.game.objects.closest.y;
        this.ringVisible = visible;
        this.ringPhase = 0;
        GameGlobals.game.objects.clearClosest();
    }

	/**
	 * Marker and ring are stepped first, even when no hit set is showing. A single skill animation
	 * object is drawn at every hit enemy and advanced once after the loop, so all copies show the
	 * same frame and end together.
	 */
	private void drawHits() {
		this.drawMarker();
		this.drawRing();
		if (!this.showingHits)
			return;
		if (this.hitEnemies == null)
			return;
		if (this.hitEnemies[0] == null)
			return;
		int n = this.hitEnemies.length;
		for (int i = 0; i < n; i++) {
			if (this.hitEnemies[i] == null)
				continue;
			// animIndex falls back to 0 if the current role has fewer animations than the index.
			if (this.animIndex >= this.skillAnims[GameGlobals.game.hero.roleIndex].length)
				this.animIndex = 0;
			if (this.hitEnemies[i].currentSprite.model.drawArea.isEmpty())
				continue;
			int oy = 0;
			// The effect is raised by half the sprite height so it centres on the body; objects of
			// type 7 keep it at their base point.
			if (this.hitEnemies[i].typeId != 7)
				oy = this.hitEnemies[i].currentSprite.model.drawArea.height() >> 1;
			this.skillAnims[GameGlobals.game.hero.roleIndex][this.animIndex].drawAt(this.graphics,
					this.hitEnemies[i].x - this.cameraX, this.hitEnemies[i].y - this.cameraY - oy);
		}
		if (this.skillAnims[GameGlobals.game.hero.roleIndex][this.animIndex].advance())
			this.showingHits = false;
	}

    /**
     * Plays a hit effect 10 pixels above the hero. With bosses[0] present one of two attack
     * animations is used, alternating after each completes; otherwise the single hitAnim is used.
     */
    private void drawEffect() {
        if (!this.effectActive)
            return;
        if (this.bosses[0] != null) {
            this.attackAnims[this.altAnimIndex].drawAt(this.graphics, GameGlobals.game.hero.x - this.cameraX,
                    GameGlobals.game.hero.y - this.cameraY - 10);
            if (this.attackAnims[this.altAnimIndex].advance()) {
                this.effectActive = false;
                this.altAnimIndex++;
                this.altAnimIndex &= 1;
                return;
            }
        } else {
            this.hitAnim.drawAt(this.graphics, GameGlobals.game.hero.x - this.cameraX,
                    GameGlobals.game.hero.y - this.cameraY - 10);
            if (this.hitAnim.advance())
                this.effectActive = false;
        }
    }

    // item slots with their counts
    private void drawHud() {
        Image digits = GameGlobals.imageLoader.getImage(34);
        if (GameGlobals.game.hero.selectedItem != null) {
            GameGlobals.game.hero.selectedItem.draw(this.graphics, 193, 289);
            int qty = GameGlobals.game.hero.inventory.getCount(GameGlobals.game.hero.selectedItem);
            // Counts are capped at 99 so they fit the two-digit display.
            if (qty > 99)
                qty = 99;
            DrawUtil.drawDigits(this.graphics, digits, qty, 211, 305, 40);
            // For one second after an item is used, a cover image is drawn over the slot and its
            // height shrinks with elapsed time. For example, with a 16-pixel tile and 500 ms
            // elapsed, clipH is 8 and 8 rows stay covered.
            if (GameGlobals.game.hero.useStartTime != 0
                    && System.currentTimeMillis() - GameGlobals.game.hero.useStartTime < 1000L) {
                int clipH = (int) (GameGlobals.game.map.tileSize
                        * (System.currentTimeMillis() - GameGlobals.game.hero.useStartTime) / 1000L);
                DrawUtil.drawImageClipped(this.graphics, this.fadeImage, 193, 289, 0, 0,
                        GameGlobals.game.map.tileSize, GameGlobals.game.map.tileSize - clipH);
            }
        }
        if (GameGlobals.game.hero.secondaryItem != null) {
            GameGlobals.game.hero.secondaryItem.draw(this.graphics, 218, 284);
            int qty = GameGlobals.game.hero.inventory.getCount(GameGlobals.game.hero.secondaryItem);
            if (qty > 99)
                qty = 99;
            DrawUtil.drawDigits(this.graphics, digits, qty, 236, 300, 40);
        }
    }

    /**
     * Two null arrays count as equal and one null as different; releaseLevel uses this to compare
     * image id lists by content.
     */
    private static boolean arraysEqual(short[] x, short[] y) {
        if (x == null && y == null)
            return true;
        if (x == null || y == null)
            return false;
        if (x.length != y.length)
            return false;
        for (int i = 0; i < x.length; i++)
            if (x[i] != y[i])
                return false;
        return true;
    }

    // frees the animations and images of the current level
    public final void releaseLevel() {
        // Per-level references and the camera are reset before the hero check, so this part also
        // runs when no hero exists yet.
        this.hitEnemies = null;
        this.hitBoss = null;
        GameGlobals.game.objects.clearClosest();
        this.loadStartTime = 0L;
        this.cameraX = 0;
        this.cameraY = 0;
        if (GameGlobals.game.hero == null)
            return;
        int[] animIds = new int[] { 22, 24, 25 };
        for (int i = 0; i < animIds.length; i++)
            GameGlobals.animations.releaseById(animIds[i]);
        if (GameGlobals.game.map != null)
            GameGlobals.game.map.unloadImages();
        GameGlobals.game.hero.talkTarget = null;
        GameGlobals.game.hero.currentSprite.next = null;
        if (GameGlobals.game.hero.offhandSprite != null)
            GameGlobals.game.hero.offhandSprite.next = null;
        GameGlobals.game.hero.listener = null;
        // The hero's layer and image list are kept: sprite layers identical to the hero's are not
        // released, and image lists equal in content to the hero's are not released either.
        short[] heroImages = GameGlobals.game.hero.currentSprite.model.layer.imageIds;
        SpriteLayer heroFrames = GameGlobals.game.hero.currentSprite.model.layer;
        ListNode[] heads = { GameGlobals.game.overlaySprites.head, GameGlobals.game.mainSprites.head };
        for (int i = 0; i < heads.length; i++) {
            // Each list node holds a chain of sprites linked through next, and every sprite in
            // each chain is visited.
            for (ListNode node = heads[i]; node != null; node = node.next) {
                Sprite sprite = node.data;
                while (sprite != null) {
                    Animation anim;
                    SpriteLayer meta;
                    if ((meta = (anim = sprite.model).layer) != heroFrames)
                        GameGlobals.animations.releaseAnimation(meta);
                    short[] images;
                    if (arraysEqual(heroImages, images = meta.imageIds))
                        sprite = sprite.next;
                    else {
                        GameGlobals.imageLoader.releaseImages(images);
                        sprite = sprite.next;
                    }
                }
            }
        }
        for (int j = 0; j < GameGlobals.game.groundSprites.size(); j++) {
            short[] images = ((Sprite) GameGlobals.game.groundSprites.elementAt(j)).model.layer.imageIds;
            GameGlobals.animations.releaseAnimation(((Sprite) GameGlobals.game.groundSprites.elementAt(j)).model.layer);
            GameGlobals.imageLoader.releaseImages(images);
        }
        // Monsters also release their own extras. Objects of type 9 keep their animation and
        // images.
        for (int k = 0; k < GameGlobals.game.objects.enemies.size(); k++) {
            GameObject2 entity;
            if ((entity = (GameObject2) GameGlobals.game.objects.enemies.elementAt(k)).typeId == 1)
                ((Monster) entity).release();
            if (entity.typeId != 9) {
                short[] images = entity.currentSprite.model.layer.imageIds;
                GameGlobals.animations.releaseAnimation(entity.currentSprite.model.layer);
                GameGlobals.imageLoader.releaseImages(images);
            }
        }
        // The hero is in this list but skipped, since its resources survive level changes.
        for (int l = 0; l < GameGlobals.game.objects.nonEnemies.size(); l++) {
            GameObject2 entity;
            short[] images = (entity = (GameObject2) GameGlobals.game.objects.nonEnemies.elementAt(l))
                    .currentSprite.model.layer.imageIds;
            if (entity != GameGlobals.game.hero) {
                GameGlobals.animations.releaseAnimation(entity.currentSprite.model.layer);
                GameGlobals.imageLoader.releaseImages(images);
            }
        }
        Enumeration en = this.game.offMapEntities.elements();
        while (en.hasMoreElements()) {
            GameObject2 entity;
            short[] images = (entity = (GameObject2) en.nextElement()).currentSprite.model.layer.imageIds;
            GameGlobals.animations.releaseAnimation(entity.currentSprite.model.layer);
            GameGlobals.imageLoader.releaseImages(images);
        }
        // Only type 7 objects flagged as enemy are released from the general entity table.
        for (Enumeration en2 = this.game.objects.entities.elements(); en2.hasMoreElements();) {
            GameObject2 entity;
            if ((entity = (GameObject2) en2.nextElement()).typeId == 7 && entity.enemy) {
                short[] images2 = entity.currentSprite.model.layer.imageIds;
                GameGlobals.animations.releaseAnimation(entity.currentSprite.model.layer);
                GameGlobals.imageLoader.releaseImages(images2);
            }
        }
    }

    /**
     * Clears the three flags that pick each sprite's bobbing icon and minimap colour. A monster's
     * marker animation is advanced and then reset, which restarts it. The loop stops at the first
     * null element, so entities after it keep their flags.
     */
    public static void resetEntityFlags() {
        for (int i = 0; i < GameGlobals.game.objects.nonEnemies.size(); i++) {
            GameObject2 entity;
            if ((entity = (GameObject2) GameGlobals.game.objects.nonEnemies.elementAt(i)) == null)
                return;
            entity.blocked = false;
            entity.hidden = false;
            entity.flipped = false;
            if (entity.typeId == 1 && ((Monster) entity).marker != null) {
                ((Monster) entity).marker.model.advance();
                ((Monster) entity).marker.model.reset();
            }
        }
    }

    /**
     * Replays every stored action in the hero's quest list in order. It is called after each level
     * load and once when a script session finishes, and does nothing without a hero or with an
     * empty list.
     */
    public static void runPendingActions() {
        if (GameGlobals.game.hero == null)
            return;
        Vector ops;
        if ((ops = GameGlobals.game.hero.quests).size() == 0)
            return;
        for (int i = 0; i < ops.size(); i++) {
            ((SaveSlot) ops.elementAt(i)).execute();
        }
    }

    /**
     * A shake already in progress is not restarted.
     */
    private void startShake() {
        if (this.shakeActive)
            return;
        this.shakeActive = true;
        this.shakeIndex = 0;
    }

    /**
     * Plays the offset sequence once along one axis. Hero directions 0 and 1 shake vertically,
     * others horizontally. For example, the first frame translates by 2 and the fourth by -1; on
     * the fifth call the shake ends. render undoes each frame's translation before this runs
     * again.
     */
    private void stepShake() {
        if (!this.shakeActive)
            return;
        this.shakeOffsetY = 0;
        this.shakeOffsetX = 0;
        if (this.shakeIndex > this.shakeOffsets.length - 1) {
            this.shakeActive = false;
            this.graphics.translate(0, 0);
            return;
        }
        if (this.game.hero.direction != 0 && this.game.hero.direction != 1) {
            this.shakeOffsetX = this.shakeOffsets[this.shakeIndex];
            this.graphics.translate(this.shakeOffsetX, 0);
            this.shakeIndex++;
        } else {
            this.shakeOffsetY = this.shakeOffsets[this.shakeIndex];
            this.graphics.translate(0, this.shakeOffsets[this.shakeIndex]);
            this.shakeIndex++;
        }
    }

    private void drawDrops() {
        if (GameGlobals.game.map == null)
            return;
        GameGlobals.game.map.drawDrops(this.graphics, this.cameraX, this.cameraY);
    }

    /**
     * Lines are stacked upward from y 160, 20 pixels apart, until three seconds after
     * messageStartTime; after that the vector is emptied.
     */
    private void drawFloatingText(Graphics g) {
        if (System.currentTimeMillis() - this.messageStartTime >= 3000L) {
            this.effectSprites.removeAllElements();
            return;
        }
        if (this.effectSprites.size() == 0)
            return;
        g.setColor(0);
        for (int i = 0; i < this.effectSprites.size(); i++)
            GameGlobals.font.drawAligned(g, (String) this.effectSprites.elementAt(i), 120, 160 - i * 20, 33);
    }

    public final void setDarkMode(boolean on) {
        this.darkMode = on;
    }

    public final void setUiVisible(boolean visible) {
        this.uiVisible = visible;
    }

    // opens the in-game menu on a tab; the listener hears once the menu is closed again
    public final void openPanel(ResultListener l, int tab) {
        // The listener is called from updateGame on the first tick where the overlay is no longer
        // visible.
        this.hud.update();
        this.hud.defaultScreen.selectTab(tab);
        this.hud.defaultScreen.tabActive = true;
        this.hud.visible = true;
        this.overlay = this.hud;
        this.panelListener = l;
    }

    /**
     * Same as openPanel without choosing a tab, so the HUD opens on whatever tab it last had.
     */
    public final void showPanel(ResultListener l) {
        this.hud.visible = true;
        this.hud.update();
        this.overlay = this.hud;
        this.panelListener = l;
    }

    /**
     * drawDarken fills the whole 240x320 screen with this colour each frame after the world and
     * HUD, so only the focus sprite drawn before it is covered, while letterbox, overlay, dialogs
     * and fades stay on top.
     */
    public final void setDarken(boolean darkenOn, int darkenColor) {
        this.darkenOn = darkenOn;
        this.darkenColor = darkenColor;
    }

    private void drawDarken(Graphics g) {
        if (!this.darkenOn)
            return;
        g.setColor(this.darkenColor);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Turns the looping horizontal shake on or off; the index restarts from the first offset
     * either way.
     */
    public final void setShakeEnabled(boolean flag) {
        this.shakeEnabled = flag;
        this.shakeIndex = 0;
        if (!this.shakeEnabled)
            this.graphics.translate(0, 0);
    }

    /**
     * Unlike stepShake, this loops the offsets horizontally for as long as it is enabled, wrapping
     * the index to 0 after the last entry.
     */
    private void stepShakeWave() {
        if (!this.shakeEnabled)
            return;
        this.shakeOffsetY = 0;
        this.shakeOffsetX = 0;
        this.shakeOffsetX = this.shakeOffsets[this.shakeIndex];
        this.graphics.translate(this.shakeOffsetX, 0);
        this.shakeIndex++;
        if (this.shakeIndex >= this.shakeOffsets.length)
            this.shakeIndex = 0;
    }

    /**
     * The clock starts on the first tickTimer call after this, not here, so time spent before the
     * next tick is not counted. A duration of 0 disables the timer.
     */
    public final void startTimer(ResultListener listener, long ms) {
        this.timeoutStart = 0L;
        this.dialogFinished = listener;
        this.timeoutMs = ms;
    }

    /**
     * An imageId other than 0 selects typed text over that image followed by a fade (fadeDialog).
     * An imageId of 0 selects text scrolling up from the bottom of the screen. The image is
     * requested here so it is loaded before the first frame.
     */
    public final void startDialog(ResultListener listener, String[] lines, int[][] colorRanges, int imageId,
            int charLimit) {
        this.dialogFinished = listener;
        this.scrollLines = lines;
        this.dialogColorRanges = colorRanges;
        this.dialogProgress = 0;
        this.dialogImageId = imageId;
        GameGlobals.imageLoader.getImage(imageId);
        this.dialogCharLimit = charLimit;
        this.dialogColor = 16777215;
    }

    /**
     * The first range containing the index wins; indexes outside every range are white. For
     * example, the ranges {{0, 4, 0xFF0000}} make characters 0 to 3 red.
     */
    private int dialogColorAt(int index) {
        for (int i = 0; i < this.dialogColorRanges.length; i++)
            if (index >= this.dialogColorRanges[i][0] && index < this.dialogColorRanges[i][1])
                return this.dialogColorRanges[i][2];
        return 16777215;
    }

    // types the text one character per frame, then fades it out
    private void fadeDialog() {
        // The text is redrawn from the start each frame, and drawing stops right after the first
        // character whose running count reaches dialogProgress while the limit is not yet reached.
        // Frame 1 shows one character, frame 2 two, and so on. Once the limit is reached or every
        // character is drawn, the loop completes and the fade runs.
        int wordIndex = 0;
        this.graphics.drawImage(GameGlobals.imageLoader.getImage(this.dialogImageId), 0, 20, 0);
        this.graphics.setColor(16777215);
        GameGlobals.font.drawAligned(this.graphics, "跳过", 240, 320, 40);
        this.graphics.setColor(this.dialogColor);
        for (int i = 0; i < this.scrollLines.length; i++) {
            char[] word = this.scrollLines[i].toCharArray();
            for (int j = 0; j < word.length; j++) {
                GameGlobals.font.drawGlyph(this.graphics, word[j], 8 + j * GameGlobals.font.getCellAdvance(),
                        160 + i * BitmapFont.getLineHeight());
                wordIndex++;
                if (wordIndex >= this.dialogProgress && this.dialogProgress < this.dialogCharLimit) {
                    this.dialogProgress++;
                    return;
                }
            }
        }
        // The colour is a grey, so its low byte serves as the brightness. Starting at 255 and
        // falling by 10 a frame, it drops to 0 or below on the 26th frame, and the listener then
        // fires and the image is released.
        int bri = this.dialogColor & 255;
        bri -= 10;
        if (bri <= 0 && this.dialogFinished != null) {
            this.scrollLines = null;
            this.dialogFinished.onResult(this.stageId, 0, this.fadeImage);
            this.dialogFinished = null;
            GameGlobals.imageLoader.releaseImage(this.dialogImageId);
            return;
        }
        this.dialogColor = bri << 16 | bri << 8 | bri;
    }

    private void drawDialogScroll() {
        if (this.scrollLines == null)
            return;
        // Holding input code 18 skips either dialog mode at once.
        if (this.game.input.isHeld((byte) 18)) {
            if (this.dialogFinished != null) {
                this.scrollLines = null;
                this.dialogFinished.onResult(this.stageId, 0, this.fadeImage);
                this.dialogFinished = null;
                return;
            }
        }
        int ci = 0;
        if (this.dialogImageId != 0) {
            fadeDialog();
            return;
        }
        // Text is clipped above y 304 so it stays clear of the skip label in the bottom corner.
        this.graphics.setClip(0, 0, 240, 304);
        for (int i = 0; i < this.scrollLines.length; i++) {
            char[] chars = this.scrollLines[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                this.graphics.setColor(dialogColorAt(ci));
                GameGlobals.font.drawGlyph(this.graphics, chars[j], 8 + j * GameGlobals.font.getCellAdvance(), 320 - this.dialogProgress + i * BitmapFont.getLineHeight());
                ci++;
            }
        }
        this.graphics.setClip(0, 0, 240, 320);
        GameGlobals.font.drawAligned(this.graphics, "跳过", 240, 320, 40);
        // Lines start at the bottom edge and rise 3 pixels a frame. The dialog ends once progress
        // reaches half the text height plus 320. For example, four lines of height 16 end at 352,
        // which is reached after 118 frames.
        this.dialogProgress += 3;
        if (this.dialogProgress >= (this.scrollLines.length * BitmapFont.getLineHeight() >> 1) + 320 && this.dialogFinished != null) {
            this.scrollLines = null;
            this.dialogFinished.onResult(this.stageId, 0, this.fadeImage);
            this.dialogFinished = null;
        }
    }

    /**
     * Fires the waiting listener with (0, 0, fadeImage) once the elapsed time reaches timeoutMs,
     * then disarms.
     */
    private void tickTimer() {
        if (this.timeoutMs == 0L)
            return;
        if (this.timeoutStart == 0L)
            this.timeoutStart = System.currentTimeMillis();
        if (System.currentTimeMillis() - this.timeoutStart >= this.timeoutMs) {
            this.dialogFinished.onResult(0, 0, this.fadeImage);
            this.dialogFinished = null;
            this.timeoutMs = 0L;
            this.timeoutStart = 0L;
        }
    }

    /**
     * With flag false, the hero's attack state is reset and every object in the entity table is
     * removed from the world before the focus sprite plays.
     */
    public final void setFocus(Sprite sprite, boolean flag) {
        this.focusSprite = sprite;
        if (flag)
            return;
        GameGlobals.game.hero.resetAttackState();
        Enumeration en = GameGlobals.game.objects.entities.elements();
        while (en.hasMoreElements()) {
            ((GameObject2) en.nextElement()).removeFromWorld();
        }
    }

    /**
     * Each time the focus sprite's animation completes, its own onResult is called. It is then
     * dropped if extraPending was set, and otherwise restarted, so it loops.
     */
    private void drawFocus() {
        if (this.focusSprite == null)
            return;
        this.focusSprite.paint(this.graphics, this.cameraX, this.cameraY);
        if (this.focusSprite.advance()) {
            this.focusSprite.onResult(25, 25, this.fadeImage);
            if (this.extraPending) {
                this.focusSprite = null;
                this.extraPending = false;
            } else {
                this.focusSprite.activate();
                this.focusSprite.advance();
            }
        }
    }

    /**
     * Advances the ground sprites once per tick; drawGroundSprites paints them during render.
     */
    private static void updateGroundSprites() {
        if (GameGlobals.game.groundSprites == null && GameGlobals.game.groundSprites.size() == 0)
            return;
        for (int i = 0; i < GameGlobals.game.groundSprites.size(); i++)
            ((Sprite) GameGlobals.game.groundSprites.elementAt(i)).advance();
    }

    private void drawGroundSprites() {
        if (GameGlobals.game.groundSprites == null && GameGlobals.game.groundSprites.size() == 0)
            return;
        for (int i = 0; i < GameGlobals.game.groundSprites.size(); i++)
            ((Sprite) GameGlobals.game.groundSprites.elementAt(i)).paint(this.graphics, this.cameraX, this.cameraY);
    }

    private void drawRoute() {
        if (this.route != null)
            this.route.drawPath(this.graphics);
    }

    /**
     * Plays the hero's aim target animation until it completes, then clears the target and the
     * flag.
     */
    private void drawExtra() {
        if (!this.aimEffectActive || GameGlobals.game.hero.aimTarget == null)
            return;
        GameGlobals.game.hero.aimTarget.paint(this.graphics, this.cameraX, this.cameraY);
        if (GameGlobals.game.hero.aimTarget.model.advance()) {
            GameGlobals.game.hero.aimTarget = null;
            this.aimEffectActive = false;
        }
    }

    /**
     * The clear colour is painted after the map, so it hides the background while the sprite lists
     * and panels still draw over it.
     */
    private void drawWorld() {
        if (this.clearScreen) {
            this.graphics.setColor(this.clearColor);
            this.graphics.fillRect(0, 0, 240, 320);
        }
        drawMainSprites(this.graphics);
        drawPanels(this.graphics);
        drawOverlaySprites(this.graphics);
    }

    private void drawPanels(Graphics g) {
        for (int i = 0; i < this.subPanels.length; i++)
            this.subPanels[i].render(g);
    }

    /**
     * The hero's targeting flag stays true for exactly as long as this animation plays.
     */
    private void drawShakeEffect() {
        if (!this.bigEffectActive)
            return;
        GameGlobals.game.hero.targeting = true;
        this.shakeAnim.drawAt(this.graphics, GameGlobals.game.hero.x - this.cameraX,
                GameGlobals.game.hero.y - this.cameraY);
        if (this.shakeAnim.advance()) {
            GameGlobals.game.hero.targeting = false;
            this.bigEffectActive = false;
        }
    }

    private void drawFlashEffect() {
        if (!this.levelUpActive)
            return;
        this.flashAnim.drawAt(this.graphics, GameGlobals.game.hero.x - this.cameraX,
                GameGlobals.game.hero.y - this.cameraY);
        if (this.flashAnim.advance())
            this.levelUpActive = false;
    }

    /**
     * Status animations are only advanced here, once per frame; they are drawn elsewhere.
     */
    private void drawSprites() {
        GameGlobals.game.hero.drawSelf(this.graphics);
        Enumeration en = GameGlobals.game.objects.entities.elements();
        while (en.hasMoreElements()) {
            GameObject2 entity;
            if ((entity = (GameObject2) en.nextElement()).typeId == 1)
                ((Monster) entity).drawAura(this.graphics);
        }
        for (int i = 0; i < this.statusAnims.length; i++)
            this.statusAnims[i].advance();
    }

    // -- per frame scene ---

    public final void render(Graphics g) {
        // Later steps paint over earlier ones: map, world and sprites, then effects, HUD, focus,
        // darken, letterbox, overlay, dialogs, flash, credits, fade and preload.
        this.graphics = g;
        // During loading or suspension only the overlay is painted, which shows the LoadingScreen
        // set in the constructor.
        if (this.loading || this.suspended) {
            if (this.overlay != null)
                this.overlay.paint(g);
            return;
        }
        System.currentTimeMillis();
        // Graphics.translate adds to the current origin, so the previous frame's shake offset is
        // undone before new offsets are applied.
        if (this.shakeOffsetX != 0 || this.shakeOffsetY != 0) {
            this.graphics.translate(-this.shakeOffsetX, -this.shakeOffsetY);
            this.shakeOffsetX = 0;
            this.shakeOffsetY = 0;
        }
        stepShake();
        stepShakeWave();
        drawBackground(g);
        drawRoute();
        drawGroundSprites();
        drawDrops();
        drawWorld();
        drawSprites();
        drawSpecialEffect();
        drawFlashEffect();
        drawShakeEffect();
        drawHits();
        stepSkillCharge();
        drawEffect();
        drawBobbing(g);
        drawEntitiesBottom();
        drawExtra();
        drawExtraSprites();
        drawFloatingText(g);
        drawEntities(g);
        drawToasts();
        // uiVisible controls only these three; toasts and overlays are drawn regardless.
        if (this.uiVisible) {
            drawStatusBar(g);
            drawMinimap(g);
            drawCloud(g);
        }
        drawFocus();
        drawDarken(g);
        drawBlackBars();
        drawOverlay(g);
        drawDialogScroll();
        drawFlash();
        drawCredits();
        drawFade(g);
        drawPreload(g);
        System.currentTimeMillis();
    }

    /**
     * Stage 1000 and stages 300 and above are letterboxed with a 40-pixel top bar and a bar from y
     * 272 to the bottom.
     */
    private void drawBlackBars() {
        if (GameGlobals.game.currentScreen.stageId == 1000 || GameGlobals.game.currentScreen.stageId >= 300) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 40);
            this.graphics.fillRect(0, 272, 240, 50);
        }
    }

    /**
     * A role index without a matching animation cancels the effect instead of drawing.
     */
    private void drawSpecialEffect() {
        if (!this.specialActive)
            return;
        if (GameGlobals.game.hero.roleIndex >= this.specialAnims.length) {
            this.specialActive = false;
            return;
        }
        this.specialAnims[GameGlobals.game.hero.roleIndex].drawAt(this.graphics, GameGlobals.game.hero.x
                - this.cameraX, GameGlobals.game.hero.y - this.cameraY);
        if (this.specialAnims[GameGlobals.game.hero.roleIndex].advance())
            this.specialActive = false;
    }

    /**
     * Runs only when the enemy list is empty, and then renders the monsters found in the entity
     * table.
     */
    private static void drawEntities(Graphics g) {
        if (GameGlobals.game.objects.enemies.size() != 0)
            return;
        Enumeration en = GameGlobals.game.objects.entities.elements();
        while (en.hasMoreElements()) {
            GameObject2 entity;
            if ((entity = (GameObject2) en.nextElement()).typeId == 1)
                entity.render(g);
        }
    }

    /**
     * Dispatches one-byte effect commands; unknown values are ignored. Commands 2 and 6 both clear
     * to black. Command 4 blocks the calling thread for 50 ms.
     */
    public final void onCommand(byte cmd) {
        switch (cmd) {
            case 0:
                this.clearScreen = false;
                return;
            case 1:
                this.clearScreen = true;
                this.clearColor = 16777215;
                return;
            case 2:
                this.clearScreen = true;
                this.clearColor = 0;
                return;
            case 3:
                startShake();
                return;
            case 4:
                sleep50();
                return;
            case 5: {
                // Role 0 gets a unit only in stage 1000, from template 2, with template damage
                // unchanged. Other roles use template roleIndex-1, and its damage is scaled as a
                // percentage of the hero's attack total. For example, attack 80 and template
                // damage 50 give 40.
                if (GameGlobals.game.hero.roleIndex == 0) {
                    if (this.stageId == 1000) {
                        GameGlobals.game.hero.controlLocked = true;
                        MovingUnit ring;
                        (ring = this.roleTemplates[2].copy()).trackTarget(GameGlobals.game.hero);
                        GameGlobals.game.objects.addEntity(ring);
                    }
                } else {
                    GameGlobals.game.hero.controlLocked = true;
                    MovingUnit ring;
                    (ring = this.roleTemplates[GameGlobals.game.hero.roleIndex - 1].copy()).trackTarget(GameGlobals.game.hero);
                    GameGlobals.game.objects.addEntity(ring);
                    ring.damage = GameGlobals.game.hero.getAttackTotal() * ring.damage / 100;
                }
                return;
            } case 6:
                this.clearScreen = true;
                this.clearColor = 0;
                return;
            case 7:
                showMarker(true);
                return;
            case 8:
                showRing(true);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // For example, command 12 starts panel 3 at offset (71, 44).
                this.subPanels[cmd - 9].start(panelOffsets[cmd - 9][0], panelOffsets[cmd - 9][1]);
                return;
            case 17: {
                if (GameGlobals.game.hero.roleIndex == 0)
                    return;
                // Role 0 gets no projectile. The copy aims at the closest object when there is one
                // and otherwise follows the hero; damage comes from the hero's own roll, and the
                // closest object is then cleared.
                MovingUnit ring = this.roleTemplatesAlt[GameGlobals.game.hero.roleIndex - 1].copy();
                ring.setDirection(GameGlobals.game.hero.direction);
                if (GameGlobals.game.objects.closest == null && GameGlobals.game.hero.roleIndex > 0)
                    ring.trackTarget(GameGlobals.game.hero);
                if (GameGlobals.game.hero.roleIndex > 0 && GameGlobals.game.objects.closest != null)
                    ring.trackTarget(GameGlobals.game.objects.closest);
                GameGlobals.game.objects.addEntity(ring);
                ring.damage = GameGlobals.game.hero.rollDamage();
                GameGlobals.game.objects.clearClosest();
                return;
            }
            case 18:
                startSkillCharge();
                return;
            default:
                return;
        }
    }
    /**
     * bosses[0] must be set before command 18, since its sprite is activated here without a null
     * check.
     */
    private void startSkillCharge() {
        this.skillChargeActive = true;
        this.skillChargeStep = 0;
        this.bosses[0].currentSprite.activate();
    }

    // vertical beam from the first boss; damages the player when it overlaps
    private void stepSkillCharge() {
        if (!this.skillChargeActive)
            return;
        if (this.bosses[0] == null)
            return;
        // The beam starts 30 pixels above the boss and runs 320 pixels down.
        int ax = this.bosses[0].x - GameGlobals.game.currentScreen.cameraX;
        int ay = this.bosses[0].y - 30 - GameGlobals.game.currentScreen.cameraY;
        // Steps 0 to 3 draw three nested bands, narrowing each frame. At step 0, for example, the
        // outer band is 24 wide, the middle band is inset 2 on each side (20 wide), and the core
        // is inset 9 (6 wide). Step 4 draws a 2-pixel line and deactivates the boss sprite; later
        // steps draw nothing, and skillChargeActive stays true.
        if (this.skillChargeStep == 0 || this.skillChargeStep == 1 || this.skillChargeStep == 2 || this.skillChargeStep == 3) {
            int w = this.skillChargeRanges[this.skillChargeStep][0];
            this.graphics.setColor(8984834);
            this.graphics.fillRect(ax - (w >> 1), ay, w, 320);
            this.graphics.setColor(16724231);
            this.graphics.fillRect(ax - (w >> 1) + this.skillChargeRanges[this.skillChargeStep][1], ay,
                    w - (this.skillChargeRanges[this.skillChargeStep][1] << 1), 320);
            this.graphics.setColor(8984834);
            this.graphics.fillRect(ax - (w >> 1) + this.skillChargeRanges[this.skillChargeStep][2], ay,
                    w - (this.skillChargeRanges[this.skillChargeStep][2] << 1), 320);
            // The hit test compares x only, against the full band width. A hero inside it takes a
            // fresh damage roll on each of steps 0 to 3, so up to four hits in all.
            if (ax - (w >> 1) <= GameGlobals.game.hero.x - GameGlobals.game.currentScreen.cameraX
                    && ax - (w >> 1) + w >= GameGlobals.game.hero.x
                            - GameGlobals.game.currentScreen.cameraX)
                GameGlobals.game.hero.applyDamage(this.bosses[0].rollDamage());
        } else if (this.skillChargeStep == 4) {
            this.graphics.setColor(16724231);
            this.graphics.fillRect(ax - 1, ay, 2, 320);
            this.bosses[0].currentSprite.deactivate();
        }
        this.skillChargeStep++;
    }

    /**
     * Blocks the calling thread for 50 ms; an interruption ends the wait early without any error.
     */
    private static void sleep50() {
        try {
            Thread.sleep(50L);
        } catch (Exception ex) {
        }
    }

    /**
     * Passing null stops the sprites at once, without calling the previous callback.
     */
    public final void setExtraSprites(Sprite[] sprs, ResultListener cb) {
        this.extraSprites = sprs;
        if (sprs == null)
            return;
        this.extraTimer = 0;
        this.extraCallback = cb;
    }

    /**
     * The counter is incremented before the check, so the sprites are drawn and advanced on nine
     * frames. On the tenth, the callback receives the stage id twice and the sprites are dropped.
     */
    private void drawExtraSprites() {
        if (this.extraSprites == null)
            return;
        this.extraTimer++;
        if (this.extraTimer >= 10) {
            this.extraCallback.onResult(this.stageId, this.stageId, this.fadeImage);
            this.extraSprites = null;
            return;
        }
        for (int i = 0; i < this.extraSprites.length; i++) {
            this.extraSprites[i].paint(this.graphics, this.cameraX, this.cameraY);
            this.extraSprites[i].advance();
        }
    }

    /**
     * Loaded once per screen at load step 3; onLeave clears the array, so a later screen loads the
     * images again.
     */
    private void loadHudImages() {
        if (this.hudImages == null) {
            this.hudImages = new Image[6];
            this.hudImages[0] = GameGlobals.imageLoader.getImage(118);
            this.hudImages[1] = GameGlobals.imageLoader.getImage(119);
            this.hudImages[2] = GameGlobals.imageLoader.getImage(120);
            this.hudImages[3] = GameGlobals.imageLoader.getImage(121);
            this.hudImages[4] = GameGlobals.imageLoader.getImage(281);
            this.hudImages[5] = GameGlobals.imageLoader.getImage(282);
        }
    }

    /**
     * Damage numbers for monsters in the enemy list are drawn first, then the hero's top layer
     * over them.
     */
    private void drawEntitiesBottom() {
        for (int i = 0; i < GameGlobals.game.objects.enemies.size(); i++) {
            GameObject2 spr;
            if ((spr = (GameObject2) GameGlobals.game.objects.enemies.elementAt(i)).typeId == 1) {
                ((Monster) spr).drawDamageNumbers(this.graphics);
            }
        }
        GameGlobals.game.hero.drawTop(this.graphics);
    }

    private void drawToasts() {
        GameGlobals.game.toasts.paint(this.graphics);
    }

    // bobbing status icon above each non-player sprite
    private void drawBobbing(Graphics g) {
        int bobY = this.bobOffsets[this.bobIndex];
        for (int i = 0; i < GameGlobals.game.objects.nonEnemies.size(); i++) {
            GameObject2 spr;
            if ((spr = (GameObject2) GameGlobals.game.objects.nonEnemies.elementAt(i)) != GameGlobals.game.hero) {
                Image hudImg;
                // The icon sheet holds four cells side by side. The first matching flag picks the
                // cell: hidden gives cell 2, blocked cell 1, flipped cell 0 and jumping cell 3. A
                // sprite with none of these flags gets no icon.
                int w = (hudImg = GameGlobals.imageLoader.getImage(39)).getWidth() >> 2;
                int fullH = hudImg.getHeight();
                if (spr.hidden) {
                    DrawUtil.drawImageClipped(g, hudImg, spr.x - this.cameraX - (w >> 1), spr.y - this.cameraY
                            - spr.currentSprite.model.drawArea.height()
                            + bobY, w << 1, 0, w, fullH);
                } else if (spr.blocked) {
                    DrawUtil.drawImageClipped(g, hudImg, spr.x - this.cameraX - (w >> 1), spr.y - this.cameraY
                            - spr.currentSprite.model.drawArea.height()
                            + bobY, w, 0, w, fullH);
                } else if (spr.flipped) {
                    DrawUtil.drawImageClipped(g, hudImg, spr.x - this.cameraX - (w >> 1), spr.y - this.cameraY
                            - spr.currentSprite.model.drawArea.height()
                            + bobY, 0, 0, w, fullH);
                } else if (spr.jumping) {
                    DrawUtil.drawImageClipped(g, hudImg, spr.x - this.cameraX - (w >> 1), spr.y - this.cameraY
                            - spr.currentSprite.model.drawArea.height()
                            + bobY, w * 3, 0, w, fullH);
                }
            }
        }
        // One bob index is shared by all sprites and advances once per frame, so the icons move
        // together.
        this.bobIndex++;
        if (this.bobIndex >= this.bobOffsets.length)
            this.bobIndex = 0;
    }

    /**
     * Hidden while a script session runs, and drawn only for an object flagged as enemy. A black
     * strip covers the lost share of the bar from its left end. For example, a frame 54 wide gives
     * a 50-pixel bar; at 30 of 100 hp the strip is 50 - 15 = 35 pixels.
     */
    private void drawHpBar(Graphics g, GameObject2 role) {
        if (this.session != null && !this.session.isFinished())
            return;
        if (role == null || !role.enemy)
            return;
        Image hpFrame = GameGlobals.imageLoader.getImage(377);
        g.setColor(16777215);
        g.drawImage(hpFrame, 188, 21, 0);
        int barFull = hpFrame.getWidth() - 4;
        int barW = barFull - barFull * role.hp / role.maxHp;
        g.setColor(0);
        g.fillRect(190, 22, barW, 2);
        Image icons = GameGlobals.imageLoader.getImage(376);
        int cellW = icons.getWidth() / 6;
        int cellH = icons.getHeight();
        DrawUtil.drawImageClipped(g, icons, 188, 4, cellW * this.bossIconIndex, 0, cellW, cellH);
    }

    private void drawStatusBar(Graphics g) {
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the bar image sits on the bottom edge.
        g.drawImage(GameGlobals.imageLoader.getImage(348), 0, 320, 36);
        this.flashTick++;
        // At full rage, several status elements blink by drawing only on odd flashTick values.
        if (GameGlobals.game.hero.rage == 100 && (this.flashTick & 1) == 1)
            g.drawImage(GameGlobals.imageLoader.getImage(314), 8, 271, 0);
        Image heroIcons = GameGlobals.imageLoader.getImage(316);
        int iconW = heroIcons.getWidth() / 6;
        int iconH = heroIcons.getHeight();
        // Each role above 0 has two icon cells starting at (roleIndex-1)*2: the first is used at
        // full rage and the second otherwise. For example, role 2 uses cell 2 or 3. Role 0 draws
        // no icon.
        if (GameGlobals.game.hero.rage == 100 && GameGlobals.game.hero.roleIndex > 0)
            DrawUtil.drawImageClipped(g, heroIcons, 5, 286, iconW * (GameGlobals.game.hero.roleIndex - 1 << 1),
                    0, iconW, iconH);
        else if (GameGlobals.game.hero.roleIndex > 0)
            DrawUtil.drawImageClipped(g, heroIcons, 5, 286, iconW
                    * (GameGlobals.game.hero.roleIndex - 1 << 1) + iconW, 0, iconW, iconH);
        Image hpTrack = GameGlobals.imageLoader.getImage(321);
        // Bars are drawn as full images clipped to a proportional width. For example, a track 80
        // wide at 50 of 200 hp shows 20 pixels.
        g.setClip(34, 273, hpTrack.getWidth() * GameGlobals.game.hero.hp / GameGlobals.game.hero.maxHp,
                hpTrack.getHeight());
        g.drawImage(hpTrack, 34, 273, 0);
        g.setClip(0, 0, 240, 320);
        Image hpFill = GameGlobals.imageLoader.getImage(319);
        if (GameGlobals.game.hero.rage == 100 && (this.flashTick & 1) == 1
                || GameGlobals.game.hero.rage < 100) {
            g.setClip(61, 298, hpTrack.getWidth() * GameGlobals.game.hero.rage / 100, hpTrack.getHeight());
            g.drawImage(hpFill, 61, 298, 0);
            g.setClip(0, 0, 240, 320);
        }
        Image mpFill = GameGlobals.imageLoader.getImage(318);
        g.setClip(54, 313, mpFill.getWidth() * GameGlobals.game.hero.mp / GameGlobals.game.hero.maxMp, mpFill.getHeight());
        g.drawImage(mpFill, 54, 313, 0);
        g.setClip(0, 0, 240, 320);
        drawLevel();
        drawHud();
        Image rightIcons = GameGlobals.imageLoader.getImage(378);
        int rIconW = rightIcons.getWidth() / 3;
        int rIconH = rightIcons.getHeight();
        if (GameGlobals.game.hero.roleIndex > 0)
            DrawUtil.drawImageClipped(g, rightIcons, 27, 283, rIconW
                    * (GameGlobals.game.hero.roleIndex - 1), 0, rIconW, rIconH);
        Image slotIcons = GameGlobals.imageLoader.getImage(30);
        // One x position per slot, so the hero is expected to have at most three slots here; a
        // fourth would index past slotXs.
        int[] slotXs = new int[] { 25, 33, 40 };
        int sIconW = slotIcons.getWidth() / 3;
        int sIconH = slotIcons.getHeight();
        for (int k = 0; k < GameGlobals.game.hero.slots.length; k++)
            if (GameGlobals.game.hero.slots[k].active)
                DrawUtil.drawImageClipped(g, slotIcons, slotXs[k], 299, sIconW * k, 0, sIconW, sIconH);
    }

    private void drawLevel() {
        Image digitsSheet = GameGlobals.imageLoader.getImage(34);
        DrawUtil.drawDigits(this.graphics, digitsSheet, GameGlobals.game.hero.level, 41, 312, 0);
    }

    /**
     * The sheet holds three rows. Row 0 is drawn fixed at the bottom-right corner, and row 1 or 2
     * is drawn at the top-right corner. Over each 28-tick cycle, ticks 1 to 11 alternate rows
     * every two ticks, ticks 12 to 27 hold row 1, and tick 28 restarts the count.
     */
    private void drawCloud(Graphics g) {
        Image cloud;
        int cw = (cloud = GameGlobals.imageLoader.getImage(33)).getWidth();
        int ch = cloud.getHeight() / 3;
        DrawUtil.drawImageClipped(g, cloud, 240 - cw, 320 - ch, 0, 0, cw, ch);
        this.cloudTick++;
        int f = this.cloudTick % 4 >> 1;
        if (this.cloudTick >= 28)
            this.cloudTick = 0;
        else if (this.cloudTick >= 12)
            f = 0;
        DrawUtil.drawImageClipped(g, cloud, 240 - cw, 0, 0, ch * (f + 1), cw, ch);
    }

    /**
     * While flashing, the whole screen alternates black and white every frame.
     */
    private void drawFlash() {
        if (!this.flashing)
            return;
        this.flashBlinkPhase++;
        if (this.flashBlinkPhase % 2 == 0)
            this.graphics.setColor(0);
        else
            this.graphics.setColor(16777215);
        this.graphics.fillRect(0, 0, 240, 320);
    }

    private void drawMinimap(Graphics g) {
        if (GameGlobals.game.map == null || GameGlobals.game.map.pixelWidth == 0)
            return;
        // With a boss in slot 0 or 1 the corner shows the boss HP bar instead of the map.
        if (this.bosses[0] != null || this.bosses[1] != null) {
            drawHpBar(g, this.hitBoss);
            return;
        }
        if (this.fadeImage == null) {
            // 52x46 translucent background
            int[] mmRgb = new int[2392];
            for (int i = 0; i < mmRgb.length; i++)
                mmRgb[i] |= 0x50000000;
            this.fadeImage = Image.createRGBImage(mmRgb, 52, 46, true);
        }
        g.drawImage(this.fadeImage, 182, 5, 0);
        g.setColor(0);
        g.drawRect(181, 4, 53, 47);
        g.drawRect(180, 3, 55, 49);
        for (int i = 0; i < GameGlobals.game.objects.enemies.size(); i++) {
            GameObject2 spr;
            // Only enemy-list monsters whose active flag is false are marked, in red.
            if (!(spr = (GameObject2) GameGlobals.game.objects.enemies.elementAt(i)).active) {
                // World positions are scaled to the 52x46 box. For example, a map 1040 wide and x
                // = 520 give 520*52*1000/1040/1000 = 26.
                int mx = spr.x * this.fadeImage.getWidth() * 1000 / GameGlobals.game.map.pixelWidth / 1000;
                int my = spr.y * this.fadeImage.getHeight() * 1000 / GameGlobals.game.map.pixelHeight / 1000;
                if (spr.typeId == 1) {
                    g.setColor(16711680);
                    g.fillRect(mx + 182, my + 5, 3, 3);
                }
            }
        }
        for (int i = 0; i < GameGlobals.game.objects.nonEnemies.size(); i++) {
            GameObject2 spr;
            int mx = (spr = (GameObject2) GameGlobals.game.objects.nonEnemies.elementAt(i)).x
                    * this.fadeImage.getWidth() * 1000 / GameGlobals.game.map.pixelWidth / 1000;
            int my = spr.y * this.fadeImage.getHeight() * 1000 / GameGlobals.game.map.pixelHeight / 1000;
            // The hero gets a 7x7 white square behind a 3x3 coloured dot. Monsters in this list
            // are drawn in one colour when blocked or hidden and green otherwise; other object
            // types are skipped.
            if (spr == GameGlobals.game.hero) {
                g.setColor(16777215);
                g.fillRect(mx + 182 - 2, my + 5 - 2, 7, 7);
                g.setColor(2750719);
            } else if (spr.typeId == 1) {
                if (spr.blocked || spr.hidden)
                    g.setColor(16244232);
                else
                    g.setColor(65280);
            } else
                continue;
            g.fillRect(mx + 182, my + 5, 3, 3);
        }
    }

    private void drawOverlay(Graphics g) {
        if (this.overlay != null && this.overlay.visible) {
            this.overlay.paint(g);
            return;
        }
    }

    /**
     * Shows the lines centred from y 160 in the large font for 31 frames, after which drawCredits
     * restores the small font and hides them.
     */
    public final void startCredits(Player snd, String[] lines, int color) {
        this.msgLines = lines;
        this.msgColor = color;
        this.msgPending = true;
        this.msgPendingFrames = 0;
    }

    private void drawCredits() {
        if (!this.msgPending)
            return;
        this.graphics.setColor(this.msgColor);
        this.graphics.setFont(BitmapFont.largeFont);
        for (int i = 0; i < this.msgLines.length; i++)
            this.graphics.drawString(this.msgLines[i], 120, 160 + i * BitmapFont.largeFont.getHeight(), 33);
        this.graphics.setFont(BitmapFont.smallFont);
        this.msgPendingFrames++;
        if (this.msgPendingFrames > 30)
            this.msgPending = false;
    }

    private void markLoadStart() {
        if (this.loadStartTime == 0L)
            this.loadStartTime = System.currentTimeMillis();
    }

    // -- per frame Tick -----------------------------------------------

    private void updateGame() {
        this.frameTick++;
        boolean overlayUp;
        // Records when an overlay first became visible; the time is reset only on a full world
        // tick.
        if ((overlayUp = this.overlay != null && this.overlay.visible) && this.overlayStartTime == 0L)
            this.overlayStartTime = System.currentTimeMillis();
        // The panel listener is cleared before it is called, so the listener can open another
        // panel without losing its own listener.
        if (!overlayUp && this.panelListener != null) {
            ResultListener l = this.panelListener;
            this.panelListener = null;
            l.onResult(0, 0, null);
        }
        // runSession is evaluated first, so a running script advances even while an overlay is
        // shown. A full tick with hit checks runs only when no script ran and no overlay is
        // visible; otherwise the world still animates without hits.
        if (!runSession() && !overlayUp) {
            if (this.overlayStartTime != 0L)
                System.currentTimeMillis();
            updateCamera();
            updateGroundSprites();
            updateMainSprites();
            updateOverlaySprites();
            updateNetwork();
            this.overlayStartTime = 0L;
            if (!this.suspended) {
                GameGlobals.game.objects.checkHits();
                ObjectManager.flushPending();
            }
            // A variable value of 1 opens the yes/no dialog once and moves the variable to 2 so it
            // does not open again.
            if (GameGlobals.game.variables.get("精铁脚本提示") == 1) {
                GameGlobals.game.variables.set("精铁脚本提示", 2);
                YesNoDialog confirm = new YesNoDialog("恭喜获得新的强化石！强化石乃上古奇物，能强化装备和武器，增强属性！让你打怪升级更轻松！是否立即强化？", this);
                this.commandStep = 0;
                this.overlay = confirm;
            }
            this.frameCount++;
            return;
        }
        updateCamera();
        updateGroundSprites();
        updateMainSprites();
        updateOverlaySprites();
        updateNetwork();
        // The game over check runs only in the branch taken while a script ran or an overlay was
        // up.
        if (GameGlobals.game.variables.get("GAMEOVER") == 1) {
            GameGlobals.game.variables.set("GAMEOVER", 0);
            this.overlay = new GameOverScreen();
            return;
        }
    }

    /**
     * Returns true while the script is still running, and cancels any one-shot shake during that
     * time. On the first call after the script finishes, it records the release time, drops the
     * session, and replays the hero's pending actions.
     */
    private boolean runSession() {
        if (this.session != null && !this.session.isFinished()) {
            this.shakeActive = false;
            this.session.runCommands();
            return true;
        }
        if (this.session != null) {
            markLoadStart();
            this.session = null;
            runPendingActions();
        }
        return false;
    }

    /**
     * With bosses[0] present the hero is kept nearer the bottom of the 272-pixel view (180 from
     * the top, 90 from the bottom) instead of 130 each way.
     */
    private int topMargin() {
        return this.bosses[0] == null ? 130 : 180;
    }

    private int bottomMargin() {
        return this.bosses[0] == null ? 130 : 90;
    }

    public final void updateCamera() {
        // In locked mode the target corner is the pan point minus half the view (120 across, and
        // 136 down, or 160 in stage 1000). The camera steps by panStep until within one tile, then
        // snaps. For example, from 0 toward 100 with 16-pixel tiles: 15, 30, ... 90, then 100. The
        // callback fires once both axes match.
        if (this.cameraLocked) {
            int moveX = this.panEndX - 120;
            int moveY = 0;
            if (this.stageId == 1000)
                moveY = this.panEndY - 160;
            else
                moveY = this.panEndY - 136;
            if (Math.abs(moveX - this.cameraX) <= this.game.map.tileSize)
                this.cameraX = moveX;
            else
                this.cameraX += this.panStepX;
            if (Math.abs(moveY - this.cameraY) <= this.game.map.tileSize)
                this.cameraY = moveY;
            else
                this.cameraY += this.panStepY;
            if (this.cameraX == moveX && this.cameraY == moveY && this.panCallback != null) {
                this.panCallback.onResult(0, 0, null);
                this.panCallback = null;
            }
            return;
        }
        TileMap map;
        if ((map = this.game.map) == null)
            return;
        Config config;
        int heroX = (config = this.game.hero).x;
        int heroY = config.y;
        // In follow mode the camera keeps the hero at least 100 pixels from each side and the
        // margins from the top and bottom of the 240x272 view, clamped to the map. For example,
        // hero x 350 with cameraX 200 leaves 90 pixels on the right, so the camera moves 10 to
        // 210.
        int relX = heroX - this.cameraX;
        int relY = heroY - this.cameraY;
        if (relX < 100) {
            this.cameraX -= 100 - relX;
            if (this.cameraX < 0)
                this.cameraX = 0;
        }
        if (relY < topMargin()) {
            this.cameraY -= topMargin() - relY;
            if (this.cameraY < 0)
                this.cameraY = 0;
        }
        int rightDist = 240 - relX;
        int bottomDist = 272 - relY;
        if (rightDist < 100) {
            this.cameraX += 100 - rightDist;
            int maxX = map.pixelWidth - 240;
            if (this.cameraX > maxX)
                this.cameraX = maxX;
        }
        if (bottomDist < bottomMargin()) {
            this.cameraY += bottomMargin() - bottomDist;
            int maxY = map.pixelHeight - 272;
            if (this.cameraY > maxY)
                this.cameraY = maxY;
        }
    }

    /**
     * Does nothing while an overlay is visible. Otherwise it refreshes every object and updates
     * the hero unless paused.
     */
    private void updateNetwork() {
        if (this.overlay != null && this.overlay.visible)
            return;
        Config config = this.game.hero;
        ObjectManager menu;
        (menu = this.game.objects).refreshAll();
        if (!this.paused && config != null)
            config.update();
        Connection conn = SmsDialog.getInstance().cost.getConnection();
        int used = SaveData.getInstance().used;
        int limit = SaveData.getInstance().limit;
        if (conn == null && this.networkFailCount != 0
                && (limit == 0 || limit != 0 && used < limit))
            GameGlobals.game.hero = null;
    }

    private void drawBackground(Graphics g) {
        TileMap map;
        if ((map = this.game.map) == null)
            return;
        map.render(g, this.cameraX, this.cameraY);
    }

    private void updateMainSprites() {
        PaintUnitList list;
        if ((list = this.game.mainSprites) == null)
            return;
        list.updateAll();
    }

    private void updateOverlaySprites() {
        PaintUnitList list;
        if ((list = this.game.overlaySprites) == null)
            return;
        list.updateAll();
    }

    private void drawMainSprites(Graphics g) {
        PaintUnitList list;
        if ((list = this.game.mainSprites) == null)
            return;
        list.paintAll(g, this.cameraX, this.cameraY);
    }

    private void drawOverlaySprites(Graphics g) {
        PaintUnitList list;
        if ((list = this.game.overlaySprites) == null)
            return;
        list.paintAll(g, this.cameraX, this.cameraY);
    }

    /**
     * Besides pausing hero movement and keys, entering battle mode removes and deactivates every
     * type 7 unit in the non-enemy list.
     */
    public final void setBattleMode(boolean flag) {
        this.paused = flag;
        updateSkillAnims(flag);
    }

    private static void updateSkillAnims(boolean flag) {
        if (!flag)
            return;
        for (int i = 0; i < GameGlobals.game.objects.nonEnemies.size(); i++) {
            GameObject2 spr;
            if ((spr = (GameObject2) GameGlobals.game.objects.nonEnemies.elementAt(i)).typeId == 7) {
                ((MovingUnit) spr).removeFromWorld();
                ((MovingUnit) spr).isActive = false;
            }
        }
    }

    /**
     * Soft key -6 opens the HUD only with no overlay, no pause and no dialog. Key -7 during a
     * dialog skips it and notifies its listener. Any other key is passed to input only when not
     * paused and no dialog is showing.
     */
    public final void onKeyPress(int key) {
        if (this.overlay == null || !this.overlay.visible) {
            if (!this.paused && this.scrollLines == null && key == -6) {
                GameGlobals.game.currentScreen.hud.visible = true;
                this.hud.update();
                this.overlay = this.hud;
                return;
            }
            if (this.scrollLines != null && key == -7) {
                this.scrollLines = null;
                this.dialogFinished.onResult(this.stageId, 0, this.fadeImage);
                this.dialogFinished = null;
                return;
            }
            if (!this.paused && this.scrollLines == null)
                this.game.input.press(key);
        }
    }

    public final void onKeyRelease(int key) {
        // Overlays get keys on release rather than on press; input is reset so keys pressed before
        // the overlay opened do not stay held.
        if (this.overlay != null && this.overlay.visible) {
            this.overlay.onKey(key);
            this.game.input.reset();
            return;
        }
        // With no script running, key -7 opens the menu screen unless paused, a dialog is showing,
        // or no SmsDialog instance exists; other cases forward the release to input when not
        // paused.
        if (this.session == null || this.session.isFinished()) {
            if (this.session != null && !this.session.isFinished() || this.paused
                    || this.scrollLines != null || key != -7 || SmsDialog.getInstance() == null) {
                if (!this.paused)
                    this.game.input.release(key);
            } else
                this.overlay = new MenuScreen();
        }
    }

	public final void onPointerPress(int pointerX, int pointerY) {
		// The attack tap zone is the 20x15 area at (27, 283), where the role icon is drawn; it
		// works only with no overlay, no pause and no dialog.
		if ((this.overlay == null || !this.overlay.visible) && !this.paused && this.scrollLines == null
				&& GameData.isInside(pointerX, pointerY, 27, 283, 20, 15)) {
			GameGlobals.game.hero.attack();
		}
		// The two corner zones act as presses of -6 and -7; onKeyPress itself applies the overlay,
		// pause and dialog rules.
		int[][] rects = { { 3, 301, 30, 17 }, { 206, 300, 27, 18 } };
		if (GameData.isInside(pointerX, pointerY, rects[0][0], rects[0][1], rects[0][2], rects[0][3])) {
			onKeyPress(-6);
		} else if (GameData.isInside(pointerX, pointerY, rects[1][0], rects[1][1], rects[1][2], rects[1][3]))
			onKeyPress(-7);
	}

    public final void onPointerRelease(int pointerX, int pointerY) {
        // Overlays get pointer input on release. Otherwise, with no script running, the zones are
        // turned into key releases, including KEY_NUM3 for the area at the top-left of the status
        // bar.
        if (this.overlay != null && this.overlay.visible)
            this.overlay.onPointer(pointerX, pointerY);
        else if (this.session == null || this.session.isFinished()) {
            if (GameData.isInside(pointerX, pointerY, 3, 270, 20, 30))
                onKeyRelease(Canvas.KEY_NUM3);
            int[][] hitZones = new int[][] { { 3, 301, 30, 17 }, { 206, 300, 27, 18 } };
            if (GameData.isInside(pointerX, pointerY, hitZones[0][0], hitZones[0][1], hitZones[0][2], hitZones[0][3]))
                onKeyRelease(-6);
            else if (GameData.isInside(pointerX, pointerY, hitZones[1][0], hitZones[1][1], hitZones[1][2], hitZones[1][3]))
                onKeyRelease(-7);
        }
    }

    /**
     * Jumps the camera straight to the clamped target. Because computeCameraOffset runs, the
     * camera is also locked, so updateCamera keeps it there afterward.
     */
    public final void scrollBy(int pageX, int pageY) {
        int[] off = computeCameraOffset(pageX, pageY);
        int dx = off[0];
        int dy = off[1];
        this.cameraX += dx;
        this.cameraY += dy;
    }

    /**
     * Clamps the target so the view stays inside the map, at least 120 and 136 from the left and
     * top edges and at least 136 and 144 from the right and bottom. For example, on a 480-wide map
     * pageX 400 becomes 344. The offset is measured from the current view centre plus the map
     * offset.
     */
    private int[] computeCameraOffset(int pageX, int pageY) {
        this.panEndX = pageX;
        this.panEndY = pageY;
        if (this.panEndX <= 120) this.panEndX = 120;
        if (GameGlobals.game.map.pixelWidth - this.panEndX <= 120) this.panEndX = GameGlobals.game.map.pixelWidth - 120 - 16; // right border
        if (this.panEndY <= 136) this.panEndY = 136;
        if (GameGlobals.game.map.pixelHeight - this.panEndY <= 136) this.panEndY = GameGlobals.game.map.pixelHeight - 136 - 8; // bottom border
        this.cameraLocked = true;
        int sx = this.cameraX + 120 + GameGlobals.game.map.offsetX;
        int sy = this.cameraY + 136 + GameGlobals.game.map.offsetY;
        int dx = this.panEndX - sx;
        int dy = this.panEndY - sy;
        return new int[] { dx, dy };
    }

    /**
     * Only records the callback and the step directions; updateCamera then moves 15 pixels per
     * tick. For example, dx = -40 gives panStepX = -15.
     */
    public final void panTo(ResultListener cb, int pageX, int pageY) {
        this.panCallback = cb;
        int[] off = computeCameraOffset(pageX, pageY);
        int dx = off[0];
        int dy = off[1];
        this.panStepX = dx >= 0 ? 15 : -15;
        this.panStepY = dy >= 0 ? 15 : -15;
    }

    public final void moveCamera(int pageX, int pageY) {
        int[] off = computeCameraOffset(pageX, pageY);
        int dx = off[0];
        int dy = off[1];
        this.cameraX += dx;
        this.cameraY += dy;
    }

    /**
     * drawFade widens a black wipe by 20 pixels a frame, with three thin stripes just ahead of it.
     * After 12 frames it reaches 240, and the callback receives (20, 20, fadeImage).
     */
    public final void startFade(ResultListener cb) {
        this.fadeActive = true;
        this.fadeOffset = 0;
        this.fadeCallback = cb;
    }

    private void drawFade(Graphics g) {
        if (!this.fadeActive)
            return;
        g.setColor(0);
        g.fillRect(0, 0, this.fadeOffset, 320);
        this.fadeOffset += 20;
        g.fillRect(this.fadeOffset + 5, 0, 10, 320);
        g.fillRect(this.fadeOffset + 20, 0, 5, 320);
        g.fillRect(this.fadeOffset + 32, 0, 15, 320);
        if (this.fadeOffset >= 240) {
            this.fadeActive = false;
            this.fadeCallback.onResult(20, 20, this.fadeImage);
            this.fadeCallback = null;
        }
    }

    // -- state ---------------------------------------------------------

    public final void onLeave() {
        // Drops the level, clears the sprite lists and both caches, replaces objects and input,
        // and resets the hero; the hero must exist when this is called.
        GameGlobals.game.map = null;
        GameGlobals.game.currentScreen.hudImages = null;
        GameGlobals.game.mainSprites.clear();
        GameGlobals.game.overlaySprites.clear();
        GameGlobals.game.objects = new ObjectManager();
        GameGlobals.game.input = new KeyInput();
        GameGlobals.animations.clearCache();
        GameGlobals.imageLoader.clearCache();
        GameGlobals.game.hero.reset();
    }

    // while loading, performs one load step per call
    public final void tick() {
        // After loading, a visible overlay cancels the one-shot shake, and suspension skips world
        // updates while the timer keeps running.
        if (!this.loading) {
            if (this.overlay != null && this.overlay.visible)
                this.shakeActive = false;
            if (!this.suspended)
                updateGame();
            tickTimer();
            return;
        }
        // Steps 1 and 2 open the resource archives that are closed again once loading ends. Steps
        // 0, 5, 6, 23 and 24 do nothing, so loading takes 25 calls.
        if (this.loadStep == 1) {
            MusicPlayer.getInstance().stopPlayback();
            GameGlobals.animations.aniStore.loadData();
            ArchiveHolder.archive.loadData();
        } else if (this.loadStep == 2) {
            MusicPlayer.getInstance().resources.loadData();
            GameGlobals.imageLoader.packedImages.loadData();
            ObjectManager.resources.loadData();
        } else if (this.loadStep == 3)
            loadHudImages();
        else if (this.loadStep == 4) {
            GameGlobals.imageLoader.getImage(54);
            this.hud = new ScreenView();
            GameGlobals.imageLoader.getImage(382);
            StoryManager.getInstance().loadStory();
            GameGlobals.missions = new MissionTable(); // 任务表也重新读入：新游戏不带上一局的任务状态，读档随后再写入
        } else if (this.loadStep == 7) {
            GameGlobals.imageLoader.getImage(268);
            GameGlobals.imageLoader.getImage(265);
            GameGlobals.imageLoader.getImage(269);
            GameGlobals.imageLoader.getImage(280);
            this.subPanels = new RainbowBar[8];
            for (int i = 0; i < this.subPanels.length; i++)
                this.subPanels[i] = new RainbowBar();
        } else if (this.loadStep == 8) {
            this.flashAnim = GameGlobals.animations.createAnimation(165, 0);
            this.shakeAnim = GameGlobals.animations.createAnimation(166, 0);
        } else if (this.loadStep == 9) {
            this.specialAnims = new Animation[3];
            this.specialAnims[0] = GameGlobals.animations.createAnimation(167, 0);
            this.specialAnims[1] = GameGlobals.animations.createAnimation(167, 1);
            this.specialAnims[2] = GameGlobals.animations.createAnimation(167, 2);
        } else if (this.loadStep == 10) {
            this.statusAnims = new Animation[2];
            this.statusAnims[0] = GameGlobals.animations.createAnimation(153, 0);
            this.statusAnims[1] = GameGlobals.animations.createAnimation(153, 1);
        } else if (this.loadStep == 11) {
            this.roleTemplates = new MovingUnit[3];
            this.roleTemplates[0] = new MovingUnit("role24.dat");
            this.roleTemplates[1] = new MovingUnit("role23.dat");
            this.roleTemplates[2] = new MovingUnit("role22.dat");
        } else if (this.loadStep == 12) {
            this.roleTemplatesAlt = new MovingUnit[3];
            this.roleTemplatesAlt[0] = new MovingUnit("role47.dat");
            this.roleTemplatesAlt[1] = new MovingUnit("role46.dat");
            this.roleTemplatesAlt[2] = new MovingUnit("role45.dat");
        } else if (this.loadStep == 13) {
            this.upgradeAnims = new Animation[2];
            this.upgradeAnims[0] = GameGlobals.animations.createAnimation(237, 0);
            this.upgradeAnims[1] = GameGlobals.animations.createAnimation(237, 1);
        } else if (this.loadStep == 14) {
            GameGlobals.imageLoader.getImage(376);
            GameGlobals.imageLoader.getImage(378);
            GameGlobals.imageLoader.getImage(377);
        } else if (this.loadStep == 15) {
            // One row per hero role index 0 to 3, two animations each, matching the alternation in
            // drawHits.
            this.skillAnims = new Animation[4][];
            this.skillAnims[0] = new Animation[2];
            this.skillAnims[0][0] = GameGlobals.animations.createAnimation(215, 0);
            this.skillAnims[0][1] = GameGlobals.animations.createAnimation(215, 1);
            this.guardAnim = GameGlobals.animations.createAnimation(198, 0);
        } else if (this.loadStep == 16) {
            this.skillAnims[1] = new Animation[2];
            this.skillAnims[2] = new Animation[2];
            this.skillAnims[3] = new Animation[2];
            this.skillAnims[1][0] = GameGlobals.animations.createAnimation(210, 0);
            this.skillAnims[1][1] = GameGlobals.animations.createAnimation(210, 1);
            this.skillAnims[2][0] = GameGlobals.animations.createAnimation(209, 0);
            this.skillAnims[2][1] = GameGlobals.animations.createAnimation(209, 1);
            this.skillAnims[3][0] = GameGlobals.animations.createAnimation(208, 0);
            this.skillAnims[3][1] = GameGlobals.animations.createAnimation(208, 1);
        } else if (this.loadStep == 17) {
            this.attackAnims = new Animation[2];
            this.attackAnims[0] = GameGlobals.animations.createAnimation(215, 0);
            this.attackAnims[1] = GameGlobals.animations.createAnimation(215, 1);
            this.hitAnim = GameGlobals.animations.createAnimation(215, 2);
        } else if (this.loadStep == 18) {
            GameGlobals.animations.createAnimation(205, 0);
            GameGlobals.animations.createAnimation(206, 0);
            GameGlobals.animations.createAnimation(207, 0);
        } else if (this.loadStep == 19) {
            for (int i = 52; i <= 59; i++)
                GameGlobals.imageLoader.getImage(i);
        } else if (this.loadStep == 20) {
            for (int i = 61; i <= 63; i++)
                GameGlobals.imageLoader.getImage(i);
            for (int i = 65; i <= 71; i++)
                GameGlobals.imageLoader.getImage(i);
        } else if (this.loadStep == 21) {
            GameGlobals.imageLoader.getImage(322);
            GameGlobals.imageLoader.getImage(347);
            GameGlobals.imageLoader.getImage(45);
            this.effectAnim = GameGlobals.animations.createAnimation(240, 0);
        } else if (this.loadStep == 22) 
            MusicPlayer.getInstance().playLooped(MusicPlayer.getInstance().currentName, "audio/midi", -1);
        this.loadStep++;
        // At step 25 a new game enters the start scene. Otherwise the save slot is loaded and the
        // level is built from "scene" plus stageId. Then the archives are closed, the loading
        // overlay is dropped, and normal ticks begin.
        if (this.loadStep >= 25) {
            if (this.newGame) {
                enterNewGame();
                MusicPlayer.getInstance().started = false;
                MusicPlayer.getInstance().startPlayback();
            } else if (!this.newGame) {
                GameGlobals.game.saves.loadSlot(this.startStage);
                loadLevel("scene" + this.stageId + ".dat");
                MusicPlayer.getInstance().startPlayback();
                GameGlobals.game.input.listener = GameGlobals.game.hero;
            }
            GameGlobals.animations.aniStore.unloadData();
            ArchiveHolder.archive.unloadData();
            GameGlobals.imageLoader.packedImages.unloadData();
            ObjectManager.resources.unloadData();
            MusicPlayer.getInstance().resources.unloadData();
            TileMap.mapArchive.unloadData();
            this.overlay = null;
            this.loading = false;
            MainCanvas.audioReady = false;
        }
    }

    /**
     * Status 10 opens the HUD on the tab chosen by commandStep (tab 1 for step 0, tab 3 for step
     * 1). Any other status shows a text page hint instead.
     */
    public final void onResult(int status, int param, Object resource) {
        if (status == 10) {
            switch (this.commandStep) {
                case 0:
                    GameGlobals.game.currentScreen.hud.update();
                    GameGlobals.game.currentScreen.hud.defaultScreen.selectTab(1);
                    GameGlobals.game.currentScreen.hud.defaultScreen.tabActive = true;
                    GameGlobals.game.currentScreen.hud.visible = true;
                    GameGlobals.game.currentScreen.overlay = GameGlobals.game.currentScreen.hud;
                    return;
                case 1:
                    GameGlobals.game.currentScreen.hud.update();
                    GameGlobals.game.currentScreen.hud.defaultScreen.selectTab(3);
                    GameGlobals.game.currentScreen.hud.defaultScreen.tabActive = true;
                    GameGlobals.game.currentScreen.hud.visible = true;
                    GameGlobals.game.currentScreen.overlay = GameGlobals.game.currentScreen.hud;
                    break;
            }
            return;
        }
        TextPage hint = new TextPage();
        switch (this.commandStep) {
            case 0:
                hint.setText("强化装备可以增强属性，让你打怪升级更轻松！可以去装备或物品界面进行强化！");
                GameGlobals.game.currentScreen.overlay = hint;
                return;
            case 1:
                hint.setText("升级技能，可以让您获得更炫的招式，攻击力如虎添翼！可以去技能界面进行升级！");
                GameGlobals.game.currentScreen.overlay = hint;
                break;
        }
    }
}
