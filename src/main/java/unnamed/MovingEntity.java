/*
 * An entity of type 9 that waits a number of frame ticks, then plays its attack animation. Only
 * during the attack does it have a sprite in the world and non-empty boxes. The static baseTick is
 * a start time shared by all instances: each compares the screen's frame tick with baseTick plus
 * its own period. Whenever any attack animation ends, baseTick is reset to the current tick,
 * restarting every instance's wait. Damage is a percentage of the hero's maximum hit points.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MovingEntity extends GameObject2 {
    private Behavior attackBehavior = null;
    private int damagePercent;
    private int period;
    public static int baseTick;
    private boolean attacking;

    public MovingEntity() {
        this.typeId = 9;
    }

    public MovingEntity(String resource) {
        this.typeId = 9;
        this.load(resource);
    }

    private MovingEntity(Behavior behavior, int period, int damagePercent) {
        this.typeId = 9;
        this.attackBehavior = behavior;
        this.period = period;
        this.damagePercent = damagePercent;
        this.setAnim(0);
    }

    public final int rollDamage() {
        // Integer division truncates, so maxHp 250 at 12 percent gives 30.
        return GameGlobals.game.hero.maxHp * this.damagePercent / 100;
    }

    public final MovingEntity copy() {
        // The copy shares the same Behavior reference and keeps the label, but not the name or
        // position.
        MovingEntity entity;
        (entity = new MovingEntity(this.attackBehavior, this.period, this.damagePercent)).label = this.label;
        return entity;
    }

    /**
     * Writes type 9, name, label, damage as one byte, then period and position as shorts.
     * load(DataInputStream) reads the fields after the type, which it does not consume. Damage
     * must fit a signed byte to read back unchanged.
     */
    public final void refreshSkills(DataOutputStream stream) {
        try {
            stream.writeShort(9);
            stream.writeUTF(this.name);
            stream.writeUTF(this.label);
            stream.writeByte(this.damagePercent);
            stream.writeShort(this.period);
            stream.writeShort(this.x);
            stream.writeShort(this.y);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void load(DataInputStream stream) {
        try {
            this.name = stream.readUTF();
            this.label = stream.readUTF();
            // Reloading from the label resets behavior, period and damage from the resource. The
            // saved damage and period are read afterwards, so they override those values.
            this.load(this.label);
            this.damagePercent = stream.readByte();
            this.period = stream.readShort();
            this.x = stream.readShort();
            this.y = stream.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final boolean onAnimationEnd() {
        if (this.attacking) {
            this.attacking = false;
            baseTick = GameGlobals.game.currentScreen.frameTick;
        }

        return false;
    }

    public final void setAnim(int anim) {
        // The anim argument is ignored; only the attacking flag chooses between the attack
        // behavior and no sprite set.
        if (this.attacking) {
            this.spriteSet = this.attackBehavior;
        } else {
            this.spriteSet = null;
        }

        this.syncSprite();
        this.refreshPosition();
    }

    public final void tick() {
        if (!this.attacking && GameGlobals.game.currentScreen.frameTick >= baseTick + this.period) {
            this.attacking = true;
            this.setAnim(0);
        } else if (!this.attacking) {
            // While waiting, the sprite is removed from the shared sprite list on every tick.
            GameGlobals.game.mainSprites.removeUnit(this.currentSprite);
        }

    }

    public final void refreshPosition() {
        if (this.currentSprite == null) {
            return;
        }

        // The sprite is always removed first, so it is never added twice, and it is re-added only
        // during an attack.
        this.world.mainSprites.removeUnit(this.currentSprite);
        this.currentSprite.setPosition(this.x, this.y);
        if (this.attacking) {
            this.world.mainSprites.addUnit(this.currentSprite);
        }

    }

    public final Rect getCollisionBox() {
        // Outside an attack both boxes are empty, so nothing collides with the entity.
        return this.attacking ? this.currentSprite.getCollisionBounds() : new Rect();
    }

    public final Rect getBox() {
        return this.attacking ? this.currentSprite.getBounds() : new Rect();
    }

    private void load(String resourcePath) {
        this.label = resourcePath;

        DataInputStream stream = null;
        try {
            stream = ObjectManager.openResource(resourcePath);
            this.typeId = stream.readShort();
            // This string is read and discarded.
            stream.readUTF();
            this.attackBehavior = Behavior.readBehavior(stream);
            // The stored period is divided by 100, so 3000 becomes a wait of 30 frame ticks.
            this.period = stream.readInt() / 100;
            this.damagePercent = stream.readByte();
            this.setAnim(0);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ResourceUtil.close(stream);
        }

    }
}
