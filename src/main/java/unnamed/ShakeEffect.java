/*
 * Moves its owner, either chasing the hero or heading to a fixed point. load reads a follow flag,
 * a short duration and short x and y in that order. update picks the owner's movement call from
 * those values.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 移动精灵：跟随玩家，或移到指定位置
 */
public final class ShakeEffect extends Component {
    private boolean followPlayer;
    private int duration;
    private int x;
    private int y;

    public final void load(DataInputStream in) {
        try {
            this.followPlayer = in.readBoolean();
            this.duration = in.readShort();
            this.x = in.readShort();
            this.y = in.readShort();
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    public final void update() {
        // Example: follow with duration 5 chases the hero; follow with duration 0 falls to
        // moveToward(x, y, -1); no follow with duration 5 uses moveTo.
        if (this.followPlayer && this.duration != 0) {
            this.owner.chasePlayer(this.followPlayer, this.duration);
        } else if (this.duration <= 0) {
            this.owner.moveToward(this.x, this.y, -1);
        } else {
            this.owner.moveTo(this.x, this.y);
        }
    }
}
