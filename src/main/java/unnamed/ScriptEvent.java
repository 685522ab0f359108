/*
 * Runs one command of a story script: create(type) makes the event, read pulls that command's
 * parameters from the script byte stream into fields, and execute acts on the shared game state
 * reached through GameGlobals.game. Every method branches on type, and many fields hold different
 * things for different types. A command that has to wait for a dialog, a popup, movement, a camera
 * pan or an animation calls resource.setBlockingState() and registers this event as a listener.
 * Its later onResult call, sent to the handler for the same type, usually calls
 * clearBlockingState() so the owning script moves on. Calls must go create, read, execute, and
 * then zero or more onResult calls.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 剧情脚本中的一条事件。
 * <p>
 * 由 {@link #create(int)} 按事件类型创建，先用 {@link #read(ByteReader)} 从脚本流读取参数，
 * 再由 {@link #execute()} 执行；界面或实体的异步结果经 {@link #onResult(int, int, Object)} 回调。
 */
public final class ScriptEvent implements ResultListener {
    /**
     * Script that owns this event. Blocking commands pause and resume it through setBlockingState
     * and clearBlockingState, and types 12, 13, 29 and 75 move its position. It is dereferenced
     * without a null check, so it must be set before execute or onResult runs for those types.
     */
    public Script resource = null;
    /**
     * Command code set by create. read, execute, onResult and prepare each switch on it, and
     * onResult also copies it into resource.commandType. Types 23, 29, 52, 54, 65, 66 and 75 have
     * no read branch, so they take no bytes from the stream.
     */
    public int type = 0;
    /**
     * Data file name given to the Monster constructor for type 3 and to the Marker constructor for
     * type 31.
     */
    private String entityFile = null;
    /**
     * Entity name used by the single-target commands (types 2, 4, 5, 6, 8, 19, 22, 41, 56). For
     * type 2 it becomes the new player's name, and for type 8 it is the speaker's name.
     */
    private String key = null;
    private int npcLevel;
    /**
     * Facing for type 4. It is read as an unsigned byte, so it lies in 0 to 255 before
     * setDirection sees it.
     */
    public int direction = 1;
    public int positionX = 0;
    public int positionY = 0;
    /**
     * Type 5 only ever turns the entity's pinned flag on. A false value here leaves an already
     * pinned entity pinned.
     */
    public boolean pinned;
    public boolean active = false;
    /**
     * Parallel arrays indexed by entry. Type 7 uses values and counts as the target x and y for
     * moveTo. Type 20 uses them as the resource and index for createAnimation.
     */
    public String[] names = null;
    public int[] values = null;
    public int[] counts = null;
    /**
     * Number of movers that have reported arrival for types 7 and 47. The script unblocks once it
     * equals names.length.
     */
    public int step;
    /**
     * Static prompt sprite shared by every dialog event. Each type-8 event replaces it when it is
     * created, so the sprite shown is the one from the most recently created dialog event.
     */
    public static Sprite talkIcon;
    /**
     * loop, speed and frameCount are read at the end of a type-8 record and passed unchanged to
     * the SpeechBox constructor.
     */
    public boolean loop;
    public int speed = 0;
    public int frameCount = 0;
    /**
     * Dialog text. xs, ys, delays and flags below are parallel arrays with one entry per mark
     * record, and all five go to SpeechBox.setContent.
     */
    public char[] chars = null;
    public int[] xs = null;
    public int[] ys = null;
    public int[] delays = null;
    public boolean[] flags = null;
    /**
     * Read by both types 9 and 10, but execute acts on it only for type 9.
     */
    public boolean darkMode = false;
    /**
     * Map name loaded by type 11 (a null value makes loadMap do nothing). Type 32 uses it as the
     * constructor argument for TreasureBox.
     */
    public String targetName = null;
    public ConditionExpr condition = null;
    public String variableName = null;
    public int variableValue = 0;
    public boolean isEnemy;
    /**
     * Archive name: its contents are stamped onto tiles by type 21 and attached to a Monster by
     * type 22.
     */
    private String scriptFile = null;
    /**
     * Holds the message auto-exit time for type 45 and the script slot number for type 22.
     */
    private int duration;
    /**
     * Target entity for types 24 and 49, and the explicit chest name for type 32. The value
     * "null.dat" asks for a generated name.
     */
    private String roleName = "";
    /**
     * Variable that receives the menu choice for type 28. Type 24 also reads a second string into
     * it.
     */
    private String choiceVariable = "";
    private int mode;
    /**
     * Entities being animated. It is filled and then set to null within applyActorAnimations, so
     * it holds nothing between calls.
     */
    private GameObject2[] actors;
    private int questId;
    /**
     * Quest found by addQuest. runQuest sets it back to null after building the notice, but it
     * stays set when the quest was already in the list.
     */
    public SaveSlot task;
    private String movieName;
    private int slot;
    private int amount;
    private String[] options;
    private boolean gainItem;
    private int itemType;
    private int quantity;
    private int markerX;
    private int markerY;
    /**
     * Static counter shared by chests and spikes. It is incremented before each generated name, so
     * the first generated name ends in 1 and names stay unique across both kinds.
     */
    public static int chestCount;
    private int chestX;
    private int chestY;
    /**
     * Archive names for the chest's two script slots, 0 and 1. "null.dat" means the slot gets no
     * script.
     */
    private String firstScriptFile;
    private String secondScriptFile;
    private boolean toggle;
    private boolean learnSkill;
    private int skillGroup;
    private int skillIndex;
    private int levelGain;
    private boolean sync;
    private String musicFile;
    private boolean curtainOn;
    private int curtainTime;
    private boolean uiVisible;
    /**
     * Built at read time from the type-64 file name. spawnMonsters copies it once per spawn point.
     */
    private Monster monsterTemplate;
    /**
     * Patrolling monster. It is looked up by key on the first runPatrol and reused on every later
     * waypoint.
     */
    public Monster patroller;
    /**
     * Index into pathXs, pathYs and waitTimes for the waypoint being walked to or waited at.
     */
    private int waypointIndex;
    public int[] pathXs;
    public int[] pathYs;
    private int[] waitTimes;
    private int moveDistance;
    private int moveDuration;
    /**
     * Wander target. It is resolved in readWander rather than in runWander, so the named entity
     * must already exist when the command is read.
     */
    public GameObject2 target;
    private int panelId;
    /**
     * Defaults to true. applyAttribute clears it the first time attribute 10 or 11 is gained,
     * which makes the first notice close open a menu tutorial instead of resuming the script.
     */
    private boolean canEquip = true;
    /**
     * For type 45, true means the message carries an auto-exit time. For type 43, it chooses
     * increase over decrease.
     */
    private boolean isIncrease;
    private int attributeType;
    /**
     * Number of animated entities for type 20, attribute amount for type 43, and number of
     * monsters already reported for type 64.
     */
    private int counter;
    /**
     * Stored inverted into hero.controlLocked, so true here means the player may move.
     */
    private boolean controlEnabled;
    /**
     * Message text for type 45, the spike data file name for type 63, and the monster data file
     * name for type 64.
     */
    private String content;
    private int actionId;
    public String[] anchorNames = null;
    /**
     * Per-entry side of the anchor for type 47: 0 means y minus one tile, 1 means y plus one tile,
     * 2 means x minus one tile, 3 means x plus one tile. Any other value issues no move.
     */
    public int[] sides = null;
    private boolean hideEntity;
    private int[] shopItemIds;
    /**
     * Animation resource for type 51, and the purchase item id for type 61.
     */
    private int resourceId;
    /**
     * One emote sprite per entry. A slot stays null when its entity is not found, and
     * setExtraSprites receives the array with those gaps.
     */
    private Sprite[] frames;
    private String[] entityNames;
    private int[] animationIds;
    /**
     * Image shown with the type-55 text. It is released when the text closes.
     */
    private int imageId;
    /**
     * Raw lines from the stream. showText replaces them with the width-wrapped lines.
     */
    private String[] lines;
    /**
     * Rows of three numbers, read as short, short, int, and passed as-is to startDialog.
     */
    private int[][] tableRows;
    private boolean isTimeline;
    private int levelUps;
    private boolean isAutoPlay;
    /**
     * Stance value for type 60. For type 20 it counts how many animated entities have finished.
     */
    private int timeout;
    /**
     * Set when either chest coordinate string is not an integer. Both coordinates are then taken
     * from script variables, even if one of them parsed.
     */
    private boolean parseFailed;
    public String chestXText;
    public String chestYText;
    /**
     * Read byte minus one, so a stored 0 becomes -1.
     */
    private int itemQuality;
    /**
     * Tile coordinates for type 21, paired by index. They are set to null once applied.
     */
    public short[] tileXs;
    public short[] tileYs;
    /**
     * Script position to seek to when the condition of type 12 or 13 evaluates to zero.
     */
    public int nextBranch;

    /** 创建说话提示用的动画精灵。 */
    private void initTalkIcon() {
        // Animation resource 1, index 3. Both the animation and the sprite report back to this
        // event.
        Animation animation = GameGlobals.animations.createAnimation(1, 3);
        animation.listener = this;
        talkIcon = new Sprite(animation);
        talkIcon.listener = this;
    }

    /**
     * Type 60: one short, passed straight to hero.setStance.
     */
    private void readStance(ByteReader in) throws IOException { timeout = in.readShort(); }
    private void applyStance() { GameGlobals.game.hero.setStance(timeout); }

    private void readAutoPlay(ByteReader in) throws IOException { isAutoPlay = in.readBoolean(); }
    private void applyAutoPlay() { GameGlobals.game.hero.setAutoPlay(isAutoPlay); }

