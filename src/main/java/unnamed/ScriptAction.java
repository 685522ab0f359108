package unnamed;

import java.io.DataInputStream;

/**
 * 脚本行为 - 业务逻辑代码包装类
 */
public final class ScriptAction {
    public int type;
    public int value;
    private int param;
    private int counter = 0;
    private int roleId;
    private int roleCount;
    private Role roleData;
    private boolean spawned;
    private int slot;
    private int itemIndex;

    /**
     * 处理业务参数
     *
     * @param in 数据输入流
     */
    private void readParams(DataInputStream in) {
        switch (this.type) {
            case 0:
                this.readValue(in);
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
                this.applyValue();
                break;
            case 1:
                this.resetSpawn();
                break;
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
                this.clearSlot();
                break;
        }
    }

    public final void cleanup() {
        switch (this.type) {
            case 0:
                clearValue();
                Game.world.player.refreshStats();
                break;
            case 1:
                this.spawnRoles();
                Game.world.player.refreshStats();
                break;
            case 5:
                Game.world.player.refreshStats();
                break;
            case 6: {
                Game.world.player.speedBonus = 0;
                Game.world.player.refreshStats();
                break;
            }
            case 7: {
                Game.world.player.defenseBonus = 0;
                Game.world.player.refreshStats();
                break;
            }
            case 9: {
                Game.world.player.attackBonus = 0;
                Game.world.player.refreshStats();
                break;
            }
            case 12:
                Game.world.player.refreshStats();
                break;
            case 13:
                Game.world.player.luckBonus = 0;
                Game.world.player.refreshStats();
                break;
        }
    }

    public final void tick() {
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
                this.applyParam();
        }
    }

    private void readValue(DataInputStream in) {
        try {
            this.value = in.readShort() & 0xFFFF;
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    private void applyValue() {
        Game.world.player.expBonus = this.value;
    }

    private static void clearValue() {
        Game.world.player.expBonus = 0;
    }

    private void readParam(DataInputStream in) {
        try {
            this.param = in.readShort();
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    private void applyParam() {
        Game.world.player.statusEffect = this.param;
    }

    private void tickRestoreHp() {
        if (this.counter < 10) {
            ++this.counter;
            return;
        }
        this.counter = 0;
        Game.world.player.restoreHp(this.param);
    }

    private void tickRestoreMp() {
        if (this.counter < 10) {
            ++this.counter;
            return;
        }
        this.counter = 0;
        Game.world.player.restoreMp(this.param);
    }

    private void applyAttackBonus() {
        Game.world.player.attackBonus = this.param;
    }

    private void applySpeedBonus() {
        Game.world.player.speedBonus = this.param;
    }

    private void applyDefenseBonus() {
        Game.world.player.defenseBonus = this.param;
    }

    private void applyStatusLevel() {
        ((Player) Game.world.player).statusLevel = this.param;
    }

    private void readRole(DataInputStream stream) {
        try {
            this.roleId = stream.readShort();
            ++this.roleId;
            this.roleCount = stream.readByte();
            this.roleData = new Role("/role/role" + this.roleId
                    + ".dat");
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    private void resetSpawn() {
        this.spawned = false;
    }

    private void spawnRoles() {
        if (this.spawned) {
            return;
        }
        for (int i = 0; i < this.roleCount; ++i) {
            final Sprite clone = this.roleData.spawn();
            ((Role) clone).hp = ((Role) clone).hp * Game.world.player.getDifficulty() / 100;
            clone.setDirection(Game.world.player.direction);
            ((Role) clone).initialize();
            clone.setPosition(Game.world.player.x, Game.world.player.y + i * clone.getFrame().getHeight());
            Game.world.sprites.add(clone);
        }
        this.spawned = true;
    }

    public static ScriptAction read(DataInputStream in) throws Exception {
        final ScriptAction action = new ScriptAction();
        action.type = in.readByte() & 255;
        action.readParams(in);
        return action;
    }

    private void applyLuckBonus() {
        Game.world.player.luckBonus = this.param;
    }

    private void readSlot(DataInputStream in) {
        try {
            this.slot = in.readShort();
            this.itemIndex = in.readShort();
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    private void clearSlot() {
        ((MapObject) Game.world.player.target).sprite.animation.frames[this.slot] = null;
        ((MapObject) Game.world.player.target).sprite.animation.frameIndices[this.slot] = (short) this.itemIndex;
    }
}
