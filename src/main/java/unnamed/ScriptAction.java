/*
 * Wraps one typed effect on the hero, read from a stream by read. The type byte decides which
 * parameters are read and what execute, tick and cleanup do. execute applies a bonus, tick runs a
 * periodic effect, and cleanup clears the bonus and calls updateStats. Types 0 and 1 use their own
 * fields; most other types share the single param value.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 脚本行为 - 业务逻辑代码包装类
 */
public final class ScriptAction {
    public int type;
    public int expBonus;
    private int param;
    /**
     * Shared by both restore types to count ticks between heals.
     */
    private int counter = 0;
    private int roleId;
    private int roleCount;
    private MovingUnit roleData;
    private boolean spawned;
    private int slot;
    private int imageId;

    /**
     * 处理业务参数
     *
     * @param in 数据输入流
     */
    private void readParams(DataInputStream in) {
        // Types outside these cases read no parameters, so the stream stays at the next record.
        switch (this.type) {
            case 0:
                this.readExpBonus(in);
                break;
            case 1:
                this.readRole(in);
                break;
            case 2:
            case 4:
            case 7:
            case 9:
            case 10:
            case 11:
            case 6:
            case 5:
            case 12:
            case 13:
            {
                this.readParam(in);
                break;
            }
            case 14:
                this.readSlot(in);
                break;
        }
    }

    public final void execute() {
        switch (this.type) {
            case 0:
                this.applyExpBonus();
                break;
            case 1:
                this.resetSpawn();
                break;
            // Types 5 and 12 read a param but apply nothing here; their cleanup only recalculates
            // stats.
            case 5:
                break;
            case 6:
                this.applySpeedBonus();
                break;
            case 7:
                this.applyDefenseBonus();
                break;
            case 9:
                this.applyAttackBonus();
                break;
            case 12:
                break;
            case 13:
                this.applyLuckBonus();
                break;
            case 14:
                this.setHeroImage();
                break;
        }
    }

    public final void cleanup() {
        // Each bonus type zeroes the field it set in execute and then recalculates stats. Type 1
        // instead spawns its roles here.
        switch (this.type) {
            case 0:
                clearExpBonus();
                GameGlobals.game.hero.updateStats();
                break;
            case 1:
                this.spawnRoles();
                GameGlobals.game.hero.updateStats();
                break;
            case 5:
                GameGlobals.game.hero.updateStats();
                break;
            case 6: {
                GameGlobals.game.hero.hitRateBonus = 0;
                GameGlobals.game.hero.updateStats();
                break;
            }
            case 7: {
                GameGlobals.game.hero.defenseBonus = 0;
                GameGlobals.game.hero.updateStats();
                break;
            }
            case 9: {
                GameGlobals.game.hero.attackBonus = 0;
                GameGlobals.game.hero.updateStats();
                break;
            }
            case 12:
                GameGlobals.game.hero.updateStats();
                break;
            case 13:
                GameGlobals.game.hero.critBonus = 0;
                GameGlobals.game.hero.updateStats();
                break;
        }
    }

    public final void tick() {
        // Types 10 and 11 rewrite their hero field on every tick rather than once in execute.
        switch (this.type) {
            case 2: {
                this.tickRestoreHp();
                break;
            }
            case 4: {
                this.tickRestoreMp();
                break;
            }
            case 10: {
                this.applyStatusLevel();
                break;
            }
            case 11:
                this.applyStatusEffect();
        }
    }

    private void readExpBonus(DataInputStream in) {
        try {
            // Masking keeps the bonus unsigned, 0 to 65535, while param elsewhere is a signed
            // short.
            this.expBonus = in.readShort() & 0xFFFF;
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    private void applyExpBonus() {
        GameGlobals.game.hero.expBonus = this.expBonus;
    }

    private static void clearExpBonus() {
        GameGlobals.game.hero.expBonus = 0;
    }

    private void readParam(DataInputStream in) {
        try {
            this.param = in.readShort();
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    private void applyStatusEffect() {
        GameGlobals.game.hero.statusResist = this.param;
    }

    private void tickRestoreHp() {
        // Counts 0 up to 10 over ten calls, then applies on the eleventh and resets, so healing
        // lands every 11 ticks.
        if (this.counter < 10) {
            ++this.counter;
            return;
        }
        this.counter = 0;
        GameGlobals.game.hero.addHp(this.param);
    }

    private void tickRestoreMp() {
        if (this.counter < 10) {
            ++this.counter;
            return;
        }
        this.counter = 0;
        GameGlobals.game.hero.addMp(this.param);
    }

    private void applyAttackBonus() {
        GameGlobals.game.hero.attackBonus = this.param;
    }

    private void applySpeedBonus() {
        GameGlobals.game.hero.hitRateBonus = this.param;
    }

    private void applyDefenseBonus() {
        GameGlobals.game.hero.defenseBonus = this.param;
    }

    private void applyStatusLevel() {
        GameGlobals.game.hero.damageReduction = this.param;
    }

    private void readRole(DataInputStream stream) {
        try {
            this.roleId = stream.readShort();
            // The stored id is one less than the file number: a stored 4 loads "/role/role5.dat".
            ++this.roleId;
            this.roleCount = stream.readByte();
            this.roleData = new MovingUnit("/role/role" + this.roleId
                    + ".dat");
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    private void resetSpawn() {
        this.spawned = false;
    }

    /**
     * Runs at most once per reset: execute clears spawned and cleanup sets it after cloning.
     */
    private void spawnRoles() {
        if (this.spawned) {
            return;
        }
        for (int i = 0; i < this.roleCount; ++i) {
            final MovingUnit clone = this.roleData.copy();
            // Damage is scaled by the hero's attack total as a percentage: damage 50 with attack
            // 120 becomes 50 × 120 / 100 = 60.
            clone.damage = clone.damage * GameGlobals.game.hero.getAttackTotal() / 100;
            clone.setDirection(GameGlobals.game.hero.direction);
            clone.planPath();
            // Clones stand in a column below the hero, each one box height further down, all
            // facing the hero's direction.
            clone.setPosition(GameGlobals.game.hero.x, GameGlobals.game.hero.y + i * clone.getBox().height());
            GameGlobals.game.objects.addEntity(clone);
        }
        this.spawned = true;
    }

    public static ScriptAction read(DataInputStream in) throws Exception {
        final ScriptAction action = new ScriptAction();
        // The type is read as an unsigned byte, and readParams then depends on it.
        action.type = in.readByte() & 255;
        action.readParams(in);
        return action;
    }

    private void applyLuckBonus() {
        GameGlobals.game.hero.critBonus = this.param;
    }

    private void readSlot(DataInputStream in) {
        try {
            this.slot = in.readShort();
            this.imageId = in.readShort();
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    private void setHeroImage() {
        // Clearing the cached image next to the new id appears to make the layer load the new
        // image on its next use.
        GameGlobals.game.hero.currentSprite.model.layer.images[this.slot] = null;
        GameGlobals.game.hero.currentSprite.model.layer.imageIds[this.slot] = (short) this.imageId;
    }
}