    /**
     * Type 58: a signed byte, so negative level changes can be encoded.
     */
    private void readLevelUps(ByteReader in) throws IOException { levelUps = in.readByte(); }
    private void applyLevelUps() { GameGlobals.game.hero.addLevels(levelUps); }

    private void readTimeline(ByteReader in) throws IOException { isTimeline = in.readBoolean(); }
    private void applyTimelineMode() {
        // While the flag is on, the object manager is marked inactive and stashed entities come
        // back. Turning it off reactivates the manager and stashes every current entity.
        GameGlobals.game.objects.active = !isTimeline;
        if (isTimeline) reviveStashedEntities(); else stashEntities();
    }

    private void showStoryCards() {
        Task[] cards;
        // With no enabled cards the method returns before blocking, so the script simply
        // continues.
        if ((cards = StoryManager.getInstance().getEnabledCards()) == null) return;
        resource.setBlockingState();
        // startPreload reports back through onResult as type 66, which unblocks the script.
        GameGlobals.game.currentScreen.startPreload(cards, this);
    }

    private void onStoryCardsDone() {
        resource.clearBlockingState();
    }

    /** 对暂存表中的实体逐个调用 revive，然后清空暂存表。 */
    private static void reviveStashedEntities() {
        // Each stashed entity is revived and the table is then cleared, so each entity comes back
        // at most once.
        Enumeration e = GameGlobals.game.offMapEntities.elements();
        GameObject2 s;
        while (e.hasMoreElements()) {
            (s = (GameObject2) e.nextElement()).revive();
        }
        GameGlobals.game.offMapEntities.clear();
    }

    /** 把当前所有实体移出地图，类型 7 以外的实体放入暂存表。 */
    private static void stashEntities() {
        // Names are copied out first because removeEntity changes the enemies vector that is being
        // walked. Each name must still resolve to an entity, since getEntity's result is
        // dereferenced at once.
        String[] existing = new String[GameGlobals.game.objects.enemies.size()];
        for (int i = 0; i < GameGlobals.game.objects.enemies.size(); i++)
            existing[i] = ((GameObject2) GameGlobals.game.objects.enemies.elementAt(i)).name;
        GameObject2 s;
        for (int i = 0; i < existing.length; i++) {
            // Entities with typeId 7 are taken off the map but not stashed, so
            // reviveStashedEntities never brings them back.
            if ((s = GameGlobals.game.objects.getEntity(existing[i])).typeId != 7)
                GameGlobals.game.offMapEntities.put(s.name, s);
            s.removeFromWorld();
            GameGlobals.game.objects.removeEntity(existing[i]);
        }
    }

    private void readReviveName(ByteReader in) throws IOException {
        key = in.readString();
        // 调试输出残留，结果未使用
        new StringBuffer().append("\u9700\u8981\u590d\u6d3b").append(key).toString();
    }
    private void reviveEntity() {
        GameObject2 s;
        // Removing before reviving means a second revive of the same name finds nothing and
        // returns.
        if ((s = (GameObject2) GameGlobals.game.offMapEntities.remove(key)) == null) return;
        s.revive();
    }
    /**
     * Record layout: a byte count of strings, the strings, a byte count of rows, each row as
     * short, short, int, and finally a short image id.
     */
    private void readLines(ByteReader in) throws IOException {
        lines = new String[in.readByte()];
        int i;
        for (i = 0; i < lines.length; i++) lines[i] = in.readString();
        tableRows = new int[in.readByte()][3];
        for (i = 0; i < tableRows.length; i++) {
            tableRows[i][0] = in.readShort();
            tableRows[i][1] = in.readShort();
            tableRows[i][2] = in.readInt();
        }
        imageId = in.readShort();
    }
    private void showText() {
        // The script stays blocked until the dialog reports back as type 55.
        resource.setBlockingState();
        Vector v = new Vector();
        String[] parts;
        for (int i = 0; i < lines.length; i++) {
            // Each line is wrapped to width 208. For example, two source lines that wrap into two
            // parts and one part yield three display lines.
            parts = DrawUtil.splitByWidth(lines[i], 208);
            for (int j = 0; j < parts.length; j++) v.addElement(parts[j]);
        }
        int totalLen = 0;
        lines = new String[v.size()];
        for (int i2 = 0; i2 < lines.length; i2++) {
            lines[i2] = (String) v.elementAt(i2);
            // The total character count of all wrapped lines goes to startDialog along with the
            // lines.
            totalLen += lines[i2].length();
        }
        GameGlobals.game.currentScreen.startDialog(this, lines, tableRows, imageId, totalLen);
    }
    private void onTextClosed() {
        GameGlobals.imageLoader.releaseImage(imageId);
        resource.clearBlockingState();
    }
    private static void showSaveComplete() {
        // Saves to slot 0 and then shows a fixed text page. No blocking and no listener are set,
        // so the script continues at once.
        GameGlobals.game.saves.saveSlot(0);
        TextPage tp;
        (tp = new TextPage()).setText("\u50a8\u5b58\u5b8c\u6bd5");
        GameGlobals.game.currentScreen.overlay = tp;
    }
    /**
     * Record layout: a byte count, then for each entry an entity name and an animation index byte.
     */
    private void readEmotes(ByteReader in) throws IOException {
        byte size = in.readByte();
        entityNames = new String[size];
        frames = new Sprite[size];
        animationIds = new int[size];

        for (int i = 0; i < size; i++) {
            entityNames[i] = in.readString();
            animationIds[i] = in.readByte();
        }
    }
    private void showEmotes() {
        resource.setBlockingState();
        GameObject2 entity;
        for (int i = 0; i < entityNames.length; i++) {
            if ((entity = GameGlobals.game.objects.getEntity(entityNames[i])) != null) {
                frames[i] = new Sprite(GameGlobals.animations.createAnimation(1, animationIds[i]));
                // Places the emote above the entity by subtracting the height of its current
                // sprite's draw area from its y.
                frames[i].setPosition(entity.x, entity.y - entity.currentSprite.model.drawArea.height());
            }
        }
        // The screen reports back as type 53 when the extra sprites finish, which unblocks the
        // script.
        GameGlobals.game.currentScreen.setExtraSprites(frames, this);
    }
    private void onEmotesDone() {
        resource.clearBlockingState();
    }
    private static void resetView() {
        // Type 52 clears any focus sprite that type 51 set.
        GameGlobals.game.currentScreen.setFocus(null, true);
    }

    /**
     * Record layout: six fields, four shorts then two booleans. A read error is swallowed, so
     * fields not yet reached keep their earlier values.
     */
    private void readFocus(ByteReader in) {
        try {
            resourceId = in.readShort();
            mode = in.readShort();
            positionX = in.readShort();
            positionY = in.readShort();
            toggle = in.readBoolean();
            sync = in.readBoolean();
        } catch (Exception e) {
        }
    }

    private void runFocus() {
        // The script blocks only in sync mode. Otherwise it keeps running while the focus sprite
        // plays.
        if (sync) {
            resource.setBlockingState();
        }
        Sprite sprite;
        (sprite = new Sprite(GameGlobals.animations.createAnimation(resourceId, mode))).setPosition(positionX, positionY);
        sprite.listener = this;
        // The sprite's listener is this event, so its completion arrives as type 51.
        GameGlobals.game.currentScreen.setFocus(sprite, toggle);
    }

    private void onFocusDone() {
        // In sync mode completion unblocks the script. Otherwise it only raises extraPending on
        // the screen.
        if (sync) {
            resource.clearBlockingState();
            return;
        }
        GameGlobals.game.currentScreen.extraPending = true;
    }

    /**
     * Record layout: a short count, then that many short item ids.
     */
    private void readShopItems(ByteReader in) throws IOException {
        short size = in.readShort();
        shopItemIds = new int[size];
        for (int i = 0; i < size; i++) {
            shopItemIds[i] = in.readShort();
        }
    }

    private void openShop() {
        resource.setBlockingState();
        // The trade screen is given this event and reports as type 50 when closed.
        GameGlobals.game.currentScreen.overlay = new TradeScreen(this, shopItemIds);
    }

    private void onShopClosed() {
        resource.clearBlockingState();
    }

    private void readVisibility(ByteReader in) throws IOException {
        roleName = in.readString();
        hideEntity = in.readBoolean();
    }

    private void applyVisibility() {
        // The named entity must exist, because the lookup result is written to without a null
        // check.
        GameGlobals.game.objects.getEntity(roleName).invisible = hideEntity;
    }

    /**
     * Type 48. In sync mode the camera jumps to the hero and the script is unblocked in the same
     * call, so nothing waits. Otherwise panTo reports back through onCameraArrived.
     */
    private void runCameraToPlayer() {
        resource.setBlockingState();
        GameScreen screen = GameGlobals.game.currentScreen;
        if (!sync) {
            screen.panTo(this, GameGlobals.game.hero.x, GameGlobals.game.hero.y);
            return;
        }
        screen.moveCamera(GameGlobals.game.hero.x, GameGlobals.game.hero.y);
        // The lock is cleared in both paths: here right after the jump, and in onCameraArrived
        // after the pan.
        screen.cameraLocked = false;
        resource.clearBlockingState();
    }

    private void onCameraArrived() {
        GameGlobals.game.currentScreen.cameraLocked = false;
        resource.clearBlockingState();
    }

