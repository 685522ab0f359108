package unnamed;

import java.io.DataInputStream;

/**
 * 场景事件 — 设置场景的行为和事件脚本 / set scene behavior and event script
 */
public final class SceneEventPacket extends Component {
    public Behavior sceneData = null;
    public GameObject sceneScript = null;
    public boolean enabled = false;
    public int offsetX = 0;
    public int layer = 0;

    public final void load(DataInputStream in) {
        try {
            this.sceneData = Behavior.readBehavior(in);
            this.sceneScript = new ActionReader(in).readAction();
            this.enabled = in.readBoolean();
            this.offsetX = in.readShort();
            this.layer = in.readByte()&0xff;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置场景 / set scene properties
     */
    public final void update() {
        this.owner.startBehavior(this.sceneData, this.sceneScript, this.enabled, this.offsetX, this.layer);
    }
}
