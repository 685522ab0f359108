/*
 * The hero entity, a PathMover driven by key events and a per-frame update. Key down and up track
 * the held direction and switch between walk, stand, attack, hurt and death animations, gated by
 * canAct so nothing starts during scripts, locked control or hazards; talking runs the front
 * entity's first script and onScriptFinished undoes its setup. Combat totals add base stats, skill
 * bonuses and equipped items, then story-card percentages, and incoming damage passes through
 * dodge, defense and a random spread. write and readFrom must keep the same field order, and apply
 * must follow readFrom to put the loaded state into the world.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 主角（实体类型 0）：按键行走、攻击、与面前的人物对话、受击、获得经验升级；
// 带着生命/内力/属性、金钱、强化石、技能、装备和背包；存档时写成记录 11
public class Config extends PathMover {

    // 短信购买的双倍经验/双倍金钱：1 未购买，2 已购买（也是杀怪奖励的倍数）
    public static byte doubleExpFlag = 1;
    public static byte doubleMoneyFlag = 1;
    public static boolean smsEnabled = false;
    public static boolean smsSilent = false;
    public static boolean unlockAll = false;
    public static boolean noReturn = false;

    // 属性编号：0-5 与物品表的属性标签同序，10 精铁，11 技能点
    private static final String[] STAT_NAMES = { "攻击", "防御", "命中", "暴击", "回避", "速度", "生命", "内力", "金钱", "经验",
            "精铁", "技能点" };
    /**
     * At this level addExp does nothing more and experience is pinned at 1000000000.
     */
    public static final int MAX_LEVEL = 99;
    // 没有怒气时放特殊攻击所需的内力
    private static final int SPECIAL_MP = 20;

    /**
     * Six equipment slots; null means empty. Every stat total and the save loop over all of them.
     */
    public Item[] equipped = new Item[6];
    public Inventory inventory = new Inventory();
    public Vector quests = new Vector();
    public int gold;
    public int gems;
    public int upgradeStones;
    public int divineStones;
    public int level = 1;
    public int experience;
    public int skillPoints;
    public int bonusCount;
    public int mp;
    public int maxMp;
    // 怒气 0..100，满了可放特殊攻击
    public int rage;
    public int roleIndex;
    // 自身属性（升级和药品提高），装备和技能的加成另算
    public int attack = 20;
    public int defense = 10;
    public int hitRate = 90;
    public int dodge = 5;
    public int crit = 5;
    // 药品加的生命上限、内力上限
    public int hpCap;
    public int mpCap;
    // 技能在用时的加成
    public int attackBonus;
    public int defenseBonus;
    public int hitRateBonus;
    public int critBonus;
    public int expBonus;
    public int statusResist;
    public int damageReduction;
    // 剧情卡加的百分比，按属性编号；-1 为"无限"
    public int[] statBonus = new int[STAT_NAMES.length];
    public GameObjectDef[] basicSkills = new GameObjectDef[0];
    public GameObjectDef[] advancedSkills = new GameObjectDef[0];
    public GameObjectDef[] specialSkills = new GameObjectDef[0];
    /**
     * Concatenation of the three groups in order basic, advanced, special, filled by loadSkills.
     */
    public GameObjectDef[] skills = new GameObjectDef[0];
    public boolean controlLocked;
    public boolean invincible;
    public boolean inHazard;
    public boolean targeting;
    public boolean sceneFlag;
    public Item selectedItem;
    public Item secondaryItem;
    /**
     * Time in milliseconds of the last item use; 0 means none yet. useItem allows one use per
     * second.
     */
    public long useStartTime;
    // 正在对话的人物或宝箱
    public GameObject2 talkTarget;
    public Sprite offhandSprite;
    public Sprite previewSprite;
    public Sprite aimTarget;
    public Sprite[] slots = new Sprite[0];
    public int comboCount;
    /**
     * Set to 1 by apply so the next enterTile skips the tile the hero was placed on; enterTile
     * resets it to 0.
     */
    public int justPlaced;
    // 买了药水后这么多帧里不受伤
    public int purchaseTimer;
    // 主角身上的状态（药品给的、怪物技能和敌方飞行物带来的），每帧作用一次，一次一个
    public GameObject buff;

    /**
     * Animation sets indexed by action number, loaded lazily by loadRole; null until the first
     * setStance and again after reset.
     */
    private Behavior[] sets;
    /**
     * Direction 0..3 of the held movement key, or -1 for none; heldKey is that key's KeyInput
     * number.
     */
    private int heldDir = -1;
    private int heldKey = -1;
    /**
     * Tile last seen by enterTile; -1 makes the first check count as entering a new tile.
     */
    private int lastCol = -1;
    private int lastRow = -1;
    /**
     * Frames of immunity after a hit or a dodge, counted down in update.
     */
    private int hitTimer;
    /**
     * Keeps one attack animation from granting rage more than once.
     */
    private boolean rageCounted;
    /**
     * Stage id read from a save, held until apply hands it to the screen.
     */
    private int savedStage;
    private boolean autoWalk;
    /**
     * Makes sure the game-over overlay is created only once.
     */
    private boolean gameOver;

    /**
     * Level 1 maxima with no caps or equipment are 200 hp and 100 mp, and the hero starts full.
     */
    public Config() {
        super(null);
        typeId = 0;
        enemy = false;
        onScreen = true;
        loadSkills();
        updateStats();
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * stat must be 0..11; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static String getStatName(int stat) {
        return STAT_NAMES[stat];
    }

    // 技能表 /skill.dat：普通、高级、特殊三组，每组 {ubyte 个数, 个数 × GameObjectDef}
    private void loadSkills() {
        // Groups start empty, so an exception keeps the groups read so far and leaves the rest
        // with zero skills instead of null.
        GameObjectDef[][] groups = new GameObjectDef[3][];
        for (int g = 0; g < 3; g++) {
            groups[g] = new GameObjectDef[0];
        }
        try {
            DataInputStream in = GameGlobals.resourceUtil.openResource("/skill.dat");
            for (int g = 0; g < 3; g++) {
                // read() gives an unsigned byte, or -1 at end of stream, which makes the
                // allocation throw and the catch absorb it.
                GameObjectDef[] group = new GameObjectDef[in.read()];
                for (int i = 0; i < group.length; i++) {
                    group[i] = GameObjectDef.readObject(in);
                }
                groups[g] = group;
            }
            in.close();
        } catch (Exception e) {
        }
        basicSkills = groups[0];
        advancedSkills = groups[1];
        specialSkills = groups[2];
        skills = new GameObjectDef[basicSkills.length + advancedSkills.length + specialSkills.length];
        System.arraycopy(basicSkills, 0, skills, 0, basicSkills.length);
        System.arraycopy(advancedSkills, 0, skills, basicSkills.length, advancedSkills.length);
        System.arraycopy(specialSkills, 0, skills, basicSkills.length + advancedSkills.length, specialSkills.length);
    }

    // 主角的动画在角色包的 role0.dat：short 类型(0)，UTF 名字，ubyte 个数，个数 × Behavior（各自的 id 即动作号：
    // 1 走，2 站，3 受伤，4 攻击，5 被击退，7 死亡）
    private void loadRole() {
        // Eight slots cover action ids 0..7; sets with other ids are dropped.
        sets = new Behavior[8];
        try {
            DataInputStream in = ObjectManager.openResource("role0.dat");
            // The type and name are read only to skip past them.
            in.readShort();
            in.readUTF();
            int n = in.read();
            for (int i = 0; i < n; i++) {
                Behavior set = Behavior.readBehavior(in);
                if (set != null && set.id >= 0 && set.id < sets.length) {
                    sets[set.id] = set;
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sets[2] != null) {
            // previewSprite comes from the standing set, id 2, if the file had one.
            previewSprite = sets[2].resolve(1, 0);
        }
    }

    // 主角的形态（剧情设定），特殊攻击和其特效按它选；第一次设定时载入动画
    public final void setStance(int stance) {
        roleIndex = stance;
        // Animations load once; reset clears sets so the next setStance reloads them.
        if (sets == null) {
            loadRole();
        }
        setAnim(2);
        refreshPosition();
    }

    public void setAnim(int anim) {
        // Ignored before animations are loaded or for an action with no set.
        if (sets == null || anim < 0 || anim >= sets.length || sets[anim] == null) {
            return;
        }
        // Asking for the animation already running does not restart it at frame 0.
        if (state == anim && spriteSet == sets[anim]) {
            return;
        }
        state = anim;
        spriteSet = sets[anim];
        frame = 0;
        syncSprite();
    }

    // 过场里主角自己朝面向一直走（脚本命令 59），关掉时站住
    public final void setAutoPlay(boolean flag) {
        autoWalk = flag;
        setAnim(flag ? 1 : 2);
    }

    // 连升 n 级
    public final void addLevels(int n) {
        // Stops early at MAX_LEVEL; each levelUp refills hp and mp.
        for (int i = 0; i < n && level < MAX_LEVEL; i++) {
            levelUp();
        }
        // Leftover experience is dropped, e.g. addLevels(3) from level 5 with 80 exp ends at level
        // 8 with 0.
        experience = level >= MAX_LEVEL ? 1000000000 : 0;
    }

    // 3：怒气药水，怒气一下子满
    public final void setPhase(int p) {
        if (p == 3) {
            rage = 100;
        }
    }

    // ---- 按键（KeyInput 的键号：0-9 数字，10 左，11 上，12 右，13 下，14 确定，15 *，16 #）----

    private static int keyDirection(int key) {
        switch (key) {
            case 2:
            case 11:
                return 0;
            case 8:
            case 13:
                return 1;
            case 4:
            case 10:
                return 2;
            case 6:
            case 12:
                return 3;
            default:
                return -1;
        }
    }

    private boolean scriptRunning() {
        // A script counts as running while the screen's session is set and not finished.
        Script session = world.currentScreen.session;
        return session != null && !session.isFinished();
    }

    private boolean canAct() {
        // Acting is only allowed while walking (1) or standing (2), so attack, hurt, knockback and
        // death animations cannot be cut short by keys.
        return currentSprite != null && !controlLocked && !autoWalk && !dead && !inHazard && (state == 1 || state == 2)
                && !scriptRunning();
    }

    public void onKeyDown(int key) {
        int dir = keyDirection(key);
        if (dir >= 0) {
            // The direction is recorded even when the hero cannot act, so onAnimationEnd can
            // resume walking that way after an attack or a hit.
            heldDir = dir;
            heldKey = key;
            if (canAct()) {
                setDirection(dir);
                setAnim(1);
            }
            return;
        }
        if (!canAct()) {
            return;
        }
        switch (key) {
            case 5:
            case 14:
                // With someone in front, confirm does nothing on key down; onKeyUp starts the talk
                // instead.
                if (entityInFront() == null) {
                    attack();
                }
                return;
            case 3:
                special();
                return;
            case 15:
                useItem(selectedItem);
                return;
            case 16:
                useItem(secondaryItem);
                return;
            default:
                return;
        }
    }

    public void onKeyUp(int key) {
        // KeyInput 松开任何键都清掉整个掩码：松开的是别的键时，按住的方向键仍算按着
        if (heldDir >= 0 && key != heldKey) {
            world.input.pressedMask |= 1 << heldKey;
        }
        // 对话在松开键时开始，免得这次松开被刚弹出的对话框当成翻页
        if ((key == 5 || key == 14) && canAct()) {
            talk();
            return;
        }
        int dir = keyDirection(key);
        // Releasing a direction other than the held one leaves walking unchanged.
        if (dir < 0 || dir != heldDir) {
            return;
        }
        heldDir = -1;
        // Only a key-driven walk stops here; path walking and autoWalk keep their animation.
        if (state == 1 && !walking && !autoWalk) {
            setAnim(2);
        }
    }

    // 教学页要求按的键（键码 '0'..'9'）按下后，照这个键行动
    public final void simulateKey(int keyCode) {
        // Key 5 thus attacks when nobody is in front and talks otherwise, because the attack
        // leaves canAct false for the release.
        int key = keyCode - '0';
        onKeyDown(key);
        onKeyUp(key);
    }

    public final void attack() {
        if (!canAct()) {
            return;
        }
        // Reset so this attack can earn rage once through onAttackHit.
        rageCounted = false;
        setAnim(4);
    }

    // 特殊攻击：怒气满时放形态的光环（GameScreen 命令 5），否则耗内力向最近的敌人放（命令 17）
    private void special() {
        GameScreen screen = world.currentScreen;
        // With full rage but stance 0 outside stage 1000, the else branch is closed too, so the
        // key does nothing.
        if (rage >= 100 && (roleIndex > 0 || screen.stageId == 1000)) {
            rage = 0;
            screen.specialActive = true;
            screen.onCommand((byte) 5);
        } else if (roleIndex > 0 && mp >= SPECIAL_MP) {
            // e.g. 35 mp leaves 15; with under 20 mp and less than full rage nothing happens.
            mp -= SPECIAL_MP;
            screen.onCommand((byte) 17);
        }
    }

    private void useItem(Item item) {
        // The item must still be in the inventory.
        if (item == null || inventory.getCount(item) <= 0) {
            return;
        }
        // At most one item use per second across both quick keys.
        if (useStartTime != 0 && System.currentTimeMillis() - useStartTime < 1000L) {
            return;
        }
        // The item is consumed only when computeStats(true) reports it took effect.
        if (item.computeStats(true)) {
            inventory.removeItem(item, 1);
            useStartTime = System.currentTimeMillis();
            updateStats();
        }
    }

    // 快捷物品：* 用补生命的药，# 用补内力的药（背包里的第一种）
    private void refreshQuickItems() {
        // A new potion is picked when the current one is unset or used up; either slot can end up
        // null.
        if (selectedItem == null || inventory.getCount(selectedItem) <= 0) {
            selectedItem = findPotion(StatEffect.EFF_RESTORE_HP, StatEffect.EFF_RESTORE_HP_FULL);
        }
        if (secondaryItem == null || inventory.getCount(secondaryItem) <= 0) {
            secondaryItem = findPotion(StatEffect.EFF_RESTORE_POWER, StatEffect.EFF_RESTORE_POWER_FULL);
        }
    }

    private Item findPotion(int type1, int type2) {
        // Only stock 0 of the inventory is searched, in its item order.
        ShopStock stock = inventory.getStock(0);
        for (int i = 0; i < stock.items.length; i++) {
            StatEffect[] effects = stock.items[i].components;
            for (int j = 0; effects != null && j < effects.length; j++) {
                if (effects[j] != null && (effects[j].type == type1 || effects[j].type == type2)) {
                    return stock.items[i];
                }
            }
        }
        return null;
    }

    // ---- 对话 ----

    // 面前一格半内、左右不到一格的人物或宝箱
    private GameObject2 entityInFront() {
        if (world.map == null) {
            return null;
        }
        // Reach ahead is one and a half tiles, e.g. 24 for a tile size of 16, and sideways must be
        // under one tile.
        int ts = world.map.tileSize;
        GameObject2 found = null;
        int best = 0;
        Vector list = world.objects.nonEnemies;
        for (int i = 0; i < list.size(); i++) {
            GameObject2 e = (GameObject2) list.elementAt(i);
            // Only alive, visible entities of type 1 or 8 can be talked to.
            if (e == this || (e.typeId != 1 && e.typeId != 8) || e.dead || e.invisible) {
                continue;
            }
            int dx = e.x - x;
            int dy = e.y - y;
            int along;
            int across;
            // along is the distance ahead in the facing direction, across the sideways offset.
            switch (direction) {
                case 0:
                    along = -dy;
                    across = dx;
                    break;
                case 1:
                    along = dy;
                    across = dx;
                    break;
                case 2:
                    along = -dx;
                    across = dy;
                    break;
                default:
                    along = dx;
                    across = dy;
                    break;
            }
            if (along < 0 || along > ts + (ts >> 1) || Math.abs(across) >= ts) {
                continue;
            }
            // The nearest one ahead wins; ties keep the first in list order.
            if (found == null || along < best) {
                found = e;
                best = along;
            }
        }
        return found;
    }

    // 运行面前人物的对话脚本（第 0 个）；人物转向主角，宝箱记下开启前的状态
    private boolean talk() {
        GameObject2 target = entityInFront();
        if (target == null) {
            return false;
        }
        // Every talk target is cast to Monster, so type 1 and 8 entities must be Monster
        // instances; one without a first script cannot be talked to.
        Script script = ((Monster) target).getScript(0);
        if (script == null) {
            return false;
        }
        talkTarget = target;
        if (target instanceof TreasureBox) {
            ((TreasureBox) target).startOpening();
        } else {
            ((Monster) target).pushState();
        }
        // Movement is cleared and the hero stands, so he does not walk off once the script ends.
        heldDir = -1;
        setAnim(2);
        script.reset();
        // The script becomes the screen session, which keeps canAct false until it finishes.
        world.currentScreen.session = script;
        script.runCommands();
        return true;
    }

    // 脚本结束：对话的人物转回原来的方向，宝箱按脚本设的状态打开或消失
    public final void onScriptFinished() {
        GameObject2 target = talkTarget;
        if (target == null) {
            return;
        }
        // Cleared first so a second call does nothing.
        talkTarget = null;
        if (target instanceof TreasureBox) {
            ((TreasureBox) target).finishOpening();
        } else {
            ((Monster) target).popState();
        }
    }

    // ---- 战斗 ----

    // 攻击力的一次掷点：低 24 位伤害，最高位为暴击；未命中为 0
    public int rollDamage() {
        // A roll at or above the hit total misses, e.g. with hit 90 any roll of 90 or more misses.
        if (world.nextRandom(0, 99) >= getHitTotal()) {
            return 0;
        }
        int damage = getAttackTotal();
        // Spread of -10..10 percent, e.g. 50 attack with a roll of -10 gives 45.
        damage += damage * world.nextRandom(-10, 10) / 100;
        if (damage < 1) {
            damage = 1;
        }
        if (world.nextRandom(0, 99) < getCritTotal()) {
            // e.g. a critical 45 becomes a negative int, and packed & 0xFFFFFF gives back 45.
            return damage | Integer.MIN_VALUE;
        }
        return damage;
    }

    // 打中怪物时给它带上主角的附加效果
    public boolean onHitTarget(GameObject2 target) {
        if (effect != null && target.typeId == 1) {
            GameObject copy = effect.copy();
            if (copy != null) {
                ((Monster) target).setAura(copy);
            }
        }
        return false;
    }

    // 攻击命中怪物
    public final void onAttackHit() {
        // Only during an attack animation and once per swing, e.g. hitting three monsters in one
        // swing still gives 10 rage.
        if (state == 4 && !rageCounted) {
            rageCounted = true;
            addRage(10);
        }
    }

    private void addRage(int n) {
        rage += n;
        if (rage > 100) {
            rage = 100;
        }
    }

    // 被 attacker 打中（怪物、敌方飞行物、陷阱）
    public void onHitBy(GameObject2 attacker) {
        // Any immunity source skips the hit entirely, damage roll included.
        if (invincible || targeting || dead || purchaseTimer > 0 || hitTimer > 0) {
            return;
        }
        // Damage is rolled before the dodge check, so the attacker's random draws happen either
        // way.
        int packed = attacker.rollDamage();
        if (world.nextRandom(0, 99) < getDodgeTotal()) {
            // A 0 in the damage queue is drawn as the dodge image by drawTop.
            enqueueDamage(0);
            hitTimer = 10;
            return;
        }
        super.onHitBy(attacker);
        // The low 24 bits are the amount; a negative packed value means critical.
        takeDamage(packed & 0xFFFFFF, packed < 0);
        if (dead) {
            return;
        }
        // A false result from the attacker's onHitTarget means the hero plays the hurt animation.
        if (!attacker.onHitTarget(this)) {
            hurt();
        }
    }

    /**
     * Direct damage with no dodge or critical, still reduced by defense in takeDamage.
     */
    public final void applyDamage(int damage) {
        if (invincible || targeting || dead || purchaseTimer > 0 || hitTimer > 0) {
            return;
        }
        takeDamage(damage, false);
        if (!dead) {
            hurt();
        }
    }

    private void takeDamage(int damage, boolean critical) {
        // Worked example: 100 damage against defense 20 gives 90; a spread roll of 25 gives
        // 90+90*25/500 = 94; damageReduction 10 gives 94-9 = 85.
        damage -= getDefenseTotal() >> 1;
        damage += damage * world.nextRandom(-50, 50) / 500;
        damage -= damage * damageReduction / 100;
        if (damage < 1) {
            damage = 1;
        }
        if (critical) {
            // Critical adds half after the floor, e.g. 85 becomes 127.
            damage += damage >> 1;
            enqueueDamage(Integer.MIN_VALUE | damage);
        } else {
            enqueueDamage(damage);
        }
        hp -= damage;
        hitTimer = 10;
        // Every hit taken gives 5 rage.
        addRage(5);
        if (hp <= 0) {
            die();
        }
    }

    private void hurt() {
        // Only attack, walk and stand are interrupted; hurt, knockback and death carry on.
        if (state == 4 || state == 1 || state == 2) {
            setAnim(3);
        }
    }

    // 怪物技能、敌方飞行物带来的状态
    public final void addBuff(GameObject effect) {
        if (effect == null || dead) {
            return;
        }
        // statusResist is a percent chance to ignore the effect.
        if (statusResist > 0 && world.nextRandom(0, 99) < statusResist) {
            return;
        }
        // Only one buff at a time: a new one replaces a missing or inactive one and is otherwise
        // dropped.
        if (buff == null || !buff.active) {
            buff = effect;
        }
    }

    public final void clearBadStates() {
        // TimedEffect buffs stay; any other buff is removed.
        if (buff != null && !(buff instanceof TimedEffect)) {
            buff = null;
        }
        inHazard = false;
    }

    private void die() {
        hp = 0;
        dead = true;
        heldDir = -1;
        buff = null;
        int before = state;
        setAnim(7);
        // If setAnim left the state unchanged, e.g. no death animation loaded, game over starts
        // now instead of waiting for onAnimationEnd in state 7.
        if (state == before) {
            onDeath();
        }
    }

    private void onDeath() {
        if (gameOver) {
            return;
        }
        gameOver = true;
        world.currentScreen.overlay = new GameOverScreen();
    }

    // 动作放完（动画放到最后一帧）
    public boolean onAnimationEnd() {
        switch (state) {
            case 3:
            case 4:
            case 5:
                // Walking resumes if a direction is still held and control is not locked.
                if (heldDir >= 0 && !controlLocked) {
                    setDirection(heldDir);
                    setAnim(1);
                } else {
                    setAnim(2);
                }
                return true;
            case 7:
                onDeath();
                return true;
            default:
                return false;
        }
    }

    public final void resetAttackState() {
        // Cancels held movement and the combo, and returns hurt, attack or knockback to standing.
        heldDir = -1;
        comboCount = 0;
        if (state == 3 || state == 4 || state == 5) {
            setAnim(2);
        }
    }

    // ---- 属性 ----

    private int withBonus(int value, int stat) {
        // Only positive percentages scale; 0 and the -1 mark leave the value, e.g. 120 with 25
        // gives 150.
        if (statBonus[stat] > 0) {
            value += value * statBonus[stat] / 100;
        }
        return value;
    }

    public final int getAttackTotal() {
        int value = attack + attackBonus;
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] != null) {
                value += equipped[i].attackBonus;
            }
        }
        return withBonus(value, 0);
    }

    // 装备的防御加成记在 defenseBonus 上（"增加防御力"）
    public final int getDefenseTotal() {
        int value = defense + defenseBonus;
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] != null) {
                value += equipped[i].defenseBonus;
            }
        }
        return withBonus(value, 1);
    }

    // 命中
    public final int getHitTotal() {
        int value = hitRate + hitRateBonus;
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] != null) {
                value += equipped[i].hitRateBonus;
            }
        }
        return withBonus(value, 2);
    }

    // 暴击
    public final int getCritTotal() {
        int value = crit + critBonus;
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] != null) {
                value += equipped[i].critBonus;
            }
        }
        return withBonus(value, 3);
    }

    private int getDodgeTotal() {
        int value = dodge;
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] != null) {
                value += equipped[i].dodgeBonus;
            }
        }
        return withBonus(value, 4);
    }

    // 按等级、药品、装备（生命上限记在 maxHpBonus 上）和剧情卡重算生命、内力上限
    public final void updateStats() {
        // e.g. level 10 with hpCap 50 gives 200+9*40+50 = 610 hp, and mp 100+9*15 = 235.
        int hpMax = 200 + (level - 1) * 40 + hpCap;
        int mpMax = 100 + (level - 1) * 15 + mpCap;
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] != null) {
                hpMax += equipped[i].maxHpBonus;
                mpMax += equipped[i].mpBonus;
            }
        }
        maxHp = withBonus(hpMax, 6);
        maxMp = withBonus(mpMax, 7);
        // Current values are clamped when a maximum drops, e.g. after unequipping.
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    // 剧情卡：某属性增加 pct%，0 为"无限"（生命、内力一直满）
    public final void applyBonus(int stat, int pct) {
        // -1 sticks: later percentages for that stat are ignored, and for stats 6 and 7 update
        // keeps hp or mp full.
        if (pct == 0) {
            statBonus[stat] = -1;
        } else if (statBonus[stat] >= 0) {
            statBonus[stat] += pct;
        }
        updateStats();
    }

    // 剧情改属性（编号见 getStatName）
    public final void changeAttribute(boolean increase, int type, int amount) {
        int n = increase ? amount : -amount;
        switch (type) {
            case 0:
                attack += n;
                break;
            case 1:
                defense += n;
                break;
            case 2:
                hitRate += n;
                break;
            case 3:
                crit += n;
                break;
            case 4:
                dodge += n;
                break;
            case 5:
                // Speed has no base field, so it is kept in statBonus[5] unless that is -1.
                if (statBonus[5] >= 0) {
                    statBonus[5] += n;
                }
                break;
            case 6:
                hpCap += n;
                break;
            case 7:
                mpCap += n;
                break;
            case 8:
                addGold(n);
                break;
            case 9:
                if (n > 0) {
                    addExp(n);
                } else if ((experience += n) < 0) {
                    experience = 0;
                }
                break;
            case 10:
                upgradeStones += n;
                break;
            case 11:
                skillPoints += n;
                break;
            default:
                break;
        }
        updateStats();
    }

    public final void addHp(int amount) {
        hp += amount;
        if (hp > maxHp) {
            hp = maxHp;
        }
    }

    public final void addMp(int amount) {
        mp += amount;
        if (mp > maxMp) {
            mp = maxMp;
        }
        if (mp < 0) {
            mp = 0;
        }
    }

    public final void restoreFullHp() {
        hp = maxHp;
    }

    public final void restoreFullMp() {
        mp = maxMp;
    }

    public final void addGold(int amount) {
        gold += amount;
        if (gold < 0) {
            gold = 0;
        }
    }

    public final void spendGold(int amount) {
        addGold(-amount);
    }

    private static int expToNext(int level) {
        // e.g. level 1 needs 50 and level 10 needs 1400.
        return level * (level + 4) * 10;
    }

    public final void addExp(int amount) {
        if (level >= MAX_LEVEL) {
            return;
        }
        experience += amount;
        boolean up = false;
        // Surplus carries over, e.g. level 1 with 0 exp gaining 130 reaches level 2 with 80, short
        // of the 120 it needs next.
        while (level < MAX_LEVEL && experience >= expToNext(level)) {
            experience -= expToNext(level);
            levelUp();
            up = true;
        }
        if (level >= MAX_LEVEL) {
            experience = 1000000000;
        }
        // The message and flag come once per call, however many levels were gained.
        if (up && world.toasts != null) {
            world.toasts.addMessage("等级提升到" + level + "级");
            if (world.currentScreen != null) {
                world.currentScreen.levelUpActive = true;
            }
        }
    }

    private void levelUp() {
        // Each level gives +4 attack, +2 defense, one skill point, and full hp and mp.
        level++;
        attack += 4;
        defense += 2;
        skillPoints++;
        updateStats();
        hp = maxHp;
        mp = maxMp;
    }

    // 身上装备着这件物品（可升级的要达到该等级；0 不论等级）
    public final boolean isEquipped(Item item, int lv) {
        for (int i = 0; i < equipped.length; i++) {
            Item e = equipped[i];
            // With lv 0 or a non-upgradable item the type alone matches; an upgradable one must
            // reach lv.
            if (e != null && e.typeId == item.typeId && (lv == 0 || !e.cloneable || e.getLevel() >= lv)) {
                return true;
            }
        }
        return false;
    }

    // 任务：已接（在任务表里）/ 已完成
    public final boolean hasQuest(int questId) {
        for (int i = 0; i < quests.size(); i++) {
            if (((SaveSlot) quests.elementAt(i)).id == questId) {
                return true;
            }
        }
        return false;
    }

    public final boolean isQuestDone(int questId) {
        // Looks up the mission table directly, independent of the quests list.
        return GameGlobals.missions.getTask(questId).done;
    }

    // 可以操作主角（不在过场里）
    public final boolean hasQuest() {
        return !controlLocked;
    }

    // 没有首领在场
    public final boolean isSaveAvailable() {
        // Saving is blocked while the first boss slot is filled.
        return world.currentScreen.bosses[0] == null;
    }

    // ---- 技能 ----

    private static boolean isPassive(GameObjectDef skill) {
        // Passive means learned, an EntityTemplate, and having parts to run.
        return skill.learned && skill instanceof EntityTemplate && ((EntityTemplate) skill).parts != null;
    }

    // 学会第 n 个特殊技能（被动）：立即生效
    public final void unlockPassive(int n) {
        // n counts from 1, e.g. n 1 is specialSkills[0].
        if (!isPassive(specialSkills[n - 1])) {
            return;
        }
        ScriptAction[] parts = ((EntityTemplate) specialSkills[n - 1]).parts;
        for (int i = 0; i < parts.length; i++) {
            parts[i].execute();
        }
        updateStats();
    }

    // 技能有变：清掉加成，按学会的被动技能重新加上
    public final void refreshSkills() {
        // These five bonuses restart from 0 and are rebuilt only by the passive parts;
        // statusResist and damageReduction are not reset here.
        expBonus = 0;
        attackBonus = 0;
        defenseBonus = 0;
        hitRateBonus = 0;
        critBonus = 0;
        for (int i = 0; i < specialSkills.length; i++) {
            if (isPassive(specialSkills[i])) {
                ScriptAction[] parts = ((EntityTemplate) specialSkills[i]).parts;
                for (int j = 0; j < parts.length; j++) {
                    parts[j].execute();
                }
            }
        }
        updateStats();
    }

    private void tickPassives() {
        for (int i = 0; i < specialSkills.length; i++) {
            if (isPassive(specialSkills[i])) {
                ScriptAction[] parts = ((EntityTemplate) specialSkills[i]).parts;
                for (int j = 0; j < parts.length; j++) {
                    parts[j].tick();
                }
            }
        }
    }

    // ---- 每帧 ----

    public void tick() {
        // Skipped until a sprite is set, e.g. after reset.
        if (currentSprite == null) {
            return;
        }
        super.tick();
    }

    public final void update() {
        if (currentSprite == null) {
            return;
        }
        if (!inPaintList()) {
            // Puts the sprite back after the stage clears its paint list.
            refreshPosition();
        }
        if (hitTimer > 0) {
            hitTimer--;
        }
        if (purchaseTimer > 0) {
            purchaseTimer--;
        }
        // 方向键的松开被菜单等收走时也站住
        if (heldDir >= 0 && !world.input.isHeld((byte) heldKey)) {
            heldDir = -1;
        }
        // 没按方向键、或脚本开始时站住（脚本驱动的行走除外）
        if (state == 1 && !walking && !autoWalk && (heldDir < 0 || scriptRunning())) {
            heldDir = -1;
            setAnim(2);
        }
        // -1 in statBonus 6 or 7 keeps hp or mp full every frame.
        if (statBonus[6] < 0) {
            hp = maxHp;
        }
        if (statBonus[7] < 0) {
            mp = maxMp;
        }
        if (buff != null) {
            // An inactive buff is dropped together with the hazard flag.
            if (buff.active) {
                buff.tick(this);
            } else {
                buff = null;
                inHazard = false;
            }
        }
        tickPassives();
        // Tile scripts run after buffs and passives, and a death caused by a buff is caught at the
        // end of the same frame.
        enterTile();
        refreshQuickItems();
        if (!dead && hp <= 0) {
            die();
        }
    }

    // 走进新的格子时运行格子的脚本（出口等）；被脚本放到某处后，脚下这一格不算
    private void enterTile() {
        if (world.map == null) {
            return;
        }
        // e.g. x 40, y 70 with tile size 16 is column 2, row 4.
        int col = x / world.map.tileSize;
        int row = y / world.map.tileSize;
        // justPlaced 1 skips tile entry for exactly one frame.
        if ((col != lastCol || row != lastRow) && justPlaced != 1) {
            world.map.tryEnterTile();
        }
        lastCol = col;
        lastRow = row;
        justPlaced = 0;
    }

    // 关卡清空绘制表后，把主角的精灵放回去
    private boolean inPaintList() {
        for (ListNode node = world.mainSprites.head; node != null; node = node.next) {
            for (Sprite s = node.data; s != null; s = s.next) {
                if (s == currentSprite) {
                    return true;
                }
            }
        }
        return false;
    }

    // 附加状态画在主角身上
    public final void drawSelf(Graphics g) {
        if (buff != null) {
            buff.draw(g, this);
        }
    }

    // 主角头上飘的伤害数字（0 为闪避）
    public final void drawTop(Graphics g) {
        GameScreen screen = world.currentScreen;
        if (currentSprite == null || screen.hudImages == null) {
            return;
        }
        int sx = x - screen.cameraX;
        int top = y - screen.cameraY - getHeight();
        // The damage queue is a ring: slotHead is the oldest entry and indexes wrap at queueSize.
        for (int n = 0; n < slotCount; n++) {
            int i = (slotHead + n) % queueSize;
            // Each frame a number rises 4 pixels; entries leave from the head once their age
            // reaches 6.
            int sy = top - damageAges[i] * 4;
            if (damageValues[i] == 0) {
                g.drawImage(GameGlobals.imageLoader.getImage(280), sx, sy, 17);
            } else {
                // The sign bit picks HUD digit image 1 for criticals, else image 0; the low 24
                // bits are the number.
                DrawUtil.drawDigits(g, screen.hudImages[damageValues[i] < 0 ? 1 : 0], damageValues[i] & 0xFFFFFF, sx, sy, 17);
            }
            damageAges[i]++;
        }
        while (slotCount > 0 && damageAges[slotHead] >= 6) {
            dequeue();
        }
    }

    // 离开游戏画面：动画缓存已清，放下关卡里的引用
    public final void reset() {
        // With currentSprite and sets null, tick and update do nothing until setStance loads
        // animations again.
        heldDir = -1;
        talkTarget = null;
        buff = null;
        inHazard = false;
        controlLocked = false;
        currentSprite = null;
        spriteSet = null;
        previewSprite = null;
        sets = null;
        lastCol = -1;
        lastRow = -1;
    }

    // ---- 存档：记录 11 ----

    public void refreshSkills(DataOutputStream out) {
        // Writes the record and prints any IOException instead of passing it on.
        try {
            write(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void load(DataInputStream in) {
        try {
            // Reads the record and prints any IOException instead of passing it on.
            readFrom(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field order here must match readFrom exactly; a change in one needs the same change in
     * the other.
     */
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(name == null ? "" : name);
        // The stage id goes out as a short, so ids must fit in 16 bits.
        out.writeShort(world.currentScreen.stageId);
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(direction);
        out.writeByte(roleIndex);
        out.writeShort(level);
        out.writeInt(experience);
        out.writeInt(gold);
        out.writeInt(gems);
        out.writeInt(upgradeStones);
        out.writeInt(divineStones);
        out.writeShort(skillPoints);
        out.writeInt(bonusCount);
        out.writeInt(hp);
        out.writeInt(mp);
        // rage fits a byte because it stays within 0..100.
        out.writeByte(rage);
        out.writeInt(attack);
        out.writeInt(defense);
        out.writeInt(hitRate);
        out.writeInt(dodge);
        out.writeInt(crit);
        out.writeInt(hpCap);
        out.writeInt(mpCap);
        out.writeByte(statBonus.length);
        for (int i = 0; i < statBonus.length; i++) {
            // Bonuses go out as shorts, so -1 survives the round trip.
            out.writeShort(statBonus[i]);
        }
        writeLearned(out, basicSkills);
        writeLearned(out, advancedSkills);
        writeLearned(out, specialSkills);
        out.writeByte(equipped.length);
        for (int i = 0; i < equipped.length; i++) {
            Item item = equipped[i];
            out.writeShort(item == null ? -1 : item.typeId);
            // Upgradable items also store level minus one and their attachments; others store only
            // their type, -1 for an empty slot.
            if (item != null && item.cloneable) {
                out.writeByte(item.getLevel() - 1);
                item.writeTo(out);
            }
        }
        inventory.write(out);
        out.writeShort(quests.size());
        for (int i = 0; i < quests.size(); i++) {
            out.writeShort(((SaveSlot) quests.elementAt(i)).id);
        }
        writeBlock(out, 0);
        writeBlock(out, 1);
        // Keys are gathered first so the count can be written before the pairs.
        Vector keys = new Vector();
        for (Enumeration e = world.variables.values.keys(); e.hasMoreElements();) {
            keys.addElement(e.nextElement());
        }
        out.writeShort(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            out.writeUTF(key);
            out.writeInt(world.variables.get(key));
        }
    }

    public final void readFrom(DataInputStream in) throws IOException {
        name = in.readUTF();
        savedStage = in.readShort();
        x = in.readShort();
        y = in.readShort();
        direction = in.readByte();
        roleIndex = in.readByte();
        level = in.readShort();
        experience = in.readInt();
        gold = in.readInt();
        gems = in.readInt();
        upgradeStones = in.readInt();
        divineStones = in.readInt();
        skillPoints = in.readShort();
        bonusCount = in.readInt();
        hp = in.readInt();
        mp = in.readInt();
        rage = in.readByte();
        attack = in.readInt();
        defense = in.readInt();
        hitRate = in.readInt();
        dodge = in.readInt();
        crit = in.readInt();
        hpCap = in.readInt();
        mpCap = in.readInt();
        int n = in.readByte();
        // A count larger than statBonus throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < n; i++) {
            statBonus[i] = in.readShort();
        }
        readLearned(in, basicSkills);
        readLearned(in, advancedSkills);
        readLearned(in, specialSkills);
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            int typeId = in.readShort();
            Item item = null;
            if (typeId >= 0) {
                item = GameGlobals.items.getItem(typeId);
                if (item.cloneable) {
                    // The stored level minus one is passed back as written.
                    item = GameGlobals.items.getItemWithValue(typeId, in.readByte());
                    item.readAttachments(in);
                }
            }
            equipped[i] = item;
        }
        inventory.read(in);
        n = in.readShort();
        // quests is rebuilt from the saved ids, looked up in the mission table.
        quests.removeAllElements();
        for (int i = 0; i < n; i++) {
            quests.addElement(GameGlobals.missions.getTask(in.readShort()));
        }
        readBlock(in, 0);
        readBlock(in, 1);
        n = in.readShort();
        for (int i = 0; i < n; i++) {
            String key = in.readUTF();
            world.variables.set(key, in.readInt());
        }
    }

    // 读完存档后放回世界：关卡号交给画面（SaveManager 接着用它载入关卡），装备、被动技能生效，精灵就位
    public final void apply() {
        world.currentScreen.stageId = savedStage;
        setStance(roleIndex);
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] != null) {
                // Each equipped item runs computeStats(true), then refreshSkills rebuilds skill
                // bonuses and updateStats the maxima.
                equipped[i].computeStats(true);
            }
        }
        refreshSkills();
        setPosition(x, y);
        // So the first enterTile after loading does not run the tile under the saved position.
        justPlaced = 1;
    }

    private static void writeLearned(DataOutputStream out, GameObjectDef[] group) throws IOException {
        // Only learned flags are saved; the skill data itself comes from /skill.dat.
        out.writeByte(group.length);
        for (int i = 0; i < group.length; i++) {
            out.writeBoolean(group[i].learned);
        }
    }

    private static void readLearned(DataInputStream in, GameObjectDef[] group) throws IOException {
        // A count above the loaded group size throws; a smaller count leaves the remaining flags
        // unchanged.
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            group[i].learned = in.readBoolean();
        }
    }

    // 任务表（0）和剧情卡（1）的状态各写成一段 {int 长度, 内容}；表没载入时长度为 0
    private static void writeBlock(DataOutputStream out, int part) throws IOException {
        // Writing to a buffer first lets a failed section become a 0-length block instead of a
        // half-written stream.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            DataOutputStream data = new DataOutputStream(buffer);
            if (part == 0) {
                GameGlobals.missions.save(data);
            } else {
                StoryManager.getInstance().save(data);
            }
        } catch (Throwable e) {
            buffer.reset();
        }
        out.writeInt(buffer.size());
        out.write(buffer.toByteArray());
    }

    private static void readBlock(DataInputStream in, int part) throws IOException {
        // The whole block is read before parsing, so a failed section still leaves the stream at
        // the next field.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        if (bytes.length == 0) {
            return;
        }
        try {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes));
            if (part == 0) {
                GameGlobals.missions.load(data);
            } else {
                StoryManager.getInstance().load(data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
