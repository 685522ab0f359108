/*
 * A script action that starts a behavior on its owner. load reads a behavior, an action, a
 * keep-moving flag, a signed short bonus and an unsigned byte delay in that fixed order, and
 * update passes all five to the owner's startBehavior.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 场景事件 — 设置场景的行为和事件脚本 / set scene behavior and event script
 */
public final class SceneEventPacket extends Component {
    public Behavior behavior = null;
    public GameObject skill = null;
    public boolean keepMoving = false;
    public int bonusPercent = 0;
    public int delaySeconds = 0;

    public final void load(DataInputStream in) {
        // Any read error is only printed, leaving the fields read so far and defaults for the
        // rest.
        try {
            this.behavior = Behavior.readBehavior(in);
            this.skill = new ActionReader(in).readAction();
            this.keepMoving = in.readBoolean();
            this.bonusPercent = in.readShort();
            // Masking with 0xff makes the delay 0 to 255 instead of a negative byte.
            this.delaySeconds = in.readByte()&0xff;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置场景 / set scene properties
     */
    public final void update() {
        this.owner.startBehavior(this.behavior, this.skill, this.keepMoving, this.bonusPercent, this.delaySeconds);
    }
}
