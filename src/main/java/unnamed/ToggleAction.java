/*
 * Sets its owner's immune flag to a boolean read by load, writing the value again on each update.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 设置精灵的开关标志
 */
public final class ToggleAction extends Component {
    private boolean flagValue;

    public final void load(DataInputStream in) {
        try {
            this.flagValue = in.readBoolean();
        } catch (Exception obj) {
            obj.printStackTrace();
        }
    }

    public final void update() {
        this.owner.immune = this.flagValue;
    }
}