    /**
     * Record layout: a short count, then for each entry the mover name, the anchor name and a
     * short side code.
     */
    private void readApproach(ByteReader in) throws IOException {
        short size = in.readShort();
        names = new String[size];
        sides = new int[size];
        anchorNames = new String[size];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readString();
            anchorNames[i] = in.readString();
            sides[i] = in.readShort();
        }
    }

    /** 让各实体走到参照实体上下左右相邻的一格。 */
    private void runApproach() {
        resource.setBlockingState();
        ObjectManager menu = GameGlobals.game.objects;
        for (int i = 0; i < names.length; i++) {
            // Anchor positions are read at execute time, so they reflect where the anchors stand
            // now, not where they stood when the command was read.
            int x = menu.getEntity(anchorNames[i]).x;
            int y = menu.getEntity(anchorNames[i]).y;
            GameObject2 entity;
            (entity = menu.getEntity(names[i])).listener = this;
            if (sides[i] == 0) {
                ((PathMover) entity).moveTo(x, y - GameGlobals.game.map.tileSize);
            } else if (sides[i] == 1) {
                ((PathMover) entity).moveTo(x, y + GameGlobals.game.map.tileSize);
            } else if (sides[i] == 2) {
                ((PathMover) entity).moveTo(x - GameGlobals.game.map.tileSize, y);
            } else if (sides[i] == 3) {
                ((PathMover) entity).moveTo(x + GameGlobals.game.map.tileSize, y);
            }
        }
    }

    private void onApproachStep() {
        step++;
        if (step == names.length) {
            resource.clearBlockingState();
        }
    }

    private void readPlayerAction(ByteReader in) throws IOException {
        actionId = in.readByte();
    }

    private void applyPlayerAction() {
        GameGlobals.game.hero.setAnim(actionId);
        // The model is reset after setAnim so the new action starts from its first frame.
        GameGlobals.game.hero.currentSprite.model.reset();
    }

    private void readMessage(ByteReader in) throws IOException {
        content = in.readString();
        isIncrease = in.readBoolean();
        if (isIncrease) {
            // The time byte is present only when the flag is set. It is masked to 0 to 255.
            duration = in.readByte() & 0xff;
        }
    }

    private void showMessage() {
        resource.setBlockingState();
        TextPage page;
        (page = new TextPage()).listener = this;
        page.setText(content);
        if (isIncrease) {
            // With an exit time set, the page can close by itself. Either way its close reaches
            // onMessageClosed.
            page.enableExit(duration);
        }
        GameGlobals.game.currentScreen.overlay = page;
    }

    private void onMessageClosed() {
        resource.clearBlockingState();
    }

    private void readControl(ByteReader in) throws IOException {
        controlEnabled = in.readBoolean();
    }

    private void applyControl() {
        GameGlobals.game.hero.controlLocked = !controlEnabled;
    }

    private void readAttribute(ByteReader in) throws IOException {
        isIncrease = in.readBoolean();
        attributeType = in.readShort();
        counter = in.readShort();
    }

    /**
     * Changes the stat, then shows a notice built from the stat name, one of two fixed words
     * chosen by isIncrease, and the amount. The amount is left out for attribute 11. The script
     * stays blocked until the notice reports back as type 43.
     */
    private void applyAttribute() {
        resource.setBlockingState();
        GameGlobals.game.hero.changeAttribute(isIncrease, attributeType, counter);
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(Config.getStatName(attributeType));
        if (isIncrease) {
            buffer.append("\u589e\u52a0");
        } else {
            buffer.append("\u51cf\u5c11");
        }
        if (attributeType != 11) {
            buffer.append(counter);
        }
        TextPage page;
        (page = new TextPage()).setText(buffer.toString());
        page.listener = this;
        GameGlobals.game.currentScreen.overlay = page;
        // 首次获得时记下标记，关闭提示后打开对应的菜单教学
        if (attributeType == 10 && GameGlobals.game.variables.get("\u83b7\u5f97\u7cbe\u94c1") == 0) {
            canEquip = false;
            GameGlobals.game.variables.set("\u83b7\u5f97\u7cbe\u94c1", 1);
        }
        if (attributeType == 11 && GameGlobals.game.variables.get("\u83b7\u5f97\u6280\u80fd\u70b9") == 0) {
            canEquip = false;
            GameGlobals.game.variables.set("\u83b7\u5f97\u6280\u80fd\u70b9", 1);
        }
    }

    private void onAttributeNoticeClosed() {
        // Once canEquip is true (normally, or after the tutorial ran), closing hides the HUD and
        // resumes the script. The first close after a first-time gain opens the tips instead and
        // stays blocked. The tutorial's own callback then comes back through here with canEquip
        // already true.
        if (canEquip) {
            GameGlobals.game.currentScreen.hud.visible = false;
            GameGlobals.game.currentScreen.hud.defaultScreen.visible = false;
            resource.clearBlockingState();
            return;
        }
        showAttributeTips();
    }

    private void showPanel() {
        resource.setBlockingState();
        // Type 65: the screen reports back when its panel closes.
        GameGlobals.game.currentScreen.showPanel(this);
    }

    private void onPanelClosed() {
        resource.clearBlockingState();
    }

    private void showAttributeTips() {
        // Restored before anything else so the next callback takes the resume path in
        // onAttributeNoticeClosed.
        canEquip = true;
        // Attribute 11 opens HUD tab 3 with the skill tutorial steps. Attribute 10 opens tab 1
        // with the upgrade steps. The DialogBox receives this event, so its finish reaches
        // onResult as type 43.
        if (attributeType == 11) {
            GameGlobals.game.currentScreen.overlay = null;
            GameGlobals.game.currentScreen.hud.update();
            GameGlobals.game.tutorial = new DialogBox(this, GameData.skillSteps);
            GameGlobals.game.currentScreen.hud.defaultScreen.selectTab(3);
            GameGlobals.game.currentScreen.hud.defaultScreen.tabActive = true;
            GameGlobals.game.currentScreen.hud.visible = true;
            GameGlobals.game.currentScreen.overlay = GameGlobals.game.currentScreen.hud;
            return;
        }
        if (attributeType == 10) {
            GameGlobals.game.currentScreen.overlay = null;
            GameGlobals.game.currentScreen.hud.update();
            GameGlobals.game.currentScreen.overlay = GameGlobals.game.currentScreen.hud;
            GameGlobals.game.currentScreen.hud.defaultScreen.selectTab(1);
            GameGlobals.game.currentScreen.hud.defaultScreen.tabActive = true;
            GameGlobals.game.currentScreen.hud.visible = true;
            GameGlobals.game.tutorial = new DialogBox(this, GameData.upgradeSteps);
            return;
        }
    }

    private void readPanelId(ByteReader in) throws IOException {
        panelId = in.readShort();
    }

    private void openPanel() {
        resource.setBlockingState();
        // Opens the panel whose id was read, and reports back as type 42.
        GameGlobals.game.currentScreen.openPanel(this, panelId);
    }

    private void onOpenedPanelClosed() {
        resource.clearBlockingState();
    }

    /**
     * Record layout: entity name, short distance, short duration.
     */
    private void readWander(ByteReader in) throws IOException {
        key = in.readString();
        moveDistance = in.readShort();
        moveDuration = in.readShort();
        target = GameGlobals.game.objects.getEntity(key);
    }

    private void runWander() {
        resource.setBlockingState();
        // Switches the entity to animation 1 unless it is already in state 1, then gives it a
        // timed move that reports to this event.
        if (target.state != 1) {
            target.setAnim(1);
        }
        ((PathMover) target).pendingTask = new TimedMove((PathMover) target, this, moveDuration, moveDistance);
    }

    /**
     * Record layout: entity name, a short count, then for each waypoint a short x, a short y and a
     * short wait time.
     */
    private void readPatrol(ByteReader in) throws IOException {
        key = in.readString();
        short size = in.readShort();
        pathXs = new int[size];
        pathYs = new int[size];
        waitTimes = new int[size];
        for (int i = 0; i < size; i++) {
            pathXs[i] = in.readShort();
            pathYs[i] = in.readShort();
            waitTimes[i] = in.readShort();
        }
    }

    /**
     * Type 40 does not block the script. This method runs again for every later waypoint through
     * nextWaypoint, which calls execute.
     */
    private void runPatrol() {
        if (patroller == null) {
            patroller = (Monster) GameGlobals.game.objects.getEntity(key);
        }
        patroller.listener = this;
        patroller.moveTo(pathXs[waypointIndex], pathYs[waypointIndex]);
    }

    private void onPatrolEvent(int code) {
        // Callback code 3 starts the wait at the current waypoint. Code 5, sent when the wait
        // ends, moves on. Other codes are ignored.
        switch (code) {
            case 3:
                pauseAtWaypoint();
                return;
            case 5:
                nextWaypoint();
                break;
            default:
                break;
        }
    }

    /** 前往下一个路径点，到末尾后从头开始。 */
    private void nextWaypoint() {
        // With three points the index runs 0, 1, 2, 0, 1 and so on, looping for as long as the
        // monster keeps reporting.
        if (waypointIndex < pathXs.length - 1) {
            waypointIndex++;
        } else {
            waypointIndex = 0;
        }
        execute();
    }

    private void pauseAtWaypoint() {
        // The wait uses the time stored for the point just reached. DelayedTask reports back to
        // this event.
        patroller.pendingTask = new DelayedTask(this, waitTimes[waypointIndex]);
    }

    /**
     * Record layout: a short count, then that many entity names.
     */
    private void readRestoreNames(ByteReader in) throws IOException {
        entityNames = new String[in.readShort()];
        for (int i = 0; i < entityNames.length; i++) {
            entityNames[i] = in.readString();
        }
    }

    /** 恢复被脚本接管的实体原有的精灵和行为。 */
    private void restoreEntities() {
        // Every named entity must exist. scripted is cleared even when nothing was saved.
        for (int i = 0; i < entityNames.length; i++) {
            GameObject2 entity;
            (entity = GameGlobals.game.objects.getEntity(entityNames[i])).scripted = false;
            if (entity.savedBehavior != null) {
                // The entity is taken off the world before its sprite is swapped back and placed
                // again after, just as applyActorAnimations does. The saved fields are cleared so
                // a later type 20 saves a fresh original.
                entity.removeFromWorld();
                entity.spriteSet = entity.savedBehavior;
                entity.currentSprite = entity.savedSprite;
                entity.savedBehavior = null;
                entity.savedSprite = null;
                entity.refreshPosition();
            }
        }
    }

    private void readUiVisible(ByteReader in) throws IOException {
        uiVisible = in.readBoolean();
    }

    private void applyUiVisible() {
        GameGlobals.game.currentScreen.setUiVisible(uiVisible);
    }

    private void readCurtain(ByteReader in) throws IOException {
        curtainOn = in.readBoolean();
        curtainTime = in.readInt();
    }

    /**
     * The input state is reset whichever way the curtain goes. Turning it on refreshes the camera.
     * Turning it off also clears the overlay and the pending autosave flag.
     */
    private void applyCurtain() {
        GameGlobals.game.currentScreen.setDarken(curtainOn, curtainTime);
        GameGlobals.game.input.reset();
        if (curtainOn) {
            GameGlobals.game.currentScreen.updateCamera();
            return;
        }
        GameGlobals.game.currentScreen.overlay = null;
        if (Autosave.pending) {
            Autosave.pending = false;
        }
    }

    /**
     * Playback starts here at read time, not at execute. A name without "mp3" loops as MIDI at
     * once. A name containing both "mp3" and "piantou" loops as MPEG at once. Any other mp3 name
     * is only loaded.
     */
    private void readMusic(ByteReader in) throws IOException {
        sync = in.readBoolean();
        musicFile = in.readString();
        if (musicFile.indexOf("mp3") == -1) {
            MusicPlayer.getInstance().playLooped(musicFile, "audio/midi", -1);
            return;
        }
        if (musicFile.indexOf("piantou") != -1) {
            MusicPlayer.getInstance().playLooped(musicFile, "audio/mpeg", -1);
            return;
        }
        MusicPlayer.getInstance().loadMusic(musicFile);
    }

    private void playMusic() {
        // Nothing happens unless sync is set. Then MIDI files resume through startPlayback and mp3
        // files through start.
        if (sync) {
            if (musicFile.indexOf("mp3") == -1) {
                MusicPlayer.getInstance().startPlayback();
                return;
            }
            MusicPlayer.getInstance().start();
        }
    }

    private void readLevelUp(ByteReader in) throws IOException {
        levelGain = in.readShort();
    }

    private void applyLevelUp() {
        resource.setBlockingState();
        // The level is raised before updateStats so the recomputed stats match the new level.
        GameGlobals.game.hero.level += levelGain;
        GameGlobals.game.hero.updateStats();
        TextPage page;
        (page = new TextPage())
                .setText(new StringBuffer().append("\u4e3b\u89d2\u63d0\u5347\u4e86").append(levelGain).append("\u7ea7").toString());
        page.listener = this;
        GameGlobals.game.currentScreen.overlay = page;
    }

    private void onLevelUpClosed() {
        resource.clearBlockingState();
    }

    /**
     * Record layout: a boolean, then the group and index as shorts. A read error is swallowed and
     * the remaining fields keep their values.
     */
    private void readSkill(ByteReader in) {
        try {
            learnSkill = in.readBoolean();
            skillGroup = in.readShort();
            skillIndex = in.readShort();
        } catch (Exception e) {
        }
    }

    private void applySkill() {
        GameObjectDef skill = null;
        // Group 0 indexes basicSkills, 1 advancedSkills and 2 specialSkills.
        switch (skillGroup) {
            case 0:
                skill = GameGlobals.game.hero.basicSkills[skillIndex];
                break;
            case 1:
                skill = GameGlobals.game.hero.advancedSkills[skillIndex];
                break;
            case 2:
                skill = GameGlobals.game.hero.specialSkills[skillIndex];
                break;
            default:
                break;
        }
        // Unlearning clears the flag and returns with no notice and no blocking.
        if (!learnSkill) {
            skill.learned = false;
            return;
        }
        if (!skill.learned) {
            // Group 0 index 0 does not get its learned flag set. Its effect is replaced with an
            // EmptyActor instead.
            if (skillGroup == 0 && skillIndex == 0) {
                ((SaveState) skill).effect = new EmptyActor();
            } else {
                skill.learned = true;
                if (skillGroup == 2) {
                    // Special skills also unlock a passive numbered one higher than the skill
                    // index, so index 0 unlocks passive 1.
                    GameGlobals.game.hero.unlockPassive(skillIndex + 1);
                }
            }
            TextPage page;
            (page = new TextPage()).setText(new StringBuffer().append("\u83b7\u5f97\u6280\u80fd\uff1a").append(skill.name).toString());
            page.listener = this;
            // Only the newly learned path blocks. It waits for the notice to report back as type
            // 34.
            resource.setBlockingState();
            GameGlobals.game.currentScreen.overlay = page;
            GameGlobals.game.hero.refreshSkills();
            return;
        }
        // 已学会时改为学会同组其后第一个未学会的技能
        GameObjectDef[] group = skillGroup == 0 ? GameGlobals.game.hero.basicSkills
                : skillGroup == 2 ? GameGlobals.game.hero.specialSkills : GameGlobals.game.hero.advancedSkills;
        // For example, group 1 at index 2, with 3 already learned and 4 not, ends with 4 learned
        // and skillIndex left at 4. This path shows no notice and does not block.
        while (skillIndex < group.length - 1) {
            skillIndex++;
            GameObjectDef next;
            if (!(next = group[skillIndex]).learned) {
                next.learned = true;
                break;
            }
        }
    }

    private void onSkillNoticeClosed() {
        resource.clearBlockingState();
    }

    private void readChapterEnd(ByteReader in) throws IOException {
        toggle = in.readBoolean();
    }

    private void runChapterEnd() {
        // When the flag is set, the chapter page is shown with the current stage's location,
        // entity flags and pending actions are refreshed, and the script blocks until the page
        // reports as type 33. When it is clear, a bare Widget replaces the overlay and nothing
        // waits.
        if (toggle) {
            resource.setBlockingState();
            GameGlobals.game.currentScreen.overlay = null;
            GameGlobals.game.currentScreen.setShakeEnabled(false);
            TextPage chapterScreen;
            (chapterScreen = new TextPage()).listener = this;
            chapterScreen.setText(getChapterText(GameGlobals.game.saves.currentStage));
            GameGlobals.game.currentScreen.overlay = chapterScreen;
            GameScreen.resetEntityFlags();
            GameScreen.runPendingActions();
            Autosave.pending = false;
            GameGlobals.game.currentScreen.cinematic = false;
            return;
        }
        GameGlobals.game.currentScreen.overlay = new Widget();
    }

    private void onChapterScreenClosed() {
        resource.clearBlockingState();
        // Map images are unloaded only after the chapter page closes.
        GameGlobals.game.map.unloadImages();
    }

    /** 章节结束画面的文字：当前场景的地名，另起一行“本章完”。 */
    private static String getChapterText(int stageId) {
        return new StringBuffer().append(GameData.getLocationName(stageId)).append("$\u672c\u7ae0\u5b8c").toString();
    }

    /**
     * Record layout: chest name, x text, y text, script file for slot 0, script file for slot 1,
     * and display name.
     */
    private void readChest(ByteReader in) throws IOException {
        targetName = in.readString();
        chestXText = in.readString();
        chestYText = in.readString();
        // 坐标不是数字时按变量名读取
        try {
            chestX = Integer.parseInt(chestXText);
        } catch (Exception e) {
            parseFailed = true;
        }
        try {
            chestY = Integer.parseInt(chestYText);
        } catch (Exception e) {
            parseFailed = true;
        }
        firstScriptFile = in.readString();
        secondScriptFile = in.readString();
        roleName = in.readString();
    }

    private void spawnChest() {
        // Incremented first, so the generated name of the first unnamed chest ends in 1.
        chestCount++;
        GameData game = GameGlobals.game;
        TreasureBox chest = new TreasureBox(targetName);
        if (firstScriptFile.equals("null.dat")) {
            chest.setScript(null, 0);
        } else {
            chest.setScript(ArchiveHolder.openArchive(firstScriptFile), 0);
        }
        if (secondScriptFile.equals("null.dat")) {
            chest.setScript(null, 1);
        } else {
            chest.setScript(ArchiveHolder.openArchive(secondScriptFile), 1);
        }
        if (roleName.equals("null.dat")) {
            chest.setName(new StringBuffer().append("\u65b0\u5b9d\u7bb1").append(chestCount).toString());
        } else {
            chest.setName(roleName);
        }
        chest.setDirection(1);
        game.objects.addEntity(chest);
        // The chest is positioned after addEntity. With parseFailed set, both coordinates come
        // from the script variables named by the raw text.
        if (!parseFailed) {
            chest.setPosition(chestX, chestY);
            return;
        }
        chest.setPosition(GameGlobals.game.variables.get(chestXText), GameGlobals.game.variables.get(chestYText));
    }

    private void readMarker(ByteReader in) throws IOException {
        entityFile = in.readString();
        markerX = in.readShort();
        markerY = in.readShort();
    }

    private void spawnMarker() {
        GameData game = GameGlobals.game;
        Marker marker;
        (marker = new Marker(entityFile)).setName(new StringBuffer().append(markerX).append(":").append(markerY).toString());
        marker.setDirection(1);
        // Dark mode is applied before the marker is added, so it appears already darkened.
        if (GameGlobals.game.currentScreen.darkMode) {
            marker.applyDarkMode();
        }
        game.objects.addEntity(marker);
        marker.setPosition(markerX, markerY);
    }

    /**
     * Record layout: a gain/lose boolean, a short item type, a quantity byte and a quality byte.
     */
    private void readItemChange(ByteReader in) throws IOException {
        gainItem = in.readBoolean();
        itemType = in.readShort();
        quantity = in.readByte();
        itemQuality = in.readByte() - 1;
    }

    private void applyItemChange() {
        // Both branches block and show a TimedPopup that reports as type 30. Only the inventory
        // call differs: add with quality when gaining, remove without quality when losing.
        if (gainItem) {
            this.resource.setBlockingState();
            GameGlobals.game.hero.inventory.add(itemType, quantity, itemQuality);
            TimedPopup notice;
            (notice = new TimedPopup(gainItem)).listener = this;
            notice.setItem(itemType, quantity);
            notice.build();
            GameGlobals.game.currentScreen.overlay = notice;
            return;
        }
        this.resource.setBlockingState();
        GameGlobals.game.hero.inventory.remove(itemType, quantity);
        TimedPopup notice;
        (notice = new TimedPopup(gainItem)).listener = this;
        notice.setItem(itemType, quantity);
        notice.build();
        GameGlobals.game.currentScreen.overlay = notice;
    }

    private void onItemNoticeClosed(int button, int result) {
        // 首次获得石头时打开菜单教学
        if (gainItem && GameGlobals.items.getItem(itemType).category == 8
                && GameGlobals.game.variables.get("\u83b7\u5f97\u77f3\u5934") == 0) {
            GameGlobals.game.currentScreen.overlay = null;
            GameGlobals.game.currentScreen.hud.update();
            GameGlobals.game.currentScreen.hud.defaultScreen.selectTab(1);
            GameGlobals.game.currentScreen.hud.defaultScreen.tabActive = true;
            GameGlobals.game.currentScreen.hud.visible = true;
            GameGlobals.game.currentScreen.overlay = GameGlobals.game.currentScreen.hud;
            GameGlobals.game.tutorial = new DialogBox(this, GameData.inlaySteps);
            GameGlobals.game.variables.set("\u83b7\u5f97\u77f3\u5934", 1);
            canEquip = true;
            return;
        }
        if (canEquip) {
            GameGlobals.game.currentScreen.hud.visible = false;
            GameGlobals.game.currentScreen.hud.defaultScreen.visible = false;
            // The item is looked up with the quality read earlier, so the equip prompt and the
            // swap use that exact variant.
            Item item = GameGlobals.items.getItemWithValue(itemType, itemQuality);
            // 可装备的物品先询问是否装备；确认后以 1000 回调
            if (gainItem && result != 1000 && item.category >= 1 && item.category <= 6 && item.level <= GameGlobals.game.hero.level) {
                if (GameGlobals.game.hero.equipped[item.category - 1] == null) {
                    YesNoDialog dialog = new YesNoDialog(new StringBuffer().append("\u83b7\u5f97\u4e86").append(item.getName())
                            .append("\u662f\u5426\u88c5\u5907\uff1f").toString(), this);
                    GameGlobals.game.currentScreen.overlay = dialog;
                    return;
                }
                YesNoDialog dialog = new YesNoDialog(new StringBuffer().append("\u83b7\u5f97\u4e86").append(item.getName())
                        .append("\u662f\u5426\u66f4\u6362\uff1f").toString(), this);
                GameGlobals.game.currentScreen.overlay = dialog;
                return;
            }
            // Button 10 on the dialog's answer equips the item. For a category-3 item, slot 2's
            // old item has its stats reverted and goes back into the inventory, and the new item
            // is computed and taken out of the inventory. Any other answer just resumes.
            if (result == 1000 && button == 10) {
                if (GameGlobals.game.hero.equipped[item.category - 1] != null) {
                    GameGlobals.game.hero.equipped[item.category - 1].revertStats();
                    GameGlobals.game.hero.inventory.addItem(GameGlobals.game.hero.equipped[item.category - 1], 1);
                }
                GameGlobals.game.hero.equipped[item.category - 1] = item;
                item.computeStats(true);
                GameGlobals.game.hero.inventory.removeItem(item);
            }
            this.resource.clearBlockingState();
        }
    }

    /**
     * Record layout: variable name, a byte count, then the option strings.
     */
    private void readChoice(ByteReader in) throws IOException {
        this.choiceVariable = in.readString();
        options = new String[in.readByte()];
        for (int i = 0; i < options.length; i++) {
            options[i] = in.readString();
        }
    }

    private void showChoice() {
        resource.setBlockingState();
        // The variable is reset to 0 before the menu opens, so it never keeps an answer from an
        // earlier choice.
        GameGlobals.game.variables.set(choiceVariable, 0);
        GameGlobals.game.currentScreen.overlay = new ListMenu(options, this);
    }

    private void onChoiceMade(int choice) {
        // The value stored is the menu's button argument, as the ListMenu reports it.
        GameGlobals.game.variables.set(this.choiceVariable, choice);
        resource.clearBlockingState();
    }

    private void readMovie(ByteReader in) throws IOException {
        movieName = in.readString();
    }

    private void playMovie() {
        resource.setBlockingState();
        // Music is stopped, the overlay is replaced with a bare Widget and input is reset before
        // the movie plays. onMovieFinished restarts the music and unblocks.
        GameGlobals.game.currentScreen.cinematic = true;
        MusicPlayer.getInstance().stopPlayback();
        GameGlobals.game.currentScreen.overlay = new Widget();
        GameGlobals.game.input.reset();
        MoviePlayer player;
        (player = new MoviePlayer(movieName)).listener = this;
        player.play();
    }

    private void onMovieFinished() {
        MusicPlayer.getInstance().startPlayback();
        resource.clearBlockingState();
    }

    private void readAttributeBonus(ByteReader in) throws IOException {
        slot = in.readShort();
        amount = in.readShort();
    }

    private void applyAttributeBonus() {
        // Type 26 always increases the stat, and shows no notice.
        GameGlobals.game.hero.changeAttribute(true, slot, amount);
    }

    private void readQuest(ByteReader in) throws IOException {
        questId = in.readShort();
    }

    /** 把任务加入玩家的任务列表；已在列表中时返回 false。 */
    private boolean addQuest() {
        task = GameGlobals.missions.getTask(questId);
        // The done flag is cleared even when the quest turns out to be in the list already.
        if (task.done) {
            task.done = false;
        }
        for (int i = 0; i < GameGlobals.game.hero.quests.size(); i++) {
            if (((SaveSlot) GameGlobals.game.hero.quests.elementAt(i)).id == questId) {
                return false;
            }
        }
        task.activate();
        // Main quests go to the front of the list and other quests to the end.
        if (!task.mainQuest) {
            GameGlobals.game.hero.quests.addElement(task);
        } else {
            GameGlobals.game.hero.quests.insertElementAt(task, 0);
        }
        return true;
    }

    private void runQuest() {
        // A quest already in the list produces no notice and the script is not blocked.
        if (!addQuest()) {
            return;
        }
        resource.setBlockingState();
        TextPage page;
        (page = new TextPage()).setText(new StringBuffer().append("\u83b7\u5f97\u4efb\u52a1").append(task.title).toString());
        page.listener = this;
        GameGlobals.game.currentScreen.overlay = page;
        // Entity flags and pending actions are refreshed right after the notice is put up, as type
        // 23 does.
        GameScreen.resetEntityFlags();
        GameScreen.runPendingActions();
        task = null;
    }

    private void onQuestNoticeClosed() {
        resource.clearBlockingState();
    }

    /**
     * Record layout: a sync boolean, a short count, then for each entity a name, a short animation
     * resource and a short animation index.
     */
    private void readActorAnimations(ByteReader in) throws IOException {
        sync = in.readBoolean();
        counter = in.readShort();
        names = new String[counter];
        values = new int[counter];
        counts = new int[counter];
        for (int i = 0; i < counter; i++) {
            names[i] = in.readString();
            values[i] = in.readShort();
            counts[i] = in.readShort();
        }
    }

    /** 暂存实体原有的精灵和行为，换上指定动画播放。 */
    private void applyActorAnimations() {
        // In sync mode the finish counter starts at 0 and the script blocks until every entity
        // reports.
        if (sync) {
            timeout = 0;
            resource.setBlockingState();
        }
        actors = new GameObject2[counter];
        for (int i = 0; i < counter; i++) {
            actors[i] = GameGlobals.game.objects.getEntity(names[i]);
            actors[i].stopWalking();
            actors[i].scripted = true;
            // The original sprite and behavior are saved only when nothing is saved yet, so a
            // second type 20 on the same entity keeps the true original for type 39 to restore.
            if (actors[i].savedBehavior == null) {
                actors[i].savedSprite = actors[i].currentSprite;
                actors[i].savedBehavior = actors[i].spriteSet;
            }
            actors[i].removeFromWorld();
            Animation animation = GameGlobals.animations.createAnimation(values[i], counts[i]);
            Sprite sprite = new Sprite(animation);
            // The chain animation to sprite to entity to this event carries each finish back to
            // onActorAnimationDone, with the entity as the source.
            animation.listener = sprite;
            sprite.listener = actors[i];
            actors[i].currentSprite = sprite;
            actors[i].refreshPosition();
            // With spriteSet null, the entity keeps showing the scripted sprite until it is
            // restored.
            actors[i].spriteSet = null;
            actors[i].listener = this;
        }
        actors = null;
    }

    private void onActorAnimationDone(Object source) {
        timeout++;
        if (source != null) {
            ((GameObject2) source).listener = null;
        }
        // Without sync, each entity gets its original sprite and behavior back as soon as its
        // animation finishes. With sync they stay in the scripted state until a type-39 command
        // restores them.
        if (!sync) {
            ((GameObject2) source).scripted = false;
            if (((GameObject2) source).savedBehavior != null) {
                ((GameObject2) source).removeFromWorld();
                ((GameObject2) source).spriteSet = ((GameObject2) source).savedBehavior;
                ((GameObject2) source).currentSprite = ((GameObject2) source).savedSprite;
                ((GameObject2) source).savedBehavior = null;
                ((GameObject2) source).savedSprite = null;
                ((GameObject2) source).refreshPosition();
            }
        }
        // With three entities in sync mode, the third finish unblocks the script and resets the
        // counter.
        if (timeout >= counter && sync) {
            resource.clearBlockingState();
            timeout = 0;
        }
    }

    private static void refreshHud() {
        // Type 23 only refreshes entity flags and runs pending actions.
        GameScreen.resetEntityFlags();
        GameScreen.runPendingActions();
    }

    /**
     * Record layout: archive name, a byte count, then short x and short y for each tile.
     */
    private void readTileScripts(ByteReader in) throws IOException {
        scriptFile = in.readString();
        byte size = in.readByte();
        tileXs = new short[size];
        tileYs = new short[size];
        for (int i = 0; i < size; i++) {
            tileXs[i] = in.readShort();
            tileYs[i] = in.readShort();
        }
    }

    private void applyTileScripts() {
        // 加载脚本期间暂时关闭声音
        boolean enabled = MusicPlayer.getInstance().enabled;
        MusicPlayer.getInstance().enabled = false;
        Script script = ArchiveHolder.openArchive(scriptFile);
        for (int i = 0; i < tileXs.length; i++) {
            // Every listed tile gets the same loaded script.
            GameGlobals.game.map.setTile(script, tileXs[i], tileYs[i]);
        }
        tileXs = null;
        tileYs = null;
        // The earlier enabled value is put back, so a player who had sound off keeps it off.
        MusicPlayer.getInstance().enabled = enabled;
    }

    private void readRemoveEntity(ByteReader in) throws IOException {
        roleName = in.readString();
        choiceVariable = in.readString();
    }

    /**
     * Only the name read first is used here.
     */
    private void removeEntity() {
        GameGlobals.game.objects.removeEntity(roleName);
    }

    /**
     * Record layout: entity name, a slot byte, and an archive name. "null" means clear the slot.
     */
    private void readNpcScript(ByteReader in) throws IOException {
        key = in.readString();
        duration = in.readByte();
        scriptFile = in.readString();
    }

    private void applyNpcScript() {
        GameObject2 entity = GameGlobals.game.objects.getEntity(key);
        // 调试输出残留，结果未使用
        new StringBuffer().append("scriptFile=").append(scriptFile).toString();
        if (scriptFile.equals("null")) {
            ((Monster) entity).setScript(null, duration);
            return;
        }
        Script script = ArchiveHolder.openArchive(scriptFile);
        ((Monster) entity).setScript(script, duration);
    }

    private void readEnemyFlag(ByteReader in) throws IOException {
        key = in.readString();
        isEnemy = in.readBoolean();
        // 调试输出残留，结果未使用
        new StringBuffer().append("roleName=").append(key).toString();
        new StringBuffer().append("isEnemy=").append(isEnemy).toString();
    }

    private void applyEnemyFlag() {
        GameObject2 entity;
        // An unknown name is skipped.
        if ((entity = GameGlobals.game.objects.getEntity(key)) == null) {
            return;
        }
        entity.enemy = isEnemy;
    }

    private void readCamera(ByteReader in) throws IOException {
        positionX = in.readShort();
        positionY = in.readShort();
        sync = in.readBoolean();
    }

    private void runCamera() {
        resource.setBlockingState();
        GameScreen screen = GameGlobals.game.currentScreen;
        if (!sync) {
            screen.panTo(this, positionX, positionY);
            return;
        }
        screen.moveCamera(positionX, positionY);
        resource.clearBlockingState();
    }

    private void onCameraDone() {
        resource.clearBlockingState();
    }

    private void readAddVariable(ByteReader in) throws IOException {
        variableName = in.readString();
        variableValue = in.readInt();
    }

    private void applyAddVariable() {
        GameGlobals.game.variables.add(variableName, variableValue);
    }

    private void readSetVariable(ByteReader in) throws IOException {
        variableName = in.readString();
        variableValue = in.readInt();
    }

    private void applySetVariable() {
        GameGlobals.game.variables.set(variableName, variableValue);
    }

    private void readConditionalJump(ByteReader in) throws IOException {
        // Record layout: the condition expression in ConditionExpr's own format, then a short
        // branch position.
        condition = new ConditionExpr();
        condition.load(in);
        nextBranch = in.readShort();
    }

    /** 条件不成立时跳转到 nextBranch。 */
    private void runConditionalJump() {
        // A nonzero value lets the script fall through to the next command. Zero seeks to
        // nextBranch. Types 12 and 13 behave the same way.
        if (condition.getValue() != 0) {
            return;
        }
        resource.seekTo(nextBranch);
    }

    private void readConditionalGoto(ByteReader in) throws IOException {
        condition = new ConditionExpr();
        condition.load(in);
        nextBranch = in.readShort();
    }

    private void runConditionalGoto() {
        if (condition.getValue() != 0) {
            return;
        }
        resource.seekTo(nextBranch);
    }

    private void loadMap() {
        if (targetName == null) {
            return;
        }
        GameLoadTask task = new GameLoadTask(targetName);
        // The load task reports back as type 11, and onResult clears the block directly.
        task.listener = this;
        resource.setBlockingState();
        task.start();
    }

    private void readMapName(ByteReader in) throws IOException {
        targetName = in.readString();
    }

    private void readIgnoredFlag(ByteReader in) throws IOException {
        // Type 10 consumes this boolean so the next command starts at the right byte. Its execute
        // branch does nothing.
        darkMode = in.readBoolean();
    }

    private void readDarkMode(ByteReader in) throws IOException {
        darkMode = in.readBoolean();
    }

    private void applyDarkMode() {
        // Input is reset, the screen mode is switched, then every entity in the table is darkened
        // or restored to match.
        GameGlobals.game.input.reset();
        GameGlobals.game.currentScreen.setDarkMode(darkMode);
        Hashtable entities = GameGlobals.game.objects.entities;
        Enumeration enumeration = entities.elements();
        while (enumeration.hasMoreElements()) {
            GameObject2 entity = (GameObject2) enumeration.nextElement();
            if (darkMode) {
                entity.applyDarkMode();
                continue;
            }
            entity.clearDarkMode();
        }
    }

    /**
     * Record layout: speaker name, a short character count and the characters, a short mark count
     * with each mark as short x, short y, int delay and boolean, then speed byte, frame count byte
     * and loop boolean. Errors are printed and swallowed.
     */
    private void readDialog(ByteReader in) {
        try {
            key = in.readString();
            short length = in.readShort();
            chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = in.readChar();
            }
            short markCount = in.readShort();
            xs = new int[markCount];
            ys = new int[markCount];
            delays = new int[markCount];
            flags = new boolean[markCount];
            for (int i = 0; i < markCount; i++) {
                xs[i] = in.readShort();
                ys[i] = in.readShort();
                delays[i] = in.readInt();
                flags[i] = in.readBoolean();
            }
            speed = in.readByte();
            frameCount = in.readByte();
            loop = in.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 调试输出残留，结果未使用
        new StringBuffer().append("say=").append(new String(chars)).toString();
    }

    /** 显示对话框，并在说话者头顶显示提示精灵。 */
    private void showDialog() {
        resource.setBlockingState();
        GameScreen screen = GameGlobals.game.currentScreen;
        SpeechBox box;
        (box = new SpeechBox(key, speed, frameCount, loop)).setContent(chars, xs, ys, delays, this.flags);
        box.listener = this;
        screen.overlay = box;
        GameObject2 speaker;
        // When no entity has this name but the name starts with the hero name's first two
        // characters, the hero is used as the speaker.
        if ((speaker = GameGlobals.game.objects.getEntity(key)) == null && key.startsWith(GameGlobals.game.hero.name.substring(0, 2))) {
            speaker = GameGlobals.game.hero;
        }
        if (speaker == null) {
            return;
        }
        // The prompt appears only over a speaker that is not dead, stunned, hidden or invisible.
        // It is removed before being added again, so it is never listed twice, and it is added
        // only while the speaker is on screen.
        if (!speaker.dead && !speaker.stunned && !speaker.hidden && !speaker.invisible) {
            talkIcon.next = null;
            talkIcon.setPosition(speaker.x, speaker.y - speaker.currentSprite.model.drawArea.height());
            GameGlobals.game.overlaySprites.removeUnit(talkIcon);
            if (speaker.onScreen) {
                GameGlobals.game.overlaySprites.addUnit(talkIcon);
            }
            return;
        }
    }

    private void onDialogEvent(int code) {
        // Code 1 restarts the prompt's animation and the dialog stays up. Any other code removes
        // the prompt and the overlay and resumes the script.
        if (code == 1) {
            talkIcon.model.reset();
            return;
        }
        GameGlobals.game.overlaySprites.removeUnit(talkIcon);
        GameGlobals.game.currentScreen.overlay = null;
        resource.clearBlockingState();
    }

    /**
     * Record layout: a short count, then for each mover a name, a short x and a short y.
     */
    private void readWalk(ByteReader in) throws IOException {
        short size = in.readShort();
        names = new String[size];
        values = new int[size];
        counts = new int[size];
        for (int i = 0; i < size; i++) {
            names[i] = in.readString();
            values[i] = in.readShort();
            counts[i] = in.readShort();
        }
    }

    private void runWalk() {
        resource.setBlockingState();
        // Reset here so a re-run of the walk counts arrivals from zero.
        step = 0;
        ObjectManager menu = GameGlobals.game.objects;
        for (int i = 0; i < names.length; i++) {
            GameObject2 entity;
            (entity = menu.getEntity(names[i])).listener = this;
            ((PathMover) entity).moveTo(values[i], counts[i]);
        }
    }

    private void onWalkStep() {
        step++;
        if (step == names.length) {
            resource.clearBlockingState();
        }
    }

    private void readActive(ByteReader in) throws IOException {
        key = in.readString();
        active = in.readBoolean();
    }

    /** 启用或停用实体；停用时把它从地图移除并释放其资源。 */
    private void applyActive() {
        ObjectManager menu = GameGlobals.game.objects;
        GameObject2 entity;
        if ((entity = menu.getEntity(key)) == null) {
            return;
        }
        entity.setActive(active);
        // The hero is only re-placed and never removed.
        if (entity == GameGlobals.game.hero) {
            GameGlobals.game.hero.refreshPosition();
            return;
        }
        // Deactivating any other entity also removes it from the object table and the stash, drops
        // its sprites, including a type-1 entity's extra sprite and the shared prompt, and
        // releases its animation and images. Activating only calls setActive.
        if (!active) {
            menu.removeEntity(key);
            GameGlobals.game.offMapEntities.remove(key);
            GameGlobals.game.mainSprites.removeUnit(entity.currentSprite);
            if (entity.typeId == 1) {
                GameGlobals.game.mainSprites.removeUnit(((Monster) entity).extraSprite);
            }
            GameGlobals.game.mainSprites.removeUnit(ScriptEvent.talkIcon);
            GameGlobals.animations.releaseAnimation(entity.currentSprite.model.layer);
            GameGlobals.imageLoader.releaseImages(entity.currentSprite.model.layer.imageIds);
        }
    }

    private void createPlayer() {
        GameData game = GameGlobals.game;
        // Does nothing when a hero already exists, so repeating the command never makes a second
        // player.
        if (GameGlobals.game.objects.hasHero()) {
            return;
        }
        Config player;
        (player = new Config()).setName(key);
        player.setDirection(1);
        game.hero = player;
        // The new player receives input events and starts in stance 1.
        game.input.listener = player;
        game.objects.addEntity(player);
        player.setStance(1);
    }

    private void readNpc(ByteReader in) throws IOException {
        entityFile = in.readString();
        key = in.readString();
        npcLevel = in.readByte();
    }

    private void createNpc() {
        GameData game = GameGlobals.game;
        Monster npc;
        (npc = new Monster(entityFile)).level = npcLevel;
        npc.setName(key);
        npc.applyStats();
        npc.setDirection(1);
        if (GameGlobals.game.currentScreen.darkMode) {
            npc.applyDarkMode();
        }
        game.objects.addEntity(npc);
    }

    private void readDirection(ByteReader in) throws IOException {
        key = in.readString();
        direction = in.readByte() & 0xff;
    }

    private void applyDirection() {
        GameObject2 entity;
        if ((entity = GameGlobals.game.objects.getEntity(key)) == null) {
            return;
        }
        entity.setDirection(direction);
    }

    private void readPosition(ByteReader in) throws IOException {
        key = in.readString();
        positionX = in.readShort();
        positionY = in.readShort();
        pinned = in.readBoolean();
    }

    /** 玩家面前一格的格子坐标，高 16 位为列，低 16 位为行。 */
    private static int frontTile(Config player) {
        int tileX;
        int tileY;
        // Direction 0 is the row above, 1 the row below, 2 the column to the left, and anything
        // else the column to the right. For example, a player at (48, 80) with tile size 16 facing
        // 1 gives column 3 and row 6, packed as 3 << 16 | 6 = 196614.
        if (player.direction == 0) {
            tileX = player.x / GameGlobals.game.map.tileSize;
            tileY = player.y / GameGlobals.game.map.tileSize - 1;
        } else if (player.direction == 1) {
            tileX = player.x / GameGlobals.game.map.tileSize;
            tileY = player.y / GameGlobals.game.map.tileSize + 1;
        } else if (player.direction == 2) {
            tileX = player.x / GameGlobals.game.map.tileSize - 1;
            tileY = player.y / GameGlobals.game.map.tileSize;
        } else {
            tileX = player.x / GameGlobals.game.map.tileSize + 1;
            tileY = player.y / GameGlobals.game.map.tileSize;
        }
        return tileX << 16 | tileY;
    }

    /** 把实体放到玩家面前可通行的格子上，玩家依次转向直到找到为止。 */
    private void placeBesidePlayer(GameObject2 entity) {
        Config player = GameGlobals.game.hero;
        int packed = frontTile(player);
        // Masking with 0xffff yields 0 to 65535, so a row or column of -1 comes back as 65535.
        int tileX = packed >> 16 & 0xffff;
        int tileY = packed & 0xffff;
        int direction = player.direction;
        // The player is actually turned 0, 1, 2, 3, 0 and so on until the tile in front can be
        // walked on, so the player's facing changes as a side effect.
        while (tileX < 0 || tileY < 0 || !GameGlobals.game.map.collisionMap.isWalkable(tileX, tileY)) {
            if (++direction > 3) {
                direction = 0;
            }
            player.setDirection(direction);
            int next = frontTile(player);
            tileX = next >> 16 & 0xffff;
            tileY = next & 0xffff;
        }
        entity.setPosition(tileX * GameGlobals.game.map.tileSize, tileY * GameGlobals.game.map.tileSize);
        // The entity is turned to face the player: a player facing 1 or 3 gives 0 or 2, and a
        // player facing 0 or 2 gives 1 or 3.
        if (player.direction != 0 && player.direction != 2) {
            entity.setDirection(player.direction - 1);
            return;
        }
        entity.setDirection(player.direction + 1);
    }

    private void applyPosition() {
        GameData game = GameGlobals.game;
        GameObject2 entity;
        if ((entity = game.objects.getEntity(key)) == null) {
            return;
        }
        if (this.pinned && !entity.pinned) {
            entity.pinned = this.pinned;
        }
        // (-1, -1) 表示放在玩家面前
        if (positionX == -1 && positionY == -1) {
            placeBesidePlayer(entity);
        } else {
            entity.setPosition(positionX, positionY);
            // For a Monster, the new position also becomes its spawn point, truncated to short.
            if (entity.typeId == 1) {
                ((Monster) entity).spawnX = (short) positionX;
                ((Monster) entity).spawnY = (short) positionY;
            }
        }
        // The sprite model is reset so the entity's animation restarts at its new place.
        entity.currentSprite.model.reset();
        if (entity == GameGlobals.game.hero) {
            // For the hero, the camera offsets are zeroed, walking stops and justPlaced is set to
            // 1. Maps no larger than 240 by 272 only unlock and refresh the camera. Larger maps
            // first move the camera to the target. In both cases the hero's position is set again
            // afterwards.
            GameGlobals.game.currentScreen.cameraX = 0;
            GameGlobals.game.currentScreen.cameraY = 0;
            GameGlobals.game.hero.stopWalking();
            GameScreen screen = game.currentScreen;
            GameGlobals.game.hero.justPlaced = 1;
            if (GameGlobals.game.map.pixelWidth <= 240 && GameGlobals.game.map.pixelHeight <= 272) {
                GameGlobals.game.currentScreen.cameraLocked = false;
                screen.updateCamera();
                entity.setPosition(positionX, positionY);
                return;
            }
            screen.moveCamera(positionX, positionY);
            screen.updateCamera();
            GameGlobals.game.currentScreen.cameraLocked = false;
            entity.setPosition(positionX, positionY);
        }
    }

    private void readPayment(ByteReader in) throws IOException {
        resourceId = in.readByte();
    }

    private void runPayment() {
        // The result variable starts at 0. When no purchase item exists for the id, it is set to 1
        // and the script continues without blocking.
        GameGlobals.game.variables.set("\u77ed\u4ee3\u6210\u529f", 0);
        Task2 item;
        if ((item = Task2.create(resourceId)) == null) {
            GameGlobals.game.variables.set("\u77ed\u4ee3\u6210\u529f", 1);
            return;
        }
        resource.setBlockingState();
        SmsDialog.getInstance().show(item);
        // The dialog reports back as type 61, which unblocks the script.
        SmsDialog.getInstance().listener = this;
    }

    private void onPaymentDone() {
        resource.clearBlockingState();
    }

    private void readSpikes(ByteReader in) throws IOException {
        // The file name is built from the numeric string. For example, "7" gives "role7.dat". A
        // non-numeric string throws NumberFormatException out of read.
        content = new StringBuffer().append("role").append(Integer.parseInt(in.readString())).append(".dat").toString();
        byte size = in.readByte();
        pathXs = new int[size];
        pathYs = new int[size];
        for (int i = 0; i < size; i++) {
            pathXs[i] = in.readShort();
            pathYs[i] = in.readShort();
        }
    }

    private void spawnSpikes() {
        // One template is loaded, and each point gets its own copy, named with the shared chest
        // counter.
        MovingEntity template = new MovingEntity(content);
        for (int i = 0; i < pathXs.length; i++) {
            chestCount++;
            MovingEntity spike;
            (spike = template.copy()).setPosition(pathXs[i], pathYs[i]);
            spike.setName(new StringBuffer().append("\u5730\u523a").append(chestCount).toString());
            GameGlobals.game.objects.addEntity(spike);
        }
    }

    private void readMonsters(ByteReader in) throws IOException {
        content = in.readString();
        // The template is built during read, so the monster file is loaded before the command
        // runs.
        monsterTemplate = new Monster(content);
        // The count is read as an unsigned byte, 0 to 255, and sizes both coordinate arrays.
        quantity = in.readByte() & 0xff;
        pathXs = new int[quantity];
        pathYs = new int[quantity];
        for (int i = 0; i < pathXs.length; i++) {
            pathXs[i] = in.readShort();
            pathYs[i] = in.readShort();
        }
    }

    private void spawnMonsters() {
        resource.setBlockingState();
        counter = 0;
        for (int i = 0; i < pathXs.length; i++) {
            // Every copy starts and respawns at its own point and reports to this event.
            // onMonsterDone unblocks the script once quantity reports have arrived.
            Monster monster = monsterTemplate.copy();
            monster.setPosition(pathXs[i], pathYs[i]);
            monster.spawnX = (short) pathXs[i];
            monster.spawnY = (short) pathYs[i];
            monster.listener = this;
            GameGlobals.game.objects.addEntity(monster);
        }
    }

    private void onMonsterDone() {
        counter++;
        if (counter >= quantity) {
            // 地图脚本不是 session，没有人再运行它：阻塞的脚本交给 session 接着运行
            if (resource.stopped)
                GameGlobals.game.currentScreen.session = resource;
            resource.clearBlockingState();
        }
    }

    /** 按事件类型从脚本流读取参数。 */
    public final void read(ByteReader in) throws IOException {
        switch (type) {
            case 2:
                key = in.readString();
                return;
            case 3:
                readNpc(in);
                return;
            case 4:
                readDirection(in);
                return;
            case 5:
                readPosition(in);
                return;
            case 6:
                readActive(in);
                return;
            case 7:
                readWalk(in);
                return;
            case 8:
                readDialog(in);
                return;
            case 9:
                readDarkMode(in);
                return;
            case 10:
                readIgnoredFlag(in);
                return;
            case 11:
                readMapName(in);
                return;
            case 12:
                readConditionalGoto(in);
                return;
            case 13:
                readConditionalJump(in);
                return;
            case 16:
                readSetVariable(in);
                return;
            case 17:
                readAddVariable(in);
                return;
            case 18:
                readCamera(in);
                return;
            case 19:
                readEnemyFlag(in);
                return;
            case 20:
                readActorAnimations(in);
                return;
            case 21:
                readTileScripts(in);
                return;
            case 22:
                readNpcScript(in);
                return;
            case 24:
                readRemoveEntity(in);
                return;
            case 25:
                readQuest(in);
                return;
            case 26:
                readAttributeBonus(in);
                return;
            case 27:
                readMovie(in);
                return;
            case 28:
                readChoice(in);
                return;
            case 30:
                readItemChange(in);
                return;
            case 31:
                readMarker(in);
                return;
            case 32:
                readChest(in);
                return;
            case 33:
                readChapterEnd(in);
                return;
            case 34:
                readSkill(in);
                return;
            case 35:
                readLevelUp(in);
                return;
            case 36:
                readUiVisible(in);
                return;
            case 37:
                readMusic(in);
                return;
            case 38:
                readCurtain(in);
                return;
            case 39:
                readRestoreNames(in);
                return;
            case 40:
                readPatrol(in);
                return;
            case 41:
                readWander(in);
                return;
            case 42:
                readPanelId(in);
                return;
            case 43:
                readAttribute(in);
                return;
            case 44:
                readControl(in);
                return;
            case 45:
                readMessage(in);
                return;
            case 46:
                readPlayerAction(in);
                return;
            case 47:
                readApproach(in);
                return;
            case 48:
                // Type 48 carries only the sync flag, which decides whether runCameraToPlayer
                // waits for the pan.
                sync = in.readBoolean();
                return;
            case 49:
                readVisibility(in);
                return;
            case 50:
                readShopItems(in);
                return;
            case 51:
                readFocus(in);
                return;
            case 53:
                readEmotes(in);
                return;
            case 55:
                readLines(in);
                return;
            case 56:
                readReviveName(in);
                return;
            case 57:
                readTimeline(in);
                return;
            case 58:
                readLevelUps(in);
                return;
            case 59:
                readAutoPlay(in);
                return;
            case 60:
                readStance(in);
                break;
            case 61:
                readPayment(in);
                return;
            case 63:
                readSpikes(in);
                return;
            case 64:
                readMonsters(in);
                return;
            default:
                break;
        }
    }

    /** 按事件类型执行事件。 */
    public final void execute() {
        // Most branches act immediately. The blocking ones return with the script paused, and
        // onResult resumes it.
        switch (type) {
            case 2:
                createPlayer();
                return;
            case 3:
                createNpc();
                return;
            case 4:
                applyDirection();
                return;
            case 5:
                applyPosition();
                return;
            case 6:
                applyActive();
                return;
            case 7:
                runWalk();
                return;
            case 8:
                showDialog();
                return;
            case 9:
                applyDarkMode();
                return;
            case 10:
                return;
            case 11:
                loadMap();
                return;
            case 12:
                runConditionalGoto();
                return;
            case 13:
                runConditionalJump();
                return;
            case 16:
                applySetVariable();
                return;
            case 17:
                applyAddVariable();
                return;
            case 18:
                runCamera();
                return;
            case 19:
                applyEnemyFlag();
                return;
            case 20:
                applyActorAnimations();
                return;
            case 21:
                applyTileScripts();
                return;
            case 22:
                applyNpcScript();
                return;
            case 23:
                refreshHud();
                return;
            case 24:
                removeEntity();
                return;
            case 25:
                runQuest();
                return;
            case 26:
                applyAttributeBonus();
                return;
            case 27:
                playMovie();
                return;
            case 28:
                showChoice();
                return;
            case 29:
                // 回到脚本开头重新执行（runCommands 随后把 position 加一）
                resource.reset();
                // Seeking to -1 makes the next position step land on the first command.
                resource.position = -1;
                return;
            case 30:
                applyItemChange();
                return;
            case 31:
                spawnMarker();
                return;
            case 32:
                spawnChest();
                return;
            case 33:
                runChapterEnd();
                return;
            case 34:
                applySkill();
                return;
            case 35:
                applyLevelUp();
                return;
            case 36:
                applyUiVisible();
                return;
            case 37:
                playMusic();
                return;
            case 38:
                applyCurtain();
                return;
            case 39:
                restoreEntities();
                return;
            case 40:
                runPatrol();
                return;
            case 41:
                runWander();
                return;
            case 42:
                openPanel();
                return;
            case 43:
                applyAttribute();
                return;
            case 44:
                applyControl();
                return;
            case 45:
                showMessage();
                return;
            case 46:
                applyPlayerAction();
                return;
            case 47:
                runApproach();
                return;
            case 48:
                runCameraToPlayer();
                return;
            case 49:
                applyVisibility();
                return;
            case 50:
                openShop();
                return;
            case 51:
                runFocus();
                return;
            case 52:
                resetView();
                return;
            case 53:
                showEmotes();
                return;
            case 54:
                showSaveComplete();
                return;
            case 55:
                showText();
                return;
            case 56:
                reviveEntity();
                return;
            case 57:
                applyTimelineMode();
                return;
            case 58:
                applyLevelUps();
                return;
            case 59:
                applyAutoPlay();
                return;
            case 60:
                applyStance();
                return;
            case 61:
                runPayment();
                return;
            case 63:
                spawnSpikes();
                return;
            case 64:
                spawnMonsters();
                return;
            case 65:
                showPanel();
                return;
            case 66:
                showStoryCards();
                break;
            case 75:
                // Type 75 makes the owning script skip to its end.
                resource.jumpToEnd();
                return;
            default:
                break;
        }
    }

    public final void onResult(int button, int result, Object source) {
        // The type is recorded on the script before dispatch. The button, result and source
        // arguments mean different things per handler: choice index, dialog code, patrol code, or
        // the entity that finished.
        resource.commandType = type;
        switch (type) {
            case 7:
                onWalkStep();
                return;
            case 11:
                // Map loading needs no extra work when it finishes; unblocking is enough.
                resource.clearBlockingState();
                return;
            case 8:
                onDialogEvent(button);
                return;
            case 18:
                onCameraDone();
                return;
            case 20:
                onActorAnimationDone(source);
                return;
            case 25:
                onQuestNoticeClosed();
                return;
            case 27:
                onMovieFinished();
                return;
            case 28:
                onChoiceMade(button);
                return;
            case 30:
                onItemNoticeClosed(button, result);
                return;
            case 33:
                onChapterScreenClosed();
                return;
            case 34:
                onSkillNoticeClosed();
                return;
            case 35:
                onLevelUpClosed();
                return;
            case 40:
                onPatrolEvent(button);
                return;
            case 42:
                onOpenedPanelClosed();
                return;
            case 43:
                onAttributeNoticeClosed();
                return;
            case 45:
                onMessageClosed();
                return;
            case 47:
                onApproachStep();
                return;
            case 48:
                onCameraArrived();
                return;
            case 50:
                onShopClosed();
                return;
            case 51:
                onFocusDone();
                return;
            case 53:
                onEmotesDone();
                return;
            case 55:
                onTextClosed();
                return;
            case 61:
                onPaymentDone();
                return;
            case 64:
                onMonsterDone();
                return;
            case 65:
                onPanelClosed();
                return;
            case 66:
                onStoryCardsDone();
                break;
            default:
                break;
        }
    }

    /**
     * Only type 8 needs setup before reading: it creates the shared speech prompt sprite.
     */
    private void prepare() {
        switch (type) {
            case 8:
                initTalkIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Events should be built through this method rather than the constructor, so the type-specific
     * setup in prepare runs.
     */
    public static ScriptEvent create(int type) {
        ScriptEvent event;
        (event = new ScriptEvent()).type = type;
        event.prepare();
        return event;
    }
}
