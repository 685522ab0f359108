/*
 * Models one item or consumable effect, selected by type, and routes every operation through a
 * switch on that type. readEffect loads the type-specific payload, applyEffect and applyToPlayer
 * apply it, revertEffect and revertPlayer undo bonus effects, copyFor binds it to an item, and
 * describe builds a display label. type must be set before readEffect because the payload layout
 * depends on it. For attack, defense, crit, hit and evade boosts, an Item of category 0 sends the
 * change to the hero instead of the item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StatEffect
{
	/**
	 * Codes tested by every switch below; a code with no constant here takes the default branch or
	 * is ignored.
	 */
	public static final int EFF_RESTORE_HP = 0x0000;
	public static final int EFF_RESTORE_HP_FULL = 0x0001;
	public static final int EFF_RESTORE_POWER = 0x0002;
	public static final int EFF_RESTORE_POWER_FULL = 0x0003;
	public static final int EFF_MAX_HP = 0x0004;
	public static final int EFF_MAX_MP = 0x0005;
	public static final int EFF_ATTACK = 0x0006;
	public static final int EFF_DEFENSE = 0x0007;
	public static final int EFF_CRIT_RATE = 0x0008;
	public static final int EFF_HIT_RATE = 0x0009;
	public static final int EFF_EVADE_RATE = 0x000A;
	public static final int EFF_CLEAR_STATE = 0x000B;
	public static final int EFF_APPLY_BUFF = 0x000C;
	public static final int EFF_SPEED = 0x000D;
	public static final int EFF_SCRIPT = 0x000E;
	public static final int EFF_IMMUNITY = 0x0011;
	public static final int EFF_IMAGE_SWAP = 0x0013;
	public static final int EFF_REVIVE = 0x0014;
	
    /**
     * Selects the branch in every dispatch method and is copied into each new clone.
     */
    public int type; //type
    /**
     * Payload for both RESTORE_HP (HP to add) and MAX_HP (cap increase); the two types share this
     * field.
     */
    public int amount = 0;
    /**
     * Payload shared by RESTORE_POWER and MAX_MP in the same way as amount.
     */
    private int power; //mp
    /**
     * Item used by applyToPlayer and revertPlayer; it is null on a fresh instance until setTarget
     * or a copyWith method binds it.
     */
    public Item target;
    public int attack; //power ie atk up
    public int defense; //def buff
    /**
     * Shared payload of CRIT_RATE, HIT_RATE and EVADE_RATE, each read and written as one int.
     */
    public int rate;
    /**
     * Percentage added to speedPctBonus by the SPEED type.
     */
    public int speed;
    /**
     * Template object; applyBuff gives the hero a copy of it.
     */
    public GameObject buff;
    public String scriptName; //script name
    public Script script;
    public int flag;
    /**
     * Image ids for IMAGE_SWAP, applied from the end of the hero's sprite layer.
     */
    public int[] indices;

    public StatEffect() { }

    /**
     * Reads exactly the current type's payload so the stream stays aligned. Most types read one
     * int, HP_FULL and POWER_FULL read an int they discard, IMMUNITY a byte, SCRIPT a UTF string,
     * IMAGE_SWAP a counted list of shorts and APPLY_BUFF an action record; CLEAR_STATE and REVIVE
     * read nothing.
     */
    public void readEffect(DataInputStream dis) throws IOException {
        switch (this.type) {
            case EFF_RESTORE_HP:
                this.readAmount(dis);
                break;
            case EFF_RESTORE_HP_FULL:
                skipInt(dis);
                break;
            case EFF_RESTORE_POWER:
                this.readPower(dis);
                break;
            case EFF_RESTORE_POWER_FULL:
                skipInt2(dis);
                break;
            case EFF_MAX_HP:
                this.readMaxHp(dis);
                break;
            case EFF_MAX_MP:
                this.readPowerCap(dis);
                break;
            case EFF_ATTACK:
                this.readAttack(dis);
                break;
            case EFF_DEFENSE:
                this.readDefense(dis);
                break;
            case EFF_CRIT_RATE:
                this.readCrit(dis);
                break;
            case EFF_HIT_RATE:
                this.readSpeed(dis);
                break;
            case EFF_EVADE_RATE:
                this.readDodge(dis);
                break;
            case EFF_CLEAR_STATE:
                break;
            case EFF_APPLY_BUFF:
                this.readBuff(dis);
                break;
            case EFF_SPEED:
                this.readSpeedBonusAmount(dis);
                break;
            case EFF_SCRIPT:
                this.readScript(dis);
                break;
            case EFF_IMMUNITY:
                this.readFlag(dis);
                break;
            case EFF_IMAGE_SWAP:
                this.readIndices(dis);
                break;
        }
    }

    /**
     * Writes only the MAX_HP, MAX_MP, CRIT_RATE, HIT_RATE and EVADE_RATE payloads, each as the one
     * int readEffect reads for that type; every other type writes nothing.
     */
    public final void writeEffect(DataOutputStream dos) throws IOException {
        switch (this.type) {
            case EFF_MAX_HP:
                this.writeAmount(dos);
                break;
            case EFF_MAX_MP:
                this.writePower(dos);
                break;
            case EFF_CRIT_RATE:
                this.writeCrit(dos);
                break;
            case EFF_HIT_RATE:
                this.writeSpeed(dos);
                break;
            case EFF_EVADE_RATE:
                this.writeDodge(dos);
                break;
        }
    }

    /**
     * didUseItem gates the full restores, RESTORE_POWER, CLEAR_STATE, SPEED, IMMUNITY and
     * IMAGE_SWAP, which return true without acting when it is false. MAX_HP and MAX_MP always add
     * the item bonus but raise the hero cap only when it is true. Returns false only for an
     * unknown type, or for MAX_MP with didUseItem false.
     */
    public final boolean applyEffect(Item item, boolean didUseItem) {
        switch (this.type) {
            case EFF_RESTORE_HP:
                return healAmount();
            case EFF_RESTORE_HP_FULL:
                return restoreFullHp(didUseItem);
            case EFF_RESTORE_POWER:
                return restorePower(didUseItem);
            case EFF_RESTORE_POWER_FULL:
                return restoreFullMp(didUseItem);
            case EFF_MAX_HP:
                return boostMaxHpOn(item, didUseItem);
            case EFF_MAX_MP:
                return boostPowerOn(item, didUseItem);
            case EFF_ATTACK:
                return boostAttackOnDefault(item);
            case EFF_DEFENSE:
                return boostDefenseOn(item);
            case EFF_CRIT_RATE:
                return boostCritOn(item);
            case EFF_HIT_RATE:
                return boostSpeedOn(item);
            case EFF_EVADE_RATE:
                return boostDodgeOn(item);
            case EFF_CLEAR_STATE:
                return clearBadState(didUseItem);
            case EFF_APPLY_BUFF:
                return applyBuff();
            case EFF_SPEED:
                return applySpeedBonusOn(item, didUseItem);
            case EFF_SCRIPT:
                return runScript();
            case EFF_IMMUNITY:
                return applyFlag(didUseItem);
            case EFF_IMAGE_SWAP:
                return applyIndices(didUseItem);
            case EFF_REVIVE:
                return reviveHero();
            default:
                return false;
        }
    }

    /**
     * Mirrors applyEffect but acts on the stored target, so target must be bound for MAX_HP,
     * MAX_MP, ATTACK through EVADE, and for SPEED when didUseItem is true.
     */
    public boolean applyToPlayer(boolean didUseItem) {
        switch (this.type) {
            case EFF_RESTORE_HP:
                return healAmount();
            case EFF_RESTORE_HP_FULL:
                return restoreFullHp(didUseItem);
            case EFF_RESTORE_POWER:
                return restorePower(didUseItem);
            case EFF_RESTORE_POWER_FULL:
                return restoreFullMp(didUseItem);
            case EFF_MAX_HP:
                return boostMaxHp(didUseItem);
            case EFF_MAX_MP:
                return boostPower(didUseItem);
            case EFF_ATTACK:
                return boostAttackPlayer();
            case EFF_DEFENSE:
                return boostDefensePlayer();
            case EFF_CRIT_RATE:
                return boostCritPlayer();
            case EFF_HIT_RATE:
                return boostSpeedPlayer();
            case EFF_EVADE_RATE:
                return boostDodgePlayer();
            case EFF_CLEAR_STATE:
                return clearBadState(didUseItem);
            case EFF_APPLY_BUFF:
                return applyBuff();
            case EFF_SPEED:
                return applySpeedBonus(didUseItem);
            case EFF_SCRIPT:
                return runScript();
            case EFF_IMMUNITY:
                return applyFlag(didUseItem);
            case EFF_IMAGE_SWAP:
                return applyIndices(didUseItem);
            case EFF_REVIVE:
                return reviveHero();
            default:
                return false;
        }
    }

    /**
     * Zeroes the item's bonus field rather than subtracting this effect's amount, so stacked
     * amounts are cleared together. Hero fields the boost methods raised directly are left as they
     * are, and the restore, speed, script and image types have no branch here.
     */
    public final void revertEffect(Item item) {
        switch (this.type) {
            case EFF_MAX_HP:
                clearMaxHpOn(item);
                break;
            case EFF_MAX_MP:
                clearPowerOn(item);
                break;
            case EFF_ATTACK:
                item.attackBonus = 0;
                break;
            case EFF_DEFENSE:
                clearDefenseOn(item);
                break;
            case EFF_CRIT_RATE:
                clearCritOn(item);
                break;
            case EFF_HIT_RATE:
                clearSpeedOn(item);
                break;
            case EFF_EVADE_RATE:
                clearDodgeOn(item);
                break;
            case EFF_APPLY_BUFF:
                clearBuff();
                break;
        }
    }

    /**
     * Same as revertEffect but on the stored target, which must be non-null for the bonus types.
     */
    public void revertPlayer() {
        switch (this.type) {
            case EFF_MAX_HP:
                clearMaxHp();
                break;
            case EFF_MAX_MP:
                this.clearPower();
                break;
            case EFF_ATTACK:
                this.clearTargetAttack();
                break;
            case EFF_DEFENSE:
                this.clearDefense();
                break;
            case EFF_CRIT_RATE:
                this.clearCrit();
                break;
            case EFF_HIT_RATE:
                this.clearSpeed();
                break;
            case EFF_EVADE_RATE:
                this.clearDodge();
                break;
            case EFF_APPLY_BUFF:
                clearBuff();
                break;
        }
    }

    /**
     * Types with no per-item state return this same instance, so those items share one object.
     * Per-item types get a fresh clone bound to item, carrying type and only the payload field it
     * uses; REVIVE gets a clone holding just its type.
     */
    public StatEffect copyFor(Item item) {
        switch (this.type) {
            case EFF_RESTORE_HP:
                return getSelf();
            case EFF_RESTORE_HP_FULL:
                return getSelfAmount();
            case EFF_RESTORE_POWER:
                return getSelfPower();
            case EFF_RESTORE_POWER_FULL:
                return getSelfAttack();
            case EFF_MAX_HP:
                return copyWithAmount(item);
            case EFF_MAX_MP:
                return copyWithPower(item);
            case EFF_ATTACK:
                return copyWithAttack(item);
            case EFF_DEFENSE:
                return copyWithDefense(item);
            case EFF_CRIT_RATE:
                return copyWithCrit(item);
            case EFF_HIT_RATE:
                return copyWithSpeed(item);
            case EFF_EVADE_RATE:
                return copyWithDodge(item);
            case EFF_CLEAR_STATE:
                return getSelfCopy();
            case EFF_APPLY_BUFF:
                return getSelfRef();
            case EFF_SPEED:
                return copyWithSpeedBonus(item);
            case EFF_SCRIPT:
                return getSelfText();
            case EFF_IMMUNITY:
                return getSelfFlag();
            case EFF_IMAGE_SWAP:
                return copyWithIndices();
            case EFF_REVIVE:
                return copyWithType();
            default:
                return null;
        }
    }

    /**
     * Builds a display label with the payload value appended; APPLY_BUFF, SCRIPT, IMAGE_SWAP and
     * unknown types give an empty string.
     */
    public String describe() {
        switch (this.type) {
            case EFF_RESTORE_HP:
                return describeAmount();
            case EFF_RESTORE_HP_FULL:
                return describeFullHeal();
            case EFF_RESTORE_POWER:
                return describeMpGain();
            case EFF_RESTORE_POWER_FULL:
                return describeFullPower();
            case EFF_MAX_HP:
                return describeMaxHp();
            case EFF_MAX_MP:
                return describePower();
            case EFF_ATTACK:
                return describeAttack();
            case EFF_DEFENSE:
                return describeDefense();
            case EFF_CRIT_RATE:
                return describeCritRate();
            case EFF_HIT_RATE:
                return describeSpeed();
            case EFF_EVADE_RATE:
                return describeDodge();
            case EFF_CLEAR_STATE:
                return describeClearBadState();
            case EFF_APPLY_BUFF:
                return describeBuff();
            case EFF_SPEED:
                return describeSpeedBonus();
            case EFF_SCRIPT:
                return describeText();
            case EFF_IMMUNITY:
                return describeImmunity();
            case EFF_IMAGE_SWAP:
                return describeIndices();
            case EFF_REVIVE:
                return describeReset();
            default:
                return "";
        }
    }

    public void setTarget(Item target) {
        this.target = target;
    }

    public final void readAmount(DataInputStream dis) throws IOException {
        this.amount = dis.readInt();
    }

    /**
     * Adds amount to the hero on every call; this type has no didUseItem gate.
     */
    public final boolean healAmount() {
    	GameGlobals.game.hero.addHp(this.amount);

        return true;
    }

    public final StatEffect getSelf() {
        return this;
    }

    public final String describeAmount() {
        return "补充生命:" + this.amount;
    }

    /**
     * Reads and discards one int so the reads that follow stay aligned.
     */
    public static void skipInt(DataInputStream dis) throws IOException {
        dis.readInt();
    }

    /**
     * When didUseItem is false nothing happens, yet true is still returned, so the result does not
     * show whether HP was restored.
     */
    public static boolean restoreFullHp(boolean didUseItem) {
        if (!didUseItem) {
            return true;
        }
        GameGlobals.game.hero.restoreFullHp();

        return true;
    }

    public final StatEffect getSelfAmount() {
        return this;
    }

    public static String describeFullHeal() {
        return "补满生命";
    }

    public final void readPower(DataInputStream dis) throws IOException {
        this.power = dis.readInt();
    }
    
    /**
     * isBuff plays the same gating role as didUseItem in the full-restore methods.
     */
    public final boolean restorePower(boolean isBuff) {
        if (!isBuff) {
            return true;
        }

        GameGlobals.game.hero.addMp(this.power);

        return true;
    }

    public final StatEffect getSelfPower() {
        return this;
    }

    public final String describeMpGain() {
        return "补充内力" + this.power;
    }

    public static void skipInt2(DataInputStream dis) throws IOException {
        dis.readInt();
    }

    public static boolean restoreFullMp(boolean didUseItem) {
        if (!didUseItem) {
            return true;
        }
        GameGlobals.game.hero.restoreFullMp();

        return true;
    }

    public final StatEffect getSelfAttack() {
        return this;
    }

    public static String describeFullPower() {
        return "补满内力";
    }

    public final void readMaxHp(DataInputStream dis) throws IOException {
        this.amount = dis.readInt();
    }

    public final void writeAmount(DataOutputStream dos) throws IOException {
        dos.writeInt(this.amount);
    }

    /**
     * The target's bonus grows on every call, even when isBuff is false; only with isBuff true and
     * a category 0 target does hero.hpCap rise as well, followed by updateStats. For example,
     * amount 50 applied twice gives maxHpBonus 100.
     */
    public final boolean boostMaxHp(boolean isBuff) {
        this.target.maxHpBonus += this.amount;
        if (!isBuff) {
            return true;
        }
        if (this.target.category == 0) {
            GameGlobals.game.hero.hpCap += this.amount;
            GameGlobals.game.hero.updateStats();
        }

        return true;
    }

    /**
     * Same as boostMaxHp, but on the passed item instead of target.
     */
    public final boolean boostMaxHpOn(Item target, boolean isBuff) {
        target.maxHpBonus += this.amount;
        if (!isBuff) {
            return true;
        }
        if (target.category == 0) {
            GameGlobals.game.hero.hpCap += this.amount;
            GameGlobals.game.hero.updateStats();
        }

        return true;
    }

    public final void clearMaxHp() {
        this.target.maxHpBonus = 0;
    }

    public static void clearMaxHpOn(Item item) {
        item.maxHpBonus = 0;
    }

    /**
     * The clone carries only type and amount, so each clone has its own target.
     */
    public final StatEffect copyWithAmount(Item item) {
        StatEffect clone = new StatEffect();
        clone.target = item;
        clone.type = this.type;
        clone.amount = this.amount;

        return clone;
    }

    public final String describeMaxHp() {
        return "增加生命上限" + this.amount;
    }

    public final void readPowerCap(DataInputStream dis) throws IOException {
        this.power = dis.readInt();
    }

    public final void writePower(DataOutputStream dos) throws IOException {
        dos.writeInt(this.power);
    }

    /**
     * Adds power to mpBonus first, then returns false when isBuff is false, unlike boostMaxHpOn,
     * which returns true in that case.
     */
    public final boolean boostPowerOn(Item item, boolean isBuff) {
        item.mpBonus += this.power;
        if (!isBuff) {
            return false;
        }

        if (item.category == 0) {
            GameGlobals.game.hero.mpCap += this.power;
            GameGlobals.game.hero.updateStats();
        }

        return true;
    }
    
    public final boolean boostPower(boolean isBuff) {
        this.target.mpBonus += this.power;
        if (!isBuff) {
            return false;
        }

        if (this.target.category == 0) {
            GameGlobals.game.hero.mpCap += this.power;
            GameGlobals.game.hero.updateStats();
        }
        return true;
    }

    public final void clearPower() {
        this.target.mpBonus = 0;
    }

    public static void clearPowerOn(Item item) {
        item.mpBonus = 0;
    }

    public final StatEffect copyWithPower(Item item) {
        StatEffect clone = new StatEffect();
        clone.target = item;
        clone.power = this.power;
        clone.type = this.type;

        return clone;
    }

    public final String describePower() {
        return "增加内力最大值" + this.power;
    }

    public final void readAttack(DataInputStream dis) throws IOException {
        this.attack = dis.readInt();
    }
    
    /**
     * A category 0 target adds attack to the hero directly and leaves attackBonus alone; any other
     * category accumulates in attackBonus with no upper limit.
     */
    public final boolean boostAttackPlayer() {
        if (this.target.category == 0) {
            GameGlobals.game.hero.attack += this.attack;
            return true;
        }

        this.target.attackBonus += this.attack;

        return true;
    }
    
    public final boolean boostAttackOnDefault(Item item) {
        if (item.category == 0) {
            GameGlobals.game.hero.attack += this.attack;
            return true;
        }

        item.attackBonus += this.attack;

        return true;
    }

    public final StatEffect copyWithAttack(Item item) {
        StatEffect clone = new StatEffect();
        clone.target = item;
        clone.attack = this.attack;
        clone.type = this.type;

        return clone;
    }

    public final String describeAttack() {
        return "增加攻击力" + this.attack;
    }

    public final void readDefense(DataInputStream dis) throws IOException {
        this.defense = dis.readInt();
    }

    /**
     * Defense follows the attack pattern: the hero directly for category 0, the item bonus
     * otherwise.
     */
    public final boolean boostDefensePlayer() {
        if (this.target.category == 0) {
            GameGlobals.game.hero.defense += this.defense;
            return true;
        }

        this.target.defenseBonus += this.defense;

        return true;
    }
    
    public final boolean boostDefenseOn(Item item) {
        if (item.category == 0) {
            GameGlobals.game.hero.defense += this.defense;
            return true;
        }

        item.defenseBonus += this.defense;

        return true;
    }

    public final void clearDefense() {
        this.target.defenseBonus = 0;
    }
    
    public static void clearDefenseOn(Item item) {
        item.defenseBonus = 0;
    }

    public final StatEffect copyWithDefense(Item item) {
        StatEffect clone = new StatEffect();
        clone.target = item;
        clone.defense = this.defense;
        clone.type = this.type;

        return clone;
    }

    public final String describeDefense() {
        return "增加防御力" + this.defense;
    }

    public final void readCrit(DataInputStream dis) throws IOException {
        this.rate = dis.readInt();
    }
    
    public final void writeCrit(DataOutputStream dos) throws IOException {
        dos.writeInt(this.rate);
    }

    /**
     * Hero crit is clamped at 100, e.g. 95 plus a rate of 10 gives 100; an item's critBonus is
     * never clamped.
     */
    public final boolean boostCritPlayer() {
        if (this.target.category == 0) {
            GameGlobals.game.hero.crit += this.rate;
            if (GameGlobals.game.hero.crit > 100) {
                GameGlobals.game.hero.crit = 100;
            }

            return true;
        }
        this.target.critBonus += this.rate;

        return true;
    }
    
    public final boolean boostCritOn(Item item) {
        if (item.category == 0) {
            GameGlobals.game.hero.crit += this.rate;
            if (GameGlobals.game.hero.crit > 100) {
                GameGlobals.game.hero.crit = 100;
            }

            return true;
        }

        item.critBonus += this.rate;

        return true;
    }

    public final void clearCrit() {
        this.target.critBonus = 0;
    }

    public static void clearCritOn(Item item) {
        item.critBonus = 0;
    }
    
    public final StatEffect copyWithCrit(Item item) {
        StatEffect clone = new StatEffect();
        clone.target = item;
        clone.rate = this.rate;
        clone.type = this.type;

        return clone;
    }

    public final String describeCritRate() {
        return "增加暴击率" + this.rate;
    }

    public final void readSpeed(DataInputStream dis) throws IOException {
        this.rate = dis.readInt();
    }
    
    public final void writeSpeed(DataOutputStream dos) throws IOException {
        dos.writeInt(this.rate);
    }

    /**
     * Same pattern as the crit boost, applied to hitRate, which is capped at 100 on the hero.
     */
    public final boolean boostSpeedPlayer() {
        if (this.target.category == 0) {
            GameGlobals.game.hero.hitRate += this.rate;
            if (GameGlobals.game.hero.hitRate > 100) {
            	GameGlobals.game.hero.hitRate = 100;
            }

            return true;
        }
        this.target.hitRateBonus += this.rate;

        return true;
    }
    
    public final boolean boostSpeedOn(Item item) {
        if (item.category == 0) { //player
        	GameGlobals.game.hero.hitRate += this.rate;
            if (GameGlobals.game.hero.hitRate > 100) {
            	GameGlobals.game.hero.hitRate = 100;
            }

            return true;
        }

        item.hitRateBonus += this.rate;

        return true;
    }

    public final void clearSpeed() {
        this.target.hitRateBonus = 0;
    }

    public static void clearSpeedOn(Item item) {
        item.hitRateBonus = 0;
    }

    public final StatEffect copyWithSpeed(Item item) {
        StatEffect clone = new StatEffect();
        clone.target = item;
        clone.rate = this.rate;
        clone.type = this.type;

        return clone;
    }
    
    public final String describeSpeed() {
        return "增加命中" + this.rate;
    }

    public final void readDodge(DataInputStream dis) throws IOException {
        this.rate = dis.readInt();
    }
    
    public final void writeDodge(DataOutputStream dos) throws IOException {
        dos.writeInt(this.rate);
    }

    /**
     * Same pattern for dodge, also capped at 100 on the hero.
     */
    public final boolean boostDodgePlayer() {
        if (this.target.category == 0) {
            GameGlobals.game.hero.dodge += this.rate;
            if (GameGlobals.game.hero.dodge > 100) {
            	GameGlobals.game.hero.dodge = 100;
            }

            return true;
        }
        this.target.dodgeBonus += this.rate;

        return true;
    }
    
    public final boolean boostDodgeOn(Item item) {
        if (item.category == 0) {
            GameGlobals.game.hero.dodge += this.rate;
            if (GameGlobals.game.hero.dodge > 100) {
            	GameGlobals.game.hero.dodge = 100;
            }

            return true;
        }

        item.dodgeBonus += this.rate;

        return true;
    }

    public final void clearDodge() {
        this.target.dodgeBonus = 0;
    }

    public static void clearDodgeOn(Item item) {
        item.dodgeBonus = 0;
    }

    public final StatEffect copyWithDodge(Item item) {
        StatEffect clone = new StatEffect();
        clone.target = item;
        clone.rate = this.rate;
        clone.type = this.type;

        return clone;
    }

    public final String describeDodge() {
        return "增加闪避" + this.rate;
    }

    public final void readSpeedBonusAmount(DataInputStream dis) throws IOException {
        this.speed = dis.readInt();
    }
    
    /**
     * Unlike the stat bonuses, the speed percentage is added only when isBuff is true.
     */
    public final boolean applySpeedBonus(boolean isBuff) {
        if (!isBuff) {
            return true;
        }

        this.target.speedPctBonus += this.speed;

        return true;
    }

    public final boolean applySpeedBonusOn(Item item, boolean isBuff) {
        if (!isBuff) {
            return true;
        }

        item.speedPctBonus += this.speed;

        return true;
    }

    public final StatEffect copyWithSpeedBonus(Item item) {
        StatEffect clone = new StatEffect();
        clone.target = item;
        clone.speed = this.speed;
        clone.type = this.type;

        return clone;
    }

    public final String describeSpeedBonus() {
        return "增加速度:" + this.speed + "%";
    }

    public static boolean clearBadState(boolean isBuff) {
        if (!isBuff) {
            return true;
        }
        GameGlobals.game.hero.clearBadStates();

        return true;
    }

    public final StatEffect getSelfCopy() {
        return this;
    }

    public static String describeClearBadState() {
        return "清除主角不良状态";
    }

    public final void readBuff(DataInputStream dis) throws IOException {
        // ActionReader builds the buff template from the bytes that follow the type.
        this.buff = new ActionReader(dis).readAction();
    }

    public final boolean applyBuff() {
        // The hero gets a copy, not the template; for a Hazard template, copy returns null when
        // its chance roll fails, which leaves the hero without a buff.
        GameGlobals.game.hero.buff = this.buff.copy();

        return true;
    }

    /**
     * Drops whatever buff the hero holds, even one set by a different effect.
     */
    public static void clearBuff() {
    	GameGlobals.game.hero.buff = null;
    }

    public final StatEffect getSelfRef() {
        return this;
    }

    public static String describeBuff() {
        return "";
    }

    public final void readScript(DataInputStream dis) throws IOException {
        // The script is opened when the effect is loaded, not when it is used.
        this.scriptName = dis.readUTF();
        this.script = ArchiveHolder.openArchive(this.scriptName);
    }

    public final boolean runScript() {
        this.script.reset();
        this.script.runCommands();

        return true;
    }

    public final StatEffect getSelfText() {
        return this;
    }

    public static String describeText() {
        return "";
    }

    /**
     * The immunity payload is a single signed byte.
     */
    public final void readFlag(DataInputStream dis) throws IOException {
        this.flag = dis.readByte();
    }

    public final boolean applyFlag(boolean isBuff) {
        if (!isBuff) {
            return true;
        }

        return true;
    }

    public final StatEffect getSelfFlag() {
        return this;
    }

    public static String describeImmunity() {
        return "免疫负面效果";
    }

    public final void readIndices(DataInputStream dis) throws IOException {
        // The count is a signed byte and each id a signed short, later stored back as a short in
        // the layer.
        int count = dis.readByte();
        this.indices = new int[count];

        for (int i = 0; i < count; ++i) {
            this.indices[i] = dis.readShort();
        }
    }

    public final boolean applyIndices(boolean isBuff) {
        if (!isBuff) {
            return true;
        }

        // replaces the last image ids of the layer, freeing the old images
        SpriteLayer layer = GameGlobals.game.hero.currentSprite.model.layer;
        // indices[0] replaces the last slot, indices[1] the one before it, and so on; e.g. three
        // ids in a ten-slot layer fill slots 9, 8 and 7. The old id must be released before it is
        // overwritten, and the layer needs at least as many slots as ids.
        for (int i = 0; i < this.indices.length; ++i) {
            GameGlobals.imageLoader.releaseImage(layer.imageIds[layer.imageIds.length - i - 1]);
            layer.imageIds[layer.imageIds.length - i - 1] = (short) this.indices[i];
            layer.images[layer.images.length - i - 1] = null;
        }

        return true;
    }

    /**
     * The clone shares the same indices array with this effect and has no target.
     */
    public final StatEffect copyWithIndices() {
        StatEffect clone = new StatEffect();
        clone.indices = this.indices;
        clone.type = this.type;

        return clone;
    }

    public static String describeIndices() {
        return "";
    }

    /**
     * Passes the hero's full maxima to addHp and addMp and removes any buff; how far HP and MP
     * actually rise is up to those methods.
     */
    public static boolean reviveHero() {
    	GameGlobals.game.hero.addHp(GameGlobals.game.hero.maxHp);
    	GameGlobals.game.hero.addMp(GameGlobals.game.hero.maxMp);
    	GameGlobals.game.hero.buff = null;

        return true;
    }

    /**
     * Only the type is carried, since REVIVE reads no payload.
     */
    public final StatEffect copyWithType() {
        StatEffect clone = new StatEffect();
        clone.type = this.type;

        return clone;
    }

    public static String describeReset() {
        return "复活主角";
    }
    
    /**
     * Used by revertPlayer's ATTACK branch; revertEffect zeroes attackBonus inline instead.
     */
    private void clearTargetAttack() {
        this.target.attackBonus = 0;
    }
}
